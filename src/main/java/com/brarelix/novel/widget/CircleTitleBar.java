/*
 * Builds a title bar by inflating a fixed layout into this RelativeLayout, binding its left,
 * middle, right and title child views, applying optional XML attributes, and then growing the root
 * by the status bar height. Construction runs initView, which binds the views, then
 * initAttributes, then applies the status-bar inset, so attribute values land on views that
 * already exist. After that, callers reach the bound views through the getters or change them
 * through setters that each forward one call to a single child view. The context must be an
 * Activity, because setStatusBarColor works on that activity's window.
 */
package com.brarelix.novel.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarelix.novel.R;
import com.ixlara.corelibrary.utils.CommonUtils;

public class CircleTitleBar extends RelativeLayout {
  protected LinearLayout leftLayout;
  protected ImageView leftImage;
  protected TextView leftText;
  protected RelativeLayout rightLayout;
  protected ImageView rightImage;
  protected TextView rightText;
  protected RelativeLayout middleLayout;
  protected RelativeLayout rightButton;
  protected ImageView middleImage;
  protected RelativeLayout rootLayout;
  protected TextView titleText;
  protected RelativeLayout itemRootLayout;
  /**
   * Holds the constructor's context cast to Activity; setStatusBarColor reads its window.
   */
  protected Activity activity;
  protected ProgressBar rightProgressBar ;

  /**
   * The style argument is dropped here: this delegates to the two-argument constructor, so only
   * the attribute set is applied.
   */
  public CircleTitleBar(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
    this(paramContext, paramAttributeSet);
  }

  public CircleTitleBar(Context paramContext, AttributeSet paramAttributeSet) {
    super(paramContext, paramAttributeSet);
    initView(paramContext,paramAttributeSet);
  }

  /**
   * Passes a null attribute set, so initAttributes does nothing and the layout's own defaults
   * stand.
   */
  public CircleTitleBar(Context paramContext) {
    super(paramContext);
    initView(paramContext,null);
  }
  private void initView(Context paramContext, AttributeSet paramAttributeSet){
    // The cast throws ClassCastException when the view is created with a context that is not an
    // Activity, such as an application context.
    this.activity = ((Activity)paramContext);
    // Inflating with this as the parent attaches the layout under this bar, so each findViewById
    // below searches that inflated tree.
    View view = LayoutInflater.from(paramContext).inflate(R.layout.widget_circle_title_bar, this);
    leftImage = view.findViewById(R.id.iv_left);
    leftLayout=view.findViewById(R.id.left_layout);
    leftText=view.findViewById(R.id.left_tv);
    rightText = (TextView)view.findViewById(R.id.right_tv);
    rightLayout = (RelativeLayout)view.findViewById(R.id.right_layout);
    rightImage=view.findViewById(R.id.iv_right_image);
    titleText=(TextView)view.findViewById(R.id.title);
    rootLayout=(RelativeLayout)view.findViewById(R.id.root);
    rightProgressBar=(ProgressBar) view.findViewById(R.id.pb_right);
    itemRootLayout=view.findViewById(R.id.rl_item_root);
    middleImage = view.findViewById(R.id.iv_image);
    middleLayout = view.findViewById(R.id.rl_middle_layout);
    rightButton = view.findViewById(R.id.btn_right);
    // Runs only after every child is bound, because it writes to the title, the left text and the
    // root.
    initAttributes(paramContext,paramAttributeSet);
    // Top padding of the status bar height pushes the content below it, while the other three
    // paddings are set to 0 and replace any from the layout.
    getRootLayout().setPadding(0, CommonUtils.getSafeStatusBarHeight(getContext()), 0, 0);
    // Adds the same height to the root's layout height so the content area keeps its size, e.g. a
    // 48 px root with a 24 px status bar becomes 72 px with 24 px of top padding. This runs from
    // the constructor, before the view is first laid out.
    getRootLayout().getLayoutParams().height = getRootLayout().getLayoutParams().height + CommonUtils.getSafeStatusBarHeight(getContext());
  }
  private void initAttributes(Context paramContext, AttributeSet paramAttributeSet) {
    if (paramAttributeSet != null) {
      // The indexes read below are positions in the TitleBar styleable array; an attribute missing
      // from the XML yields null from both getString and getDrawable.
      TypedArray localTypedArray = paramContext.obtainStyledAttributes(paramAttributeSet, R.styleable.TitleBar);
      String str = localTypedArray.getString(4);
      titleText.setText(str);
      str = localTypedArray.getString(2);
      // Only non-empty text replaces the left label, so otherwise the text from the layout stays.
      if (!TextUtils.isEmpty(str)) {
        leftText.setText(str);
      }
      Drawable drawable = localTypedArray.getDrawable(0);
      if (drawable != null) {
        rootLayout.setBackgroundDrawable(drawable);
      }
      // Recycle comes last because the TypedArray must not be read after this.
      localTypedArray.recycle();
    }
  }

