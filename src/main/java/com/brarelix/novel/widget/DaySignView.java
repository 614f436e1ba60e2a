/*
 * Shows a seven-step check-in strip made of a progress bar and, for each step, an indicator mark,
 * an overlay mark and a bonus label. initView inflates the layout and bindViews caches every
 * child, which every constructor does, so updateProgress, setBonusDesc and setDayState can be
 * called once the view exists. updateProgress and setDayState both take a check-in count and a
 * month value, and each one adjusts the count differently for a month value of 2 or 3, so callers
 * should pass the same pair to both. setBonusDesc fills the seven labels from one TaskStatusModel
 * entry and works independently of the other two.
 */
package com.brarelix.novel.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.brarelix.novel.R;
import com.brarelix.novel.module.user.model.TaskStatusModel;

public class DaySignView extends LinearLayout {
  /**
   * Set by updateProgress; its range comes from the layout.
   */
  protected ProgressBar progressBar;
  /**
   * The seven step marks, switched between the light and the dark drawable by setDayState.
   */
  protected ImageView indicatorMark1, indicatorMark2, indicatorMark3, indicatorMark4, indicatorMark5, indicatorMark6, indicatorMark7;
  /**
   * Overlays for each step: setDayState toggles the visibility of 1, 2, 4, 5 and 6, but for 3 and
   * 7 it only swaps the image, so their visibility stays as the layout sets it.
   */
  protected ImageView indicatorMarkOk1, indicatorMarkOk2, indicatorMarkOk3, indicatorMarkOk4, indicatorMarkOk5, indicatorMarkOk6,indicatorMarkOk7;
  /**
   * Bonus labels, filled by setBonusDesc and recolored by setDayState.
   */
  protected TextView bonusText1, bonusText2, bonusText3, bonusText4, bonusText5, bonusText6, bonusText7;

  protected Activity activity;

  /**
   * This constructor runs initView like the others, so the view fields are bound here too.
   */
  public DaySignView(Context paramContext) {
    super(paramContext);
    initView(paramContext);
  }

  public DaySignView(Context paramContext, @Nullable AttributeSet paramAttributeSet) {
    super(paramContext, paramAttributeSet);
    initView(paramContext);
  }

  public DaySignView(Context paramContext, @Nullable AttributeSet paramAttributeSet, int paramInt) {
    super(paramContext, paramAttributeSet, paramInt);
    initView(paramContext);
  }

  private void initView(Context paramContext) {
    // A context that is not an Activity makes this cast throw ClassCastException.
    this.activity = ((Activity) paramContext);
    // Attaches the inflated layout under this LinearLayout, so the lookups in bindViews search
    // that tree. An id missing from the layout leaves its field null, and later calls on that
    // field throw NullPointerException.
    View view = LayoutInflater.from(paramContext).inflate(R.layout.include_check_in_view, this);
    progressBar = view.findViewById(R.id.progress_bar);
    bindViews(view);
  }

  /**
   * Caches the marks, overlays and labels in step order, 1 to 7.
   */
  private void bindViews(View paramView) {
    indicatorMark1 = paramView.findViewById(R.id.iv_indicator_mark_1);
    indicatorMark2 = paramView.findViewById(R.id.iv_indicator_mark_2);
    indicatorMark3 = paramView.findViewById(R.id.iv_indicator_mark_3);
    indicatorMark4 = paramView.findViewById(R.id.iv_indicator_mark_4);
    indicatorMark5 = paramView.findViewById(R.id.iv_indicator_mark_5);
    indicatorMark6 = paramView.findViewById(R.id.iv_indicator_mark_6);
    indicatorMark7 = paramView.findViewById(R.id.iv_indicator_mark_7);

    indicatorMarkOk1 = paramView.findViewById(R.id.iv_indicator_mark_ok_1);
    indicatorMarkOk2 = paramView.findViewById(R.id.iv_indicator_mark_ok_2);
    indicatorMarkOk3 = paramView.findViewById(R.id.iv_indicator_mark_ok_3);
    indicatorMarkOk4 = paramView.findViewById(R.id.iv_indicator_mark_ok_4);
    indicatorMarkOk5 = paramView.findViewById(R.id.iv_indicator_mark_ok_5);
    indicatorMarkOk6 = paramView.findViewById(R.id.iv_indicator_mark_ok_6);
    indicatorMarkOk7 = paramView.findViewById(R.id.iv_indicator_mark_ok_7);

    bonusText1 = paramView.findViewById(R.id.tv_bonus_1);
    bonusText2 = paramView.findViewById(R.id.tv_bonus_2);
    bonusText3 = paramView.findViewById(R.id.tv_bonus_3);
    bonusText4 = paramView.findViewById(R.id.tv_bonus_4);
    bonusText5 = paramView.findViewById(R.id.tv_bonus_5);
    bonusText6 = paramView.findViewById(R.id.tv_bonus_6);
    bonusText7 = paramView.findViewById(R.id.tv_bonus_7);
  }

