/*
 * Builds a full-width popup of reading settings: five background colour buttons, toggles for eye
 * protection, page flip and line spacing, and a seven-step font-size seek bar. The constructor
 * inflates and binds the views, sets up window and touch behaviour, and calls applyTheme to draw
 * the current state from ReaderThemes and AppPreferences; it attaches the click handlers only
 * after that, so drawing the initial state calls no listener method. User actions update the
 * views, write the eye mode through ReaderThemes, and pass each change to the SettingMenuListener.
 * The themeMode field is shared by onClick, applyTheme and updateColorSelection; the click
 * handlers reload it from ReaderThemes.getTheme() before acting, and the value 1 is treated as
 * night. A transparent drawable is added to the activity's root overlay at construction, and that
 * overlay is cleared on dismiss.
 */
package com.brarelix.novel.widget.bookmenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brarelix.novel.R;
import com.brarelix.novel.base.view.ToastUtil;
import com.brarelix.novel.widget.indicatorseekbar.IndicatorSeekBar;
import com.brarelix.novel.widget.indicatorseekbar.OnSeekChangeListener;
import com.brarelix.novel.widget.indicatorseekbar.SeekState;
import com.ixlara.corelibrary.utils.AppPreferences;
import com.ixlara.corelibrary.utils.CommonUtils;
import com.ixlara.corelibrary.utils.Logger;
import com.ixlara.reader.guard.ReaderThemes;

public class ReadSettingMenu extends PopupWindow implements View.OnClickListener {

    /**
     * May be null; every callback site checks it first, and the font-size buttons do nothing at
     * all without it.
     */
    private SettingMenuListener listener;

    private View menuView;

    // 1 为夜间模式
    private int themeMode;

    private View grayButton;
    private View greenButton;
    private View blueButton;
    private View redButton;
    private View yellowButton;

    private LinearLayout protectEyesLayout;
    private ImageView protectEyesIcon;

    private LinearLayout flipModeLayout;
    private ImageView flipModeIcon;
    private TextView flipModeText;

    private LinearLayout lineSpacingLayout;
    private ImageView lineSpacingIcon;
    private TextView lineSpacingText;

    /**
     * Works in ticks 0 to 6, and tickToProgress maps each tick to a progress value from 0 to 100.
     */
    private IndicatorSeekBar fontSizeSeekBar;
    private TextView fontSizeLowerText;
    private TextView fontSizeHigherText;
    /**
     * The settings panel inside the content view; its top edge is the line above which a released
     * touch dismisses the popup.
     */
    private LinearLayout popupLayout;

    /**
     * Supplies the window root view for the overlay and the resources for every colour and
     * drawable set in applyTheme.
     */
    private Activity activity;

    private TextView protectEyesText;
    private View tickDividerView;