  public RelativeLayout getItemRootLayout() {
    return itemRootLayout;
  }

  public ImageView getLeftImage() {
    return leftImage;
  }

  public LinearLayout getLeftLayout() {
    return leftLayout;
  }

  public RelativeLayout getMiddleLayout() {
    return middleLayout;
  }

  public RelativeLayout getRightLayout() {
    return rightLayout;
  }

  public RelativeLayout getRootLayout() {
    return rootLayout;
  }

  public TextView getTitleLayout() {
    return titleText;
  }

  /**
   * Clears the root background and hides the title.
   */
  public void reset() {
    resetLayout(true, false);
  }

  /**
   * The first flag clears the root background; the second hides the title when false. Passing true
   * for the second leaves the title's visibility as it was, so this method never makes the title
   * visible again.
   */
  public void resetLayout(boolean paramBoolean1, boolean paramBoolean2) {
    if (paramBoolean1) {
      rootLayout.setBackgroundDrawable(null);
    }
    if (!paramBoolean2) {
      titleText.setVisibility(View.GONE);
    }
  }

  public void setLeftImageResource(int paramInt) {
    leftImage.setImageResource(paramInt);
  }

  public void setLeftLayoutClickListener(View.OnClickListener paramOnClickListener) {
    leftLayout.setOnClickListener(paramOnClickListener);
  }

  public void setLeftLayoutVisibility(int paramInt) {
    leftLayout.setVisibility(paramInt);
  }

  public void setLeftTextColor(int paramInt) {
    leftText.setTextColor(paramInt);
  }

  public void setLeftTextResource(CharSequence paramCharSequence) {
    leftText.setText(paramCharSequence);
  }

  public void setMiddleImageViewVisibility(int paramInt) {
    middleImage.setVisibility(paramInt);
  }

  public void setMiddleImageUrl(String url){

  }

  public void setMiddleLayoutClickListener(View.OnClickListener paramOnClickListener) {
    middleLayout.setOnClickListener(paramOnClickListener);
  }

  public void setRightButtonBg(int paramInt) {
    rightButton.setBackgroundResource(paramInt);
  }

  public void setRightImageView(int paramInt) {
    rightImage.setImageResource(paramInt);
  }

  public void setRightImageViewClickListener(View.OnClickListener paramOnClickListener) {
    rightImage.setOnClickListener(paramOnClickListener);
  }

  public void setRightLayoutClickListener(View.OnClickListener paramOnClickListener) {
    rightLayout.setOnClickListener(paramOnClickListener);
  }

  public void setRightLayoutVisibility(int paramInt) {
    rightLayout.setVisibility(paramInt);
  }

  public void setRightTextColor(int paramInt) {
    rightText.setTextColor(paramInt);
  }

  public void setRightTextResource(CharSequence paramCharSequence) {
    rightText.setText(paramCharSequence);
  }

  public void setRightTextViewVisibility(int paramInt) {
    rightText.setVisibility(paramInt);
  }

  /**
   * Below API 21 this does nothing. It colors the status bar of the whole Activity window, not
   * only this view.
   */
  public void setStatusBarColor(int paramInt) {
    if (Build.VERSION.SDK_INT >= 21) {
      this.activity.getWindow().setStatusBarColor(paramInt);
    }
  }

  public void setTitle(String paramString) {
    titleText.setText(paramString);
  }

  /**
   * Resolves the string resource first; an unknown id throws Resources.NotFoundException.
   */
  public void setTitle(int paramInt) {
    titleText.setText(getResources().getString(paramInt));
  }

  public void setTitleBackgroudColor(int paramInt) {
    rootLayout.setBackgroundColor(paramInt);
  }

  public void setTitleColor(int paramInt) {
    titleText.setTextColor(paramInt);
  }

  public void setTitleVisibility(int paramInt) {
    titleText.setVisibility(paramInt);
  }

}