  /**
   * Maps the count to a progress value by month value. For 2, a count of 1 gives 0 and any other
   * count gives count minus 2, so 5 gives 3. For 3, the result is count minus 1, so 5 gives 4. Any
   * other month value leaves the bar as it was.
   */
  public void updateProgress(int checkInDays,int month) {
    if (month == 2) {
      // Without this branch a count of 1 would give -1.
      if (checkInDays == 1) {
        progressBar.setProgress(0);
      } else {
        progressBar.setProgress(checkInDays - 2);
      }
    } else if (month == 3) {
      progressBar.setProgress(checkInDays - 1);
    }
  }

  /**
   * Label n always takes _$n.name. A null model or any null entry from _$1 to _$7 throws
   * NullPointerException, and labels set before that entry keep their new text.
   */
  public void setBonusDesc(TaskStatusModel.DataBean.DetailBean bonusModel) {
    bonusText1.setText(bonusModel._$1.name);
    bonusText2.setText(bonusModel._$2.name);
    bonusText3.setText(bonusModel._$3.name);
    bonusText4.setText(bonusModel._$4.name);
    bonusText5.setText(bonusModel._$5.name);
    bonusText6.setText(bonusModel._$6.name);
    bonusText7.setText(bonusModel._$7.name);
  }

  /**
   * Turns a count into a lit prefix of the strip. Steps 1 to n get the light mark and an orange
   * label, the rest get the dark mark and a grey label, and overlays 1, 2, 4, 5 and 6 show for lit
   * steps. The month value adjusts the count first; the branch for counts 0 to 7 then repaints
   * every mark and label, so one call fully sets them whatever they showed before.
   */
  public void setDayState(int checkInDays,int month) {
    switch (month){
      case 2:
        // A month value of 2 counts one day fewer, so 4 becomes 3 and 1 becomes 0.
        checkInDays -= 1;
        break;
      case 3:
        break;
      // Any month value other than 2 or 3 shows an empty strip.
      default:
        checkInDays = 0;
        break;
    }

    // Count 0: every mark is dark, the toggled overlays are hidden and every label is grey.
    if (checkInDays == 0) {
      // Each call loads a new drawable and color from resources with no theme argument, so theme
      // attributes inside those resources are not resolved.
      indicatorMark1.setImageDrawable(getResources().getDrawable(R.drawable.check_in_indicator_mark_dark));
      indicatorMark2.setImageDrawable(getResources().getDrawable(R.drawable.check_in_indicator_mark_dark));
      indicatorMark3.setImageDrawable(getResources().getDrawable(R.drawable.check_in_indicator_mark_dark));
      indicatorMark4.setImageDrawable(getResources().getDrawable(R.drawable.check_in_indicator_mark_dark));
      indicatorMark5.setImageDrawable(getResources().getDrawable(R.drawable.check_in_indicator_mark_dark));
      indicatorMark6.setImageDrawable(getResources().getDrawable(R.drawable.check_in_indicator_mark_dark));
      indicatorMark7.setImageDrawable(getResources().getDrawable(R.drawable.check_in_indicator_mark_dark));

      indicatorMarkOk1.setVisibility(View.GONE);
      indicatorMarkOk2.setVisibility(View.GONE);
      indicatorMarkOk4.setVisibility(View.GONE);
      indicatorMarkOk5.setVisibility(View.GONE);
      indicatorMarkOk6.setVisibility(View.GONE);

      bonusText1.setTextColor(getResources().getColor(R.color.text_grey_1));
      bonusText2.setTextColor(getResources().getColor(R.color.text_grey_1));
      bonusText3.setTextColor(getResources().getColor(R.color.text_grey_1));
      bonusText4.setTextColor(getResources().getColor(R.color.text_grey_1));
      bonusText5.setTextColor(getResources().getColor(R.color.text_grey_1));
      bonusText6.setTextColor(getResources().getColor(R.color.text_grey_1));
      bonusText7.setTextColor(getResources().getColor(R.color.text_grey_1));
    }else if(checkInDays == 1) {
      indicatorMark1.setImageDrawable(getResources().getDrawable(R.drawable.check_in_indicator_mark_light));
      indicatorMark2.setImageDrawable(getResources().getDrawable(R.drawable.check_in_indicator_mark_dark));
      indicatorMark3.setImageDrawable(getResources().getDrawable(R.drawable.check_in_indicator_mark_dark));
      indicatorMark4.setImageDrawable(getResources().getDrawable(R.drawable.check_in_indicator_mark_dark));
      indicatorMark5.setImageDrawable(getResources().getDrawable(R.drawable.check_in_indicator_mark_dark));
      indicatorMark6.setImageDrawable(getResources().getDrawable(R.drawable.check_in_indicator_mark_dark));
      indicatorMark7.setImageDrawable(getResources().getDrawable(R.drawable.check_in_indicator_mark_dark));

      indicatorMarkOk1.setVisibility(View.VISIBLE);
      indicatorMarkOk2.setVisibility(View.GONE);
      indicatorMarkOk4.setVisibility(View.GONE);
      indicatorMarkOk5.setVisibility(View.GONE);
      indicatorMarkOk6.setVisibility(View.GONE);

      bonusText1.setTextColor(getResources().getColor(R.color.orange_def_1));
      bonusText2.setTextColor(getResources().getColor(R.color.text_grey_1));
      bonusText3.setTextColor(getResources().getColor(R.color.text_grey_1));
      bonusText4.setTextColor(getResources().getColor(R.color.text_grey_1));
      bonusText5.setTextColor(getResources().getColor(R.color.text_grey_1));
      bonusText6.setTextColor(getResources().getColor(R.color.text_grey_1));
      bonusText7.setTextColor(getResources().getColor(R.color.text_grey_1));
    }else if(checkInDays == 2) {
      indicatorMark1.setImageDrawable(getResources().getDrawable(R.drawable.check_in_indicator_mark_light));
      indicatorMark2.setImageDrawable(getResources().getDrawable(R.drawable.check_in_indicator_mark_light));
      indicatorMark3.setImageDrawable(getResources().getDrawable(R.drawable.check_in_indicator_mark_dark));
      indicatorMark4.setImageDrawable(getResources().getDrawable(R.drawable.check_in_indicator_mark_dark));
      indicatorMark5.setImageDrawable(getResources().getDrawable(R.drawable.check_in_indicator_mark_dark));
      indicatorMark6.setImageDrawable(getResources().getDrawable(R.drawable.check_in_indicator_mark_dark));
      indicatorMark7.setImageDrawable(getResources().getDrawable(R.drawable.check_in_indicator_mark_dark));

      indicatorMarkOk1.setVisibility(View.VISIBLE);
      indicatorMarkOk2.setVisibility(View.VISIBLE);
      indicatorMarkOk4.setVisibility(View.GONE);
      indicatorMarkOk5.setVisibility(View.GONE);
      indicatorMarkOk6.setVisibility(View.GONE);

      bonusText1.setTextColor(getResources().getColor(R.color.orange_def_1));
      bonusText2.setTextColor(getResources().getColor(R.color.orange_def_1));
      bonusText3.setTextColor(getResources().getColor(R.color.text_grey_1));
      bonusText4.setTextColor(getResources().getColor(R.color.text_grey_1));
      bonusText5.setTextColor(getResources().getColor(R.color.text_grey_1));
      bonusText6.setTextColor(getResources().getColor(R.color.text_grey_1));
      bonusText7.setTextColor(getResources().getColor(R.color.text_grey_1));
    }else if(checkInDays == 3) {
      indicatorMark1.setImageDrawable(getResources().getDrawable(R.drawable.check_in_indicator_mark_light));
      indicatorMark2.setImageDrawable(getResources().getDrawable(R.drawable.check_in_indicator_mark_light));
      indicatorMark3.setImageDrawable(getResources().getDrawable(R.drawable.check_in_indicator_mark_light));
      indicatorMark4.setImageDrawable(getResources().getDrawable(R.drawable.check_in_indicator_mark_dark));
      indicatorMark5.setImageDrawable(getResources().getDrawable(R.drawable.check_in_indicator_mark_dark));
      indicatorMark6.setImageDrawable(getResources().getDrawable(R.drawable.check_in_indicator_mark_dark));
      indicatorMark7.setImageDrawable(getResources().getDrawable(R.drawable.check_in_indicator_mark_dark));

      indicatorMarkOk1.setVisibility(View.VISIBLE);
      indicatorMarkOk2.setVisibility(View.VISIBLE);
      indicatorMarkOk4.setVisibility(View.GONE);
      indicatorMarkOk5.setVisibility(View.GONE);
      indicatorMarkOk6.setVisibility(View.GONE);

      bonusText1.setTextColor(getResources().getColor(R.color.orange_def_1));
      bonusText2.setTextColor(getResources().getColor(R.color.orange_def_1));
      bonusText3.setTextColor(getResources().getColor(R.color.orange_def_1));
      bonusText4.setTextColor(getResources().getColor(R.color.text_grey_1));
      bonusText5.setTextColor(getResources().getColor(R.color.text_grey_1));
      bonusText6.setTextColor(getResources().getColor(R.color.text_grey_1));
      bonusText7.setTextColor(getResources().getColor(R.color.text_grey_1));
    }else if(checkInDays == 4) {
      indicatorMark1.setImageDrawable(getResources().getDrawable(R.drawable.check_in_indicator_mark_light));
      indicatorMark2.setImageDrawable(getResources().getDrawable(R.drawable.check_in_indicator_mark_light));
      indicatorMark3.setImageDrawable(getResources().getDrawable(R.drawable.check_in_indicator_mark_light));
      indicatorMark4.setImageDrawable(getResources().getDrawable(R.drawable.check_in_indicator_mark_light));
      indicatorMark5.setImageDrawable(getResources().getDrawable(R.drawable.check_in_indicator_mark_dark));
      indicatorMark6.setImageDrawable(getResources().getDrawable(R.drawable.check_in_indicator_mark_dark));
      indicatorMark7.setImageDrawable(getResources().getDrawable(R.drawable.check_in_indicator_mark_dark));

      indicatorMarkOk1.setVisibility(View.VISIBLE);
      indicatorMarkOk2.setVisibility(View.VISIBLE);
      indicatorMarkOk4.setVisibility(View.VISIBLE);
      indicatorMarkOk5.setVisibility(View.GONE);
      indicatorMarkOk6.setVisibility(View.GONE);

      bonusText1.setTextColor(getResources().getColor(R.color.orange_def_1));
      bonusText2.setTextColor(getResources().getColor(R.color.orange_def_1));
      bonusText3.setTextColor(getResources().getColor(R.color.orange_def_1));
      bonusText4.setTextColor(getResources().getColor(R.color.orange_def_1));
      bonusText5.setTextColor(getResources().getColor(R.color.text_grey_1));
      bonusText6.setTextColor(getResources().getColor(R.color.text_grey_1));
      bonusText7.setTextColor(getResources().getColor(R.color.text_grey_1));
    }else if(checkInDays == 5) {
      indicatorMark1.setImageDrawable(getResources().getDrawable(R.drawable.check_in_indicator_mark_light));
      indicatorMark2.setImageDrawable(getResources().getDrawable(R.drawable.check_in_indicator_mark_light));
      indicatorMark3.setImageDrawable(getResources().getDrawable(R.drawable.check_in_indicator_mark_light));
      indicatorMark4.setImageDrawable(getResources().getDrawable(R.drawable.check_in_indicator_mark_light));
      indicatorMark5.setImageDrawable(getResources().getDrawable(R.drawable.check_in_indicator_mark_light));
      indicatorMark6.setImageDrawable(getResources().getDrawable(R.drawable.check_in_indicator_mark_dark));
      indicatorMark7.setImageDrawable(getResources().getDrawable(R.drawable.check_in_indicator_mark_dark));

      indicatorMarkOk1.setVisibility(View.VISIBLE);
      indicatorMarkOk2.setVisibility(View.VISIBLE);
      indicatorMarkOk4.setVisibility(View.VISIBLE);
      indicatorMarkOk5.setVisibility(View.VISIBLE);
      indicatorMarkOk6.setVisibility(View.GONE);

      bonusText1.setTextColor(getResources().getColor(R.color.orange_def_1));
      bonusText2.setTextColor(getResources().getColor(R.color.orange_def_1));
      bonusText3.setTextColor(getResources().getColor(R.color.orange_def_1));
      bonusText4.setTextColor(getResources().getColor(R.color.orange_def_1));
      bonusText5.setTextColor(getResources().getColor(R.color.orange_def_1));
      bonusText6.setTextColor(getResources().getColor(R.color.text_grey_1));
      bonusText7.setTextColor(getResources().getColor(R.color.text_grey_1));
    }else if(checkInDays == 6) {
      indicatorMark1.setImageDrawable(getResources().getDrawable(R.drawable.check_in_indicator_mark_light));
      indicatorMark2.setImageDrawable(getResources().getDrawable(R.drawable.check_in_indicator_mark_light));
      indicatorMark3.setImageDrawable(getResources().getDrawable(R.drawable.check_in_indicator_mark_light));
      indicatorMark4.setImageDrawable(getResources().getDrawable(R.drawable.check_in_indicator_mark_light));
      indicatorMark5.setImageDrawable(getResources().getDrawable(R.drawable.check_in_indicator_mark_light));
      indicatorMark6.setImageDrawable(getResources().getDrawable(R.drawable.check_in_indicator_mark_light));
      indicatorMark7.setImageDrawable(getResources().getDrawable(R.drawable.check_in_indicator_mark_dark));

      indicatorMarkOk1.setVisibility(View.VISIBLE);
      indicatorMarkOk2.setVisibility(View.VISIBLE);
      indicatorMarkOk4.setVisibility(View.VISIBLE);
      indicatorMarkOk5.setVisibility(View.VISIBLE);
      indicatorMarkOk6.setVisibility(View.VISIBLE);

      bonusText1.setTextColor(getResources().getColor(R.color.orange_def_1));
      bonusText2.setTextColor(getResources().getColor(R.color.orange_def_1));
      bonusText3.setTextColor(getResources().getColor(R.color.orange_def_1));
      bonusText4.setTextColor(getResources().getColor(R.color.orange_def_1));
      bonusText5.setTextColor(getResources().getColor(R.color.orange_def_1));
      bonusText6.setTextColor(getResources().getColor(R.color.orange_def_1));
      bonusText7.setTextColor(getResources().getColor(R.color.text_grey_1));
    }else if(checkInDays == 7) {
      indicatorMark1.setImageDrawable(getResources().getDrawable(R.drawable.check_in_indicator_mark_light));
      indicatorMark2.setImageDrawable(getResources().getDrawable(R.drawable.check_in_indicator_mark_light));
      indicatorMark3.setImageDrawable(getResources().getDrawable(R.drawable.check_in_indicator_mark_light));
      indicatorMark4.setImageDrawable(getResources().getDrawable(R.drawable.check_in_indicator_mark_light));
      indicatorMark5.setImageDrawable(getResources().getDrawable(R.drawable.check_in_indicator_mark_light));
      indicatorMark6.setImageDrawable(getResources().getDrawable(R.drawable.check_in_indicator_mark_light));
      indicatorMark7.setImageDrawable(getResources().getDrawable(R.drawable.check_in_indicator_mark_light));

      indicatorMarkOk1.setVisibility(View.VISIBLE);
      indicatorMarkOk2.setVisibility(View.VISIBLE);
      indicatorMarkOk4.setVisibility(View.VISIBLE);
      indicatorMarkOk5.setVisibility(View.VISIBLE);
      indicatorMarkOk6.setVisibility(View.VISIBLE);

      bonusText1.setTextColor(getResources().getColor(R.color.orange_def_1));
      bonusText2.setTextColor(getResources().getColor(R.color.orange_def_1));
      bonusText3.setTextColor(getResources().getColor(R.color.orange_def_1));
      bonusText4.setTextColor(getResources().getColor(R.color.orange_def_1));
      bonusText5.setTextColor(getResources().getColor(R.color.orange_def_1));
      bonusText6.setTextColor(getResources().getColor(R.color.orange_def_1));
      bonusText7.setTextColor(getResources().getColor(R.color.orange_def_1));
    }

    // the third and seventh marks are reward boxes
    if(checkInDays>=3){
      indicatorMarkOk3.setImageResource(R.drawable.ic_box_open);
    }
    // Box 7 is set either way, so it shows closed for every count except exactly 7.
    if(checkInDays == 7){
      indicatorMarkOk7.setImageResource(R.drawable.ic_box_open);
    }else{
      indicatorMarkOk7.setImageResource(R.drawable.ic_box_close);
    }
  }
}