    public ReadSettingMenu(Context context, int themeMode,
                           final SettingMenuListener listener) {
        super(context);
        // Precondition: the context must be an Activity, otherwise this cast throws
        // ClassCastException.
        activity = (Activity) context;
        this.themeMode = themeMode;
        this.listener = listener;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If no inflater is returned, the window gets no content view and every view field stays
        // null.
        if (inflater != null) {
            menuView = inflater.inflate(R.layout.popup_setting_menu, null);
            grayButton = menuView.findViewById(R.id.btn_gray);
            greenButton = menuView.findViewById(R.id.btn_green);
            blueButton = menuView.findViewById(R.id.btn_blue);
            redButton = menuView.findViewById(R.id.btn_red);
            yellowButton = menuView.findViewById(R.id.btn_yellow);
            protectEyesLayout = (LinearLayout) menuView.findViewById(R.id.ll_protect_eyes_mode);
            protectEyesIcon = (ImageView) menuView.findViewById(R.id.iv_protect_eyes_mode);
            flipModeLayout = (LinearLayout) menuView.findViewById(R.id.ll_flip_mode);
            flipModeIcon = (ImageView) menuView.findViewById(R.id.iv_flip_mode);
            flipModeText = (TextView) menuView.findViewById(R.id.tv_flip_mode);
            lineSpacingLayout = (LinearLayout) menuView.findViewById(R.id.ll_line_spacing_mode);
            lineSpacingIcon = (ImageView) menuView.findViewById(R.id.iv_line_spacing_mode);
            lineSpacingText = (TextView) menuView.findViewById(R.id.tv_line_spacing_mode);
            fontSizeSeekBar = (IndicatorSeekBar) menuView.findViewById(R.id.isb_progress);
            fontSizeLowerText = (TextView) menuView.findViewById(R.id.tv_font_size_lower);
            fontSizeHigherText = (TextView) menuView.findViewById(R.id.tv_font_size_higher);
            popupLayout = menuView.findViewById(R.id.pop_layout);
            protectEyesText = menuView.findViewById(R.id.tv_protect_eyes_mode);
            tickDividerView = menuView.findViewById(R.id.view_tick_divider_color);

            // 设置弹出窗口的View
            this.setContentView(menuView);
            // 设置弹出窗口的宽
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            // 设置弹出窗口的高
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // 设置弹出窗口可聚焦
            this.setFocusable(true);
            // 设置弹出窗口的动画
            this.setAnimationStyle(R.style.popwindow_anim_style);
            // Together with the touch interceptor below, this makes a touch outside the window
            // arrive as ACTION_OUTSIDE, which dismisses the popup.
            this.setOutsideTouchable(true);
            this.setTouchable(true);
            // 实例化一个ColorDrawable颜色为透明
            ViewGroup parent = (ViewGroup) activity.getWindow().getDecorView().getRootView();
            // The bounds use the root size at construction time; if the root has not been laid out
            // yet, both getWidth and getHeight return 0.
            ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
            dw.setBounds(0, 0, parent.getWidth(), parent.getHeight());
            // 设置弹出窗口的背景
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // On API 18 and later the drawable is also put on the root view's overlay; the
                // dismiss listener removes it through clearOverlay.
                this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                parent.getOverlay().add(dw);
            } else {
                // Before API 18 the view overlay API does not exist, so only the transparent
                // background is set.
                this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            // menuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
            menuView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // Only touches that reach menuView itself land here. A release above the
                    // panel's top dismisses the popup. Example: panel top 300, release at y 120
                    // dismisses; release at y 450 does nothing.
                    if (popupLayout != null) {
                        int height = popupLayout.getTop();
                        int y = (int) event.getY();
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (y < height) {
                                dismiss();
                            }
                        }
                    }
                    // Returns true for every event so the whole gesture is consumed here, whether
                    // or not it dismissed.
                    return true;
                }
            });

            setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false for all other actions lets the popup dispatch them to its
                    // content as usual.
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        dismiss();
                        return true;
                    }
                    return false;
                }
            });

            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    // 隐藏窗口的时候，移除窗口背景
                    clearOverlay((ViewGroup) activity.getWindow().getDecorView().getRootView());
                }
            });

            // Runs before any listener is attached, so showing the stored state calls no
            // SettingMenuListener method.
            applyTheme();
            grayButton.setOnClickListener(this);
            greenButton.setOnClickListener(this);
            blueButton.setOnClickListener(this);
            redButton.setOnClickListener(this);
            yellowButton.setOnClickListener(this);
            protectEyesLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores taps that come within 300 ms of the previous one.
                    if (CommonUtils.isFastClick(300)) {
                        return;
                    }
                    // Reloads the theme so a stale field can't be used; in the night theme (1) the
                    // toggle does nothing.
                    ReadSettingMenu.this.themeMode = ReaderThemes.getTheme();
                    if (ReadSettingMenu.this.themeMode == 1) {
                        return;
                    }
                    // Selected means eye protection is on. The mode is saved (1 for on, 0 for off)
                    // before the listener is told, so a listener that reads
                    // ReaderThemes.getEyesMode() sees the new value.
                    if (!protectEyesLayout.isSelected()) {
                        protectEyesLayout.setSelected(true);
                        ReaderThemes.saveEyesMode(1);
                        protectEyesIcon.setImageResource(R.drawable.ic_not_protect_eyes);
                        if (listener != null) {
                            listener.onProtectEyesChanged(true);
                        }
                    } else {
                        protectEyesLayout.setSelected(false);
                        ReaderThemes.saveEyesMode(0);
                        protectEyesIcon.setImageResource(R.drawable.ic_protect_eyes);
                        if (listener != null) {
                            listener.onProtectEyesChanged(false);
                        }
                    }
                }
            });
            flipModeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CommonUtils.isRapidClick()) {
                        return;
                    }
                    // The toggle is held only in the view's selected state. Going from unselected
                    // to selected reports isCoverMode true and shows 覆盖翻页; this handler doesn't
                    // save the flip type.
                    if (!flipModeLayout.isSelected()) {
                        flipModeLayout.setSelected(true);
                        flipModeIcon.setImageResource(R.drawable.ic_simulation_mode);
                        flipModeText.setText("覆盖翻页");
                        if (listener != null) {
                            listener.onFlipModeChanged(v, true);
                        }
                    } else {
                        flipModeLayout.setSelected(false);
                        flipModeIcon.setImageResource(R.drawable.ic_flip_translation);
                        flipModeText.setText("仿真翻页");
                        if (listener != null) {
                            listener.onFlipModeChanged(v, false);
                        }
                    }
                    // Shown after either branch, so every accepted tap gives the same message.
                    ToastUtil.showToast("已切换翻页方式");
                }
            });
            lineSpacingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CommonUtils.isRapidClick()) {
                        return;
                    }
                    // Selected means loose spacing. Switching to loose reports isCompact false,
                    // and switching back to compact reports true; the spacing is not saved here.
                    if (!lineSpacingLayout.isSelected()) {
                        lineSpacingLayout.setSelected(true);
                        lineSpacingIcon.setImageResource(R.drawable.ic_loose_line_spacing);
                        lineSpacingText.setText("宽松行距");
                        if (listener != null) {
                            listener.onLineSpacingChanged(false);
                        }
                    } else {
                        lineSpacingLayout.setSelected(false);
                        lineSpacingIcon.setImageResource(R.drawable.ic_compact_line_spacing);
                        lineSpacingText.setText("紧凑行距");
                        if (listener != null) {
                            listener.onLineSpacingChanged(true);
                        }
                    }
                }
            });

            fontSizeLowerText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // All three reads happen before setProgress, so they see the same tick.
                    // Example: tick 3 reports tick 2 with progress 33, then moves the thumb to 33.
                    // At tick 0 the tap is ignored.
                    if (listener != null && fontSizeSeekBar.getThumbPosOnTick() > 0) {
                        listener.onFontSizeChanged(fontSizeSeekBar.getThumbPosOnTick() - 1, tickToProgress(fontSizeSeekBar.getThumbPosOnTick() - 1));
                        fontSizeSeekBar.setProgress(tickToProgress(fontSizeSeekBar.getThumbPosOnTick() - 1));
                    }
                }
            });

            fontSizeHigherText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tick 6 is the last step, so the tap is ignored there. Example: tick 5
                    // reports tick 6 with progress 100.
                    if (listener != null && fontSizeSeekBar.getThumbPosOnTick() < 6) {
                        listener.onFontSizeChanged(fontSizeSeekBar.getThumbPosOnTick() + 1, tickToProgress(fontSizeSeekBar.getThumbPosOnTick() + 1));
                        fontSizeSeekBar.setProgress(tickToProgress(fontSizeSeekBar.getThumbPosOnTick() + 1));
                    }
                }
            });

            // Only onTickChanged passes anything on to the listener; the stop-tracking callback
            // only logs, and the other two are empty.
            fontSizeSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
                @Override
                public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                    Logger.debug("Sam", "Progress = " + seekBar.getProgress());
                }

                @Override
                public void onTickChanged(int tickPosition, int progress) {
                    Logger.debug("Sam", "getThumbPosOnTick = " + tickPosition);
                    if (listener != null) {
                        // Forwards the tick and progress exactly as the seek bar reports them,
                        // with no mapping through tickToProgress.
                        listener.onFontSizeChanged(tickPosition, progress);
                    }
                }

                @Override
                public void onSeeking(SeekState seekState) {

                }

                @Override
                public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

                }

            });
        }
    }

    /**
     * Handles taps on all five colour buttons. Each case notifies its own listener method with the
     * tapped button and the current isFlipAnimationOn() value.
     */
    @Override
    public void onClick(View v) {
        // Same 300 ms guard as the eye-protection toggle.
        if (CommonUtils.isFastClick(300)) {
            return;
        }

        // Reloaded from ReaderThemes on every tap, so a value set through setThemeMode is replaced
        // here.
        themeMode = ReaderThemes.getTheme();

        switch (v.getId()) {
            case R.id.btn_gray:
                // In the night theme a colour tap first moves this menu to the matching day value
                // (gray 2, green 3, blue 4, red 5, yellow 6) and redraws it, which also highlights
                // the button. The new value is only kept in this field. Outside night the
                // highlight is left unchanged here.
                if (themeMode == 1) {
                    themeMode = 2;
                    applyTheme();
                }
                if (listener != null) {
                    // The second argument reports whether eye protection is on, so the listener
                    // picks the deep (2-6) or light (22-66) variant of the colour.
                    listener.onGraySelected(grayButton, isFlipAnimationOn());
                }
                break;
            case R.id.btn_green:

                if (themeMode == 1) {
                    themeMode = 3;
                    applyTheme();
                }
                if (listener != null) {
                    listener.onGreenSelected(greenButton, isFlipAnimationOn());
                }

                break;
            case R.id.btn_blue:
                if (themeMode == 1) {
                    themeMode = 4;
                    applyTheme();
                }
                if (listener != null) {
                    listener.onBlueSelected(blueButton, isFlipAnimationOn());
                }
                break;
            case R.id.btn_red:
                if (themeMode == 1) {
                    themeMode = 5;
                    applyTheme();
                }
                if (listener != null) {
                    listener.onRedSelected(redButton, isFlipAnimationOn());
                }

                break;
            case R.id.btn_yellow:
                if (themeMode == 1) {
                    themeMode = 6;
                    applyTheme();
                }
                if (listener != null) {
                    listener.onYellowSelected(yellowButton, isFlipAnimationOn());
                }

                break;
            // Any other view id is ignored.
            default:

                break;
        }
    }

    /**
     * Clears all five buttons first, so at most one stays selected. Any value outside 2-6 and
     * 22-66, such as the night value 1, leaves none selected. Example: 44 selects blue.
     */
    public void updateColorSelection(int themeMode) {
        grayButton.setSelected(false);
        greenButton.setSelected(false);
        blueButton.setSelected(false);
        redButton.setSelected(false);
        yellowButton.setSelected(false);
        // 2~6 与 22~66 分别对应灰、绿、蓝、红、黄背景
        switch (themeMode) {
            case 2:
            case 22:
                grayButton.setSelected(true);
                break;
            case 3:
            case 33:
                greenButton.setSelected(true);
                break;
            case 4:
            case 44:
                blueButton.setSelected(true);
                break;
            case 5:
            case 55:
                redButton.setSelected(true);
                break;
            case 6:
            case 66:
                yellowButton.setSelected(true);
                break;
            default:
                break;
        }
    }

    /**
     * Redraws the whole menu from themeMode, the stored spacing and flip type, and the saved font
     * progress. It only changes views and calls no listener method. The night value 1 takes the
     * night resources; every other value takes the day ones.
     */
    public void applyTheme() {
        int lineSpacingMode = ReaderThemes.getSpacingSize();
        int flipMode = ReaderThemes.getFlipType();
        if (themeMode == 1) {
            tickDividerView.setBackgroundColor(activity.getResources().getColor(R.color.tick_divider_color_night));
            fontSizeLowerText.setTextColor(activity.getResources().getColor(R.color.main_text_gray_color_night));
            fontSizeHigherText.setTextColor(activity.getResources().getColor(R.color.main_text_gray_color_night));
            popupLayout.setBackgroundColor(activity.getResources().getColor(R.color.setting_menu_popup_bg));
            fontSizeSeekBar.setThumbDrawable(activity.getResources().getDrawable(R.drawable.ic_seek_bar_chapter_thumb_night));
            fontSizeSeekBar.setTickColor(activity.getResources().getColor(R.color.tick_divider_color_night));
            protectEyesText.setTextColor(activity.getResources().getColor(R.color.main_text_color_night));
            // Stored spacing 1 means loose and selected; any other value means compact.
            if (lineSpacingMode == 1) {
                lineSpacingLayout.setSelected(true);
                lineSpacingIcon.setImageResource(R.drawable.ic_loose_line_spacing_night);
                lineSpacingText.setText("宽松行距");
            } else
            {
                lineSpacingLayout.setSelected(false);
                lineSpacingIcon.setImageResource(R.drawable.ic_compact_line_spacing_night);
                lineSpacingText.setText("紧凑行距");
            }
            lineSpacingText.setTextColor(activity.getResources().getColor(R.color.main_text_color_night));

            // Flip type 2 means selected and cover, and 1 means unselected; any other value leaves
            // the flip icon, text and selection as they were.
            if (flipMode == 2) {
                flipModeLayout.setSelected(true);
                flipModeIcon.setImageResource(R.drawable.ic_flip_translation_night);
                flipModeText.setText("覆盖翻页");
            } else if (flipMode == 1) {
                flipModeLayout.setSelected(false);
                flipModeIcon.setImageResource(R.drawable.ic_simulation_mode_night);
                flipModeText.setText("仿真翻页");
            }
            flipModeText.setTextColor(activity.getResources().getColor(R.color.main_text_color_night));
        } else
        {
            tickDividerView.setBackgroundColor(activity.getResources().getColor(R.color.tick_divider_color));
            fontSizeLowerText.setTextColor(activity.getResources().getColor(R.color.main_text_gray_color));
            fontSizeHigherText.setTextColor(activity.getResources().getColor(R.color.main_text_gray_color));
            popupLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
            fontSizeSeekBar.setThumbDrawable(activity.getResources().getDrawable(R.drawable.ic_seek_bar_chapter_thumb));
            fontSizeSeekBar.setTickColor(activity.getResources().getColor(R.color.tick_divider_color));
            protectEyesText.setTextColor(activity.getResources().getColor(R.color.default_text_color));
            if (lineSpacingMode == 1) {
                lineSpacingLayout.setSelected(true);
                lineSpacingIcon.setImageResource(R.drawable.ic_loose_line_spacing);
                lineSpacingText.setText("宽松行距");
            } else
            {
                lineSpacingLayout.setSelected(false);
                lineSpacingIcon.setImageResource(R.drawable.ic_compact_line_spacing);
                lineSpacingText.setText("紧凑行距");
            }
            lineSpacingText.setTextColor(activity.getResources().getColor(R.color.default_text_color));
            if (flipMode == 2) {
                flipModeLayout.setSelected(true);
                flipModeIcon.setImageResource(R.drawable.ic_flip_translation);
                flipModeText.setText("覆盖翻页");
            } else if (flipMode == 1) {
                flipModeLayout.setSelected(false);
                flipModeIcon.setImageResource(R.drawable.ic_simulation_mode);
                flipModeText.setText("仿真翻页");

            }
            flipModeText.setTextColor(activity.getResources().getColor(R.color.default_text_color));
        }

        updateColorSelection(themeMode);

        // With nothing saved the default is 50, which is tick 3 (tickToProgress(3) is 50). This
        // class only reads the key.
        int progress = AppPreferences.getInt("book_menu_text_size_progress", 50);
        fontSizeSeekBar.setProgress(progress);
        // The eye-protection state comes from themeMode, not from the stored eye mode: 1 and 22-66
        // show it off, and every other value, including 2-6, shows it on.
        switch (themeMode) {
            case 1:
                protectEyesLayout.setSelected(false);
                protectEyesIcon.setImageResource(R.drawable.ic_protect_eyes_night);
                protectEyesText.setTextColor(activity.getResources().getColor(R.color.main_text_color_night));
                break;
            case 22:
            case 33:
            case 44:
            case 55:
            case 66:
                protectEyesLayout.setSelected(false);
                protectEyesIcon.setImageResource(R.drawable.ic_protect_eyes);
                protectEyesText.setTextColor(activity.getResources().getColor(R.color.main_text_color_night));
                break;
            default:
                protectEyesLayout.setSelected(true);
                protectEyesIcon.setImageResource(R.drawable.ic_not_protect_eyes);
                protectEyesText.setTextColor(activity.getResources().getColor(R.color.default_text_color));

                break;
        }
    }

    /**
     * Eye protection on (any stored eyes mode other than 0) picks the deep colour variant.
     */
    private boolean isFlipAnimationOn() {
        // Read again on each colour tap, so an eye-protection toggle made just before is taken
        // into account.
        int eyesMode = ReaderThemes.getEyesMode();
        return eyesMode != 0;
    }


    /**
     * Changes only the selection and icon, using the same pairs as the eye-protection click
     * handler. It saves nothing, calls no listener and leaves the text colour alone.
     */
    public void updateProtectEyes(boolean isSetProtectEyes) {
        if (isSetProtectEyes) {
            protectEyesLayout.setSelected(true);
            protectEyesIcon.setImageResource(R.drawable.ic_not_protect_eyes);
        } else
        {
            protectEyesLayout.setSelected(false);
            protectEyesIcon.setImageResource(R.drawable.ic_protect_eyes);
        }
    }

    /**
     * 清除蒙版
     */
    private void clearOverlay(ViewGroup parent) {
        // ViewOverlay.clear() removes every drawable on the root overlay, not only the one added
        // in the constructor. Below API 18 nothing was added, so there is nothing to clear.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            parent.getOverlay().clear();
        }
    }

    /**
     * Only stores the value; the views change only when applyTheme runs next, and the colour and
     * eye handlers overwrite it from ReaderThemes.
     */
    public void setThemeMode(int themeMode) {
        this.themeMode = themeMode;
    }

    /**
     * Maps progress 0-100 back to a tick. Each boundary lies about halfway between two
     * neighbouring tickToProgress values, so tickToProgress(t) maps back to t for each t from 0 to
     * 6. Example: 30 gives 2 and 60 gives 4; a negative value or one over 100 gives 0.
     */
    private int progressToTick(int progress) {
        if (progress >= 0 && progress <= 8) {
            return 0;
        } else if (progress > 8 && progress <= 25) {
            return 1;
        } else if (progress > 25 && progress <= 42) {
            return 2;
        } else if (progress > 42 && progress <= 58) {
            return 3;
        } else if (progress > 58 && progress <= 75) {
            return 4;
        } else if (progress > 75 && progress <= 92) {
            return 5;
        } else if (progress > 92 && progress <= 100) {
            return 6;
        } else
        {
            return 0;
        }

    }

    /**
     * Spreads the seven ticks over 0-100 in steps of 100/6, rounded: 17, 33, 50, 67, 83, 100. Any
     * tick outside 0-6 gives 0.
     */
    private int tickToProgress(int tick) {
        if (tick == 0) {
            return 0;
        } else if (tick == 1) {
            return 17;
        } else if (tick == 2) {
            return 33;
        } else if (tick == 3) {
            return 50;
        } else if (tick == 4) {
            return 67;
        } else if (tick == 5) {
            return 83;
        } else if (tick == 6) {
            return 100;
        } else
        {
            return 0;
        }
    }

    /**
     * Callbacks for the setting changes the menu makes. The menu itself saves only the eye mode,
     * so applying the other changes is left to the implementer.
     */
    public interface SettingMenuListener {

        /**
         * The tick is 0-6, and from the buttons the progress is always the matching tickToProgress
         * value.
         */
        void onFontSizeChanged(int tick, int progress);

        void onRedSelected(View selectedColorView, boolean hasTranslationEffect);

        /**
         * Receives true when the toggle switches to compact spacing and false when it switches to
         * loose.
         */
        void onLineSpacingChanged(boolean isCompact);

        /**
         * Receives true when the flip toggle becomes selected and shows 覆盖翻页; the view passed in
         * is the flip layout.
         */
        void onFlipModeChanged(View view, boolean isCoverMode);

        /**
         * Called after the new eye mode has been saved through ReaderThemes.
         */
        void onProtectEyesChanged(boolean isProtectEyes);

        void onGreenSelected(View selectedColorView, boolean hasTranslationEffect);

        void onGraySelected(View selectedColorView, boolean hasTranslationEffect);

        void onBlueSelected(View selectedColorView, boolean hasTranslationEffect);

        void onYellowSelected(View selectedColorView, boolean hasTranslationEffect);
    }
}
