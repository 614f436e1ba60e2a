/*
 * Builds the reader's overlay menu in code: a top bar with back and add-to-shelf actions, and a
 * bottom bar with a chapter seek row and a catalog/theme/settings tool row, both stacked in a
 * FrameLayout. Each constructor runs initView, which loads theme colors, builds both bars, leaves
 * them INVISIBLE and the widget GONE, and registers on the default EventBus. showMenu and hideMenu
 * set menuState and start push animations, and onAnimationEnd reads menuState to decide what
 * becomes visible or gone once an animation finishes. User actions go out through the
 * BookMenuListener. setBookInfo and setThemeMode reload colors from ReaderThemes and repaint both
 * bars, and release unregisters and drops references.
 */
package com.brarelix.novel.widget.bookmenu;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brarelix.novel.ApiUrls;
import com.brarelix.novel.R;
import com.brarelix.novel.activity.WebLoginActivity;
import com.brarelix.novel.base.view.ToastUtil;
import com.brarelix.novel.data.model.BaseModel;
import com.brarelix.novel.model.ChapterListModel;
import com.brarelix.novel.model.eventbus.RefreshChapterSeekbarNotify;
import com.brarelix.novel.model.eventbus.book.RefreshBookShelfStatusNotify;
import com.brarelix.novel.presenter.CustomApi;
import com.brarelix.novel.presenter.CustomApiClient;
import com.brarelix.novel.util.EventTracker;
import com.brarelix.novel.widget.dialog.SeekBarTipDialog;
import com.ixlara.corelibrary.listener.RetryListener;
import com.ixlara.corelibrary.utils.Logger;
import com.ixlara.corelibrary.utils.CommonUtils;
import com.ixlara.corelibrary.widget.seekbar.SeekBarCompat;
import com.ixlara.reader.settings.ReaderManager;
import com.ixlara.reader.guard.ReaderThemes;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The widget is its own touch listener and the listener of all six animations, so both callbacks
 * identify their source by comparing against its own fields.
 */
public class BookMenuWidget extends FrameLayout implements View.OnTouchListener, Animation.AnimationListener {

    private static final String TAG = "BookMenuWidget";

    /**
     * Values of menuState. showMenu sets SHOWING and hideMenu sets HIDDEN; hideMenu and
     * onAnimationEnd branch on the other values.
     */
    private static final int STATE_HIDDEN = 0;
    private static final int STATE_SHOWING = 1;
    private static final int STATE_SHOWN = 2;
    private static final int STATE_HIDING = 3;
    private static final int STATE_LOCKED = 4;
    private final int maxProgress = 100;
    /**
     * Reader theme id. A value of 1 selects the night drawables and colors throughout. The 22
     * default is overwritten from ReaderThemes.getTheme() in initBottomBar before any
     * view-building code reads it.
     */
    public int theme = 22;

    private int textColor;
    private int titleTextColor;
    private int seekBarColor;
    private int panelColor;
    private int iconColor;
    private int dividerColor;
    private int backgroundRes;

    private Resources.Theme resourceTheme;

    private LinearLayout topBar;
    private RelativeLayout titleRoot;
    private ImageView backButton;
    private TextView addToShelfText;

    private LinearLayout bottomBar;
    private LinearLayout seekBarRow;
    private LinearLayout toolRow;
    private LinearLayout extraLayout;

    private TextView prevChapterText;
    private SeekBarCompat chapterSeekBar;
    private TextView nextChapterText;

    private LinearLayout catalogItem;
    private LinearLayout themeItem;
    private LinearLayout settingItem;

    private ImageView catalogIcon;
    private ImageView themeIcon;
    private ImageView settingIcon;

    private TextView catalogText;
    private TextView themeText;
    private TextView settingText;

    private View topDivider;
    private View bottomDivider;

    /**
     * Book state stored by setBookInfo. bookId goes to the add-to-shelf request and the catalog
     * popup, and fontSize goes to the popup.
     */
    private int fontSize;
    private boolean autoShow;
    private int chapterTotal;
    private int chapterOrder;
    private String bookId;
    private String chapterId;
    private String chapterName;

    /**
     * A value of 0 lets the add-to-shelf label send its request, and 1 makes applyTitleBarState
     * show the added label. setIsStar only stores the value, so the label changes on the next
     * setBookInfo or setThemeMode.
     */
    private int starState = 0;

    // Dimensions read from resources
    private int toolbarHeight = (int) (getContext().getResources().getDimension(R.dimen.dimen_56dp));
    /**
     * Field initializers run after the FrameLayout super constructor has set the context and
     * before the constructor body calls initView, so getContext() is usable here and the sizes are
     * ready when the bars are built.
     */
    private int panelHeight = (int) (getContext().getResources().getDimension(R.dimen.dimen_130dp));
    private int horizontalPadding = (int) (getContext().getResources().getDimension(R.dimen.dimen_16dp));
    private int smallPadding = (int) (getContext().getResources().getDimension(R.dimen.dimen_8dp));
    private int tinyPadding = (int) (getContext().getResources().getDimension(R.dimen.dimen_4dp));
    private int iconSize = (int) (getContext().getResources().getDimension(R.dimen.dimen_24dp));

    /**
     * Starts HIDDEN to match the GONE visibility that initView sets.
     */
    private int menuState = STATE_HIDDEN;
    public BookMenuListener menuItemListener;
    /**
     * At most one catalog popup is kept. showFontPopup dismisses the previous one before creating
     * another.
     */
    private ChapterCatalogPopup popupDialog;

    /**
     * Loaded per instance before initView runs, so initView can attach this widget as the listener
     * of each animation.
     */
    private Animation pushTopInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.book_menu_push_top_in);
    private Animation pushTopOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.book_menu_push_top_out);
    private Animation pushBottomInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.book_menu_push_bottom_in);
    private Animation pushBottomOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.book_menu_push_bottom_out);
    private Animation pushLeftInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.book_menu_push_left_in);
    private Animation pushLeftOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.book_menu_push_left_out);

    /**
     * Created in onStartTrackingTouch and closed in onStopTrackingTouch, which relies on the start
     * callback having run first.
     */
    private SeekBarTipDialog loadingDialog;
    /**
     * Indexed by seek-bar progress minus one to look up a chapter's price when a drag ends.
     */
    private ArrayList<ChapterListModel.DataBeanX.DataBean> chapterList = new ArrayList<>();


    /**
     * All three constructors end in initView, so the widget is fully built and registered on
     * EventBus whichever constructor inflation uses.
     */
    public BookMenuWidget(Context context) {
        super(context);
        initView();
    }

    public BookMenuWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BookMenuWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Matches the ended animation by identity. The top out-animation hides the whole widget
        // only if menuState is still HIDDEN, so a showMenu call made during the slide-out keeps
        // the widget visible.
        if (animation == pushTopInAnim) {
            if (topBar != null) {
                topBar.setVisibility(View.VISIBLE);
            }
            return;
        }
        if (animation == pushTopOutAnim) {
            if (topBar != null) {
                topBar.setVisibility(View.INVISIBLE);
            }

            if (menuState == STATE_HIDDEN) {
                setVisibility(View.GONE);
            }
            return;
        }
        if (animation == pushBottomInAnim) {
            if (bottomBar != null) {
                bottomBar.setVisibility(View.VISIBLE);
            }
            return;
        }
        // hideMenu sets HIDDEN before starting this animation. The usual path therefore restores
        // the divider and tool row for the next opening and then removes the widget.
        if (animation == pushBottomOutAnim) {
            if (bottomBar != null) {
                bottomBar.setVisibility(View.INVISIBLE);
            }

            if (menuState == STATE_HIDDEN) {
                topDivider.setVisibility(View.VISIBLE);
                toolRow.setVisibility(View.VISIBLE);
                setVisibility(View.GONE);
            }
            // In HIDING or LOCKED the bar comes back without its divider and tool row, leaving
            // only the seek row, and the in-animation is replayed on bottomBar.
            if (menuState == STATE_HIDING) {
                topDivider.setVisibility(View.GONE);
                toolRow.setVisibility(View.GONE);
                bottomBar.startAnimation(pushBottomInAnim);
            }
            if (menuState == STATE_LOCKED) {
                topDivider.setVisibility(View.GONE);
                toolRow.setVisibility(View.GONE);
                bottomBar.startAnimation(pushBottomInAnim);
            }

            return;
        }
        if (animation == pushLeftInAnim) {
            return;
        }
        // When the state is HIDDEN, this also resets the background to transparent before hiding
        // the widget.
        if (animation == pushLeftOutAnim) {
            if (menuState == STATE_HIDDEN) {
                setBackgroundResource(R.color.transparent);
                setVisibility(View.GONE);
            }
            return;
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Delivered on the main thread, so the seek bar can be updated directly. setProgress from code
     * reports fromUser as false, so the change listener in initChapterSeekRow does not forward it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshChapterSeekbarNotify event) {
        int progress = event.getCurrentOrder();
        chapterSeekBar.setProgress(progress);
    }

    /**
     * Registered on the widget itself and on both bars. A touch on the uncovered area hides the
     * menu, and a touch on a bar does not. Returning true for every event keeps the touch from
     * reaching anything behind the overlay.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v != topBar && v != bottomBar) {
            hideMenu();
        }
        return true;
    }

    /**
     * Stores the caller's list reference itself, so later changes the caller makes to that list
     * are seen by onStopTrackingTouch.
     */
    public void setChapterList(ArrayList<ChapterListModel.DataBeanX.DataBean> chapterList) {
        this.chapterList = chapterList;
    }

    /**
     * The null checks let these calls run after release has cleared chapterSeekBar; they are then
     * ignored.
     */
    public void setChapterMax(int max) {
        if (chapterSeekBar != null) {
            chapterSeekBar.setMax(max);
        }
    }

    public void setChapterProgress(int progress) {
        if (chapterSeekBar != null) {
            chapterSeekBar.setProgress(progress);
        }
    }

    /**
     * The stored id is passed to onChapterClick when a seek-bar drag ends.
     */
    public void setCurrentChapter(String chapter) {
        Logger.log("setCurrentChapter :" + chapter);
        chapterId = chapter;
    }


    public void setIsStar(int isStar) {
        starState = isStar;
    }

    public void setOnMenuItemClickListener(BookMenuListener listener) {
        menuItemListener = listener;
    }


    /**
     * Builds a row of previous label, seek bar and next label, and appends it to bottomBar, so
     * bottomBar must already exist. Seek-bar colors follow theme, which initBottomBar reads just
     * before calling this.
     */
    private void initChapterSeekRow() {
        seekBarRow = new LinearLayout(getContext());
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, toolbarHeight);
        seekBarRow.setLayoutParams(rowParams);
        seekBarRow.setOrientation(LinearLayout.HORIZONTAL);
        seekBarRow.setGravity(Gravity.CENTER);

        // Previous chapter button
        LinearLayout prevLayout = new LinearLayout(getContext());
        prevLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        prevChapterText = new TextView(getContext());
        prevChapterText.setText("上一章");
        prevChapterText.setPadding(horizontalPadding, 0, smallPadding, 0);
        prevChapterText.setTextSize(12);
        prevChapterText.setGravity(Gravity.CENTER);
        prevChapterText.setTextColor(getContext().getResources().getColor(R.color.main_text_gray_color));
        prevLayout.addView(prevChapterText,
                new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        seekBarRow.addView(prevLayout);

        // Chapter seek bar
        chapterSeekBar = new SeekBarCompat(getContext());
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            chapterSeekBar.setSplitTrack(false); // 取消进度条分隔
        }

        // Theme 1 picks the night thumb and track colors. setNightMode and the theme item swap
        // them later.
        if (theme == 1) {
            chapterSeekBar.setThumb(getResources().getDrawable(R.drawable.ic_seek_bar_chapter_thumb_night));
            chapterSeekBar.setProgressColor(getResources().getColor(R.color.progress_color_night));
            chapterSeekBar.setProgressBackgroundColor(getResources().getColor(R.color.progress_background_color_night));
        } else {
            chapterSeekBar.setThumb(getResources().getDrawable(R.drawable.ic_seek_bar_chapter_thumb));
            chapterSeekBar.setProgressColor(getResources().getColor(R.color.progress_color));
            chapterSeekBar.setProgressBackgroundColor(getResources().getColor(R.color.progress_background_color));
        }
        // A width of 0 with weight 1 gives the seek bar all the space left after the two
        // wrap-content labels.
        chapterSeekBar.setLayoutParams(
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        seekBarRow.addView(chapterSeekBar);

        // Next chapter button
        LinearLayout nextLayout = new LinearLayout(getContext());
        nextLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        nextChapterText = new TextView(getContext());
        nextChapterText.setText("下一章");
        nextChapterText.setPadding(smallPadding, 0, horizontalPadding, 0);
        nextChapterText.setGravity(Gravity.CENTER);
        nextChapterText.setTextSize(12);
        nextChapterText.setTextColor(getContext().getResources().getColor(R.color.main_text_gray_color));
        nextLayout.addView(nextChapterText,
                new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        seekBarRow.addView(nextLayout);

        bottomBar.addView(seekBarRow);

        chapterSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are forwarded, together with the current max, so progress set
                // from code does not loop back into the listener.
                if (menuItemListener != null && fromUser) {
                    int max = seekBar.getMax();
                    menuItemListener.onSeekBarChanged(seekBar, progress, fromUser, max);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The tip dialog comes from SeekBarTipDialog.getInstance. The current progress is
                // reported at once so the listener can react before the thumb moves.
                loadingDialog = SeekBarTipDialog.getInstance(getContext());
                loadingDialog.create();
                loadingDialog.show();
                if (menuItemListener != null) {
                    menuItemListener.onSeekBarChanged(seekBar, seekBar.getProgress(), true, seekBar.getMax());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                loadingDialog.close();
                if (menuItemListener != null) {
                    // Progress is used as a 1-based chapter number, with 0 read as 1. For example,
                    // progress 5 with 10 chapters checks chapterList.get(4), and progress 0 checks
                    // get(0). If the list is null or too short, nothing is sent.
                    int count = seekBar.getProgress();
                    if (seekBar.getProgress() == 0) {
                        count = 1;
                    }
                    if (chapterList != null && chapterList.size() > count - 1) {
                        // A price of 0 goes straight to onChapterClick with false as the last
                        // argument.
                        if (chapterList.get(count - 1).price == 0) {
                            menuItemListener.onChapterClick(chapterSeekBar, chapterId, count, false);
                        } else {
                            // When the user is logged in and the price exceeds
                            // CommonUtils.getGoldAmount(), the thumb returns to ReaderManager's
                            // current progress. onChapterClick is still called with true in both
                            // cases.
                            if (CommonUtils.isLoggedIn()) {
                                if (chapterList.get(count - 1).price > CommonUtils.getGoldAmount()) {
                                    int saveProgress = ReaderManager.getInstance().getCurrentProgress();
                                    chapterSeekBar.setProgress(saveProgress);
                                }
                                menuItemListener.onChapterClick(chapterSeekBar, chapterId, count, true);
                            } else {
                                // When the user is not logged in, the thumb returns to the saved
                                // progress and WebLoginActivity opens with the base URL plus the
                                // login path as JUMP_URL.
                                int saveProgress = ReaderManager.getInstance().getCurrentProgress();
                                chapterSeekBar.setProgress(saveProgress);
                                Intent intent = new Intent(getContext(), WebLoginActivity.class);
                                intent.putExtra("JUMP_URL", ApiUrls.apiBaseUrl + ApiUrls.loginPath);
                                getContext().startActivity(intent);
                            }
                        }
                    }
                }
            }
        });

        // Both labels forward to the listener's previous- and next-chapter callbacks through
        // RetryListener.onViewClick.
        prevChapterText.setOnClickListener(new RetryListener() {
            @Override
            public void onViewClick(View v) {
                if (menuItemListener != null) {
                    menuItemListener.onPreChapterClick(v);
                }
            }
        });
        nextChapterText.setOnClickListener(new RetryListener() {
            @Override
            public void onViewClick(View v) {
                if (menuItemListener != null) {
                    menuItemListener.onNextChapterClick(v);
                }
            }
        });
    }

    /**
     * Uses textColor from loadThemeResources, so that method must run first; this is called at the
     * end of applyThemeBackgrounds.
     */
    private void applyChapterTextColor() {
        prevChapterText.setTextColor(textColor);
        nextChapterText.setTextColor(textColor);
    }


    /**
     * Builds three equal cells on bottomBar for catalog, theme toggle and settings. The icon and
     * label views are kept in fields so applyToolIcons can repaint them when the theme changes.
     */
    private void initToolRow() {
        toolRow = new LinearLayout(getContext());

        catalogIcon = new ImageView(getContext());
        themeIcon = new ImageView(getContext());
        settingIcon = new ImageView(getContext());

        catalogText = new TextView(getContext());
        themeText = new TextView(getContext());
        settingText = new TextView(getContext());

        catalogItem = createToolItem(catalogIcon, catalogText, BookMenuIcons.getCatalogIcon(getContext(), theme), "目录");
        // The empty label makes createToolItem choose the mode label from the stored theme.
        themeItem = createToolItem(themeIcon, themeText, BookMenuIcons.getModeIcon(getContext(), theme), "");
        settingItem = createToolItem(settingIcon, settingText, BookMenuIcons.getModeSettingIcon(getContext(), theme), "设置");

        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, toolbarHeight);
        toolRow.setLayoutParams(rowParams);

        bottomBar.addView(toolRow);

        LinearLayout catalogLayout = new LinearLayout(getContext());
        // One params object is shared by all three cells; each gets width 0 and weight 1, so the
        // row splits into thirds.
        LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(
                0, toolbarHeight, 1.0f);
        catalogLayout.setLayoutParams(itemLayoutParams);
        catalogLayout.addView(catalogItem);
        toolRow.addView(catalogLayout);

        LinearLayout themeLayout = new LinearLayout(getContext());
        themeLayout.setLayoutParams(itemLayoutParams);
        themeLayout.addView(themeItem);
        toolRow.addView(themeLayout);

        LinearLayout settingLayout = new LinearLayout(getContext());
        settingLayout.setLayoutParams(itemLayoutParams);
        settingLayout.addView(settingItem);
        toolRow.addView(settingLayout);

        catalogItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is hidden before the catalog popup opens, anchored at the tapped item.
                hideMenu();
                showFontPopup(bookId, v);
            }
        });

        themeItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int newTheme;
                // Theme 1 switches to 22 if ReaderThemes.getEyesMode() returns 0, and to 2
                // otherwise. Any other theme switches to 1. The label is set to the mode the next
                // tap would pick, and the seek bar gets the matching drawables.
                if (theme == 1) {
                    if (ReaderThemes.getEyesMode() == 0) {
                        newTheme = 22;
                    } else {
                        newTheme = 2;
                    }

                    chapterSeekBar.setThumb(getResources().getDrawable(R.drawable.ic_seek_bar_chapter_thumb));
                    chapterSeekBar.setProgressColor(getResources().getColor(R.color.progress_color));
                    chapterSeekBar.setProgressBackgroundColor(getResources().getColor(R.color.progress_background_color));
                    themeText.setText("夜间模式");
                } else {
                    newTheme = 1;
                    themeText.setText("白天模式");
                    chapterSeekBar.setThumb(getResources().getDrawable(R.drawable.ic_seek_bar_chapter_thumb_night));
                    chapterSeekBar.setProgressColor(getResources().getColor(R.color.progress_color_night));
                    chapterSeekBar.setProgressBackgroundColor(getResources().getColor(R.color.progress_background_color_night));
                }
                // setThemeMode reloads colors from ReaderThemes.getTheme(), not from newTheme. It
                // relies on ReaderThemes.saveTheme having stored newTheme first.
                setThemeMode(newTheme);
                // The listener gets the new theme id only after the colors have been reapplied.
                if (menuItemListener != null) {
                    menuItemListener.onModeChanged(newTheme);
                }
            }
        });

        settingItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is hidden and settings open only when a listener is set.
                if (menuItemListener != null) {
                    hideMenu();
                    menuItemListener.openSettingMenu();
                }
            }
        });
    }

    /**
     * Dismiss the chapter popup if visible.
     */
    public void dismissPopup() {
        // Nulling the field turns a repeated call into a no-op and makes showFontPopup create a
        // fresh popup.
        if (popupDialog != null) {
            popupDialog.dismiss();
            popupDialog = null;
        }
    }

    /**
     * Hide both the top and bottom panels with a push-out animation.
     */
    public void hideMenu() {
        // From SHOWING, both bars slide out and onAnimationEnd later hides the widget. From SHOWN,
        // only the state changes and no animation starts. From LOCKED or HIDING, only bottomBar
        // slides out. HIDDEN is left untouched. The state is set before any animation starts
        // because onAnimationEnd reads it.
        if (menuState == STATE_SHOWING) {
            menuState = STATE_HIDDEN;
            if (topBar != null) {
                topBar.startAnimation(pushTopOutAnim);
            }
            if (bottomBar != null) {
                bottomBar.startAnimation(pushBottomOutAnim);
            }
        } else if (menuState == STATE_SHOWN) {
            menuState = STATE_HIDDEN;
        } else if (menuState == STATE_LOCKED || menuState == STATE_HIDING) {
            menuState = STATE_HIDDEN;
            if (bottomBar != null) {
                bottomBar.startAnimation(pushBottomOutAnim);
            }
        }
    }

    /**
     * Check whether the menu is in any state other than hidden.
     *
     * @return true unless the menu is hidden
     */
    public boolean isMenuShowing() {
        // True in SHOWING and in every other state except HIDDEN, not only once the bars have
        // fully slid in.
        return menuState != STATE_HIDDEN;
    }

    /**
     * Show both the top and bottom panels.
     */
    public void showMenu() {
        // The widget must be VISIBLE before the bars animate in. The bars themselves become
        // VISIBLE when their in-animations end.
        menuState = STATE_SHOWING;
        setVisibility(View.VISIBLE);
        if (topBar != null) {
            topBar.startAnimation(pushTopInAnim);
        }
        if (bottomBar != null) {
            bottomBar.startAnimation(pushBottomInAnim);
        }
    }

    /**
     * Apply a theme mode to panel colors, text, and icon tints.
     *
     * @param themeMode the reader theme id
     */
    public void setThemeMode(int themeMode) {
        // Order matters here. saveTheme stores the id first, because loadThemeResources reads it
        // back from ReaderThemes, and only then are the title bar and bottom bar repainted from
        // the new colors.
        theme = themeMode;
        ReaderThemes.saveTheme(themeMode);
        loadThemeResources();
        applyTitleBarState();
        applyThemeBackgrounds();
    }

    private void showFontPopup(String bookId, View anchor) {
        // Any earlier popup is dismissed first. Chapter choices are forwarded to onChapterClick,
        // and when isFont is false the seek bar also jumps to chapterOrder. Nothing is forwarded
        // if no listener is set.
        dismissPopup();
        popupDialog = new ChapterCatalogPopup(getContext(), bookId, theme, fontSize, new ChapterCatalogPopup.OnFontChangeListener() {
            @Override
            public void onChapterSelected(View targetView, String chapterId, int chapterOrder, boolean isFont) {
                if (menuItemListener != null) {
                    menuItemListener.onChapterClick(targetView, chapterId, chapterOrder, isFont);
                    if (!isFont) {
                        chapterSeekBar.setProgress(chapterOrder);
                    }
                }
            }
        });
        // reloadFirstPage is called only after the popup is shown at the left edge relative to the
        // anchor.
        popupDialog.showAtLocation(anchor, Gravity.LEFT, 0, 0);
        popupDialog.reloadFirstPage();
    }

    /**
     * Update the mode label and seek bar colors.
     *
     * @param isNightMode true for day mode, false for night mode
     */
    public void setNightMode(boolean isNightMode) {
        // Changes only the label and the seek bar, not theme or the panel colors. true gives the
        // day drawables with the night-mode label, and false gives the night drawables with the
        // day-mode label, the same pairing the theme item sets.
        if (isNightMode) {
            themeText.setText("夜间模式");
            chapterSeekBar.setThumb(getResources().getDrawable(R.drawable.ic_seek_bar_chapter_thumb));
            chapterSeekBar.setProgressColor(getResources().getColor(R.color.progress_color));
            chapterSeekBar.setProgressBackgroundColor(getResources().getColor(R.color.progress_background_color));
        } else {
            themeText.setText("白天模式");
            chapterSeekBar.setThumb(getResources().getDrawable(R.drawable.ic_seek_bar_chapter_thumb_night));
            chapterSeekBar.setProgressColor(getResources().getColor(R.color.progress_color_night));
            chapterSeekBar.setProgressBackgroundColor(getResources().getColor(R.color.progress_background_color_night));
        }
    }

    /**
     * Stacks the icon above the label in a centered vertical layout. The label color uses
     * textColor, so loadThemeResources must already have run. For example, an empty labelText
     * while ReaderThemes.getTheme() returns 1 gives the day-mode label.
     */
    private LinearLayout createToolItem(ImageView icon, TextView label,
                                        Drawable iconRes, String labelText) {
        LinearLayout layout = new LinearLayout(getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(layoutParams);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);

        icon.setImageDrawable(iconRes);
        layout.addView(icon);

        label.setTextColor(textColor);
        label.setTextSize(11f);
        if (TextUtils.isEmpty(labelText)) {
            if (ReaderThemes.getTheme() == 1) {
                label.setText("白天模式");
            } else {
                label.setText("夜间模式");
            }
        } else {
            label.setText(labelText);
        }

        label.setGravity(Gravity.CENTER);
        layout.addView(label);
        return layout;
    }

    /**
     * Theme colors load before the bars are built because the builders read them. Both bars start
     * INVISIBLE and the widget GONE until showMenu runs. The isRegistered check avoids registering
     * the same instance on EventBus twice.
     */
    private void initView() {
        setOnTouchListener(this);
        setBackgroundResource(R.color.transparent);
        loadThemeResources();
        initTopBar();
        initBottomBar();
        topBar.setVisibility(View.INVISIBLE);
        bottomBar.setVisibility(View.INVISIBLE);
        pushBottomInAnim.setAnimationListener(this);
        pushTopInAnim.setAnimationListener(this);
        pushBottomOutAnim.setAnimationListener(this);
        pushTopOutAnim.setAnimationListener(this);
        pushLeftInAnim.setAnimationListener(this);
        pushLeftOutAnim.setAnimationListener(this);
        setVisibility(View.GONE);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    /**
     * Children are added top to bottom as bottomDivider, seek row, topDivider, tool row. theme is
     * read from ReaderThemes before the two builders run because both pick drawables by it. The
     * bar is pinned to the bottom of the frame with wrap-content height.
     */
    private void initBottomBar() {
        bottomBar = new LinearLayout(getContext());
        bottomBar.setOrientation(LinearLayout.VERTICAL);
        bottomBar.removeAllViews();

        topDivider = new View(getContext());
        topDivider.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 1));

        bottomDivider = new View(getContext());
        bottomDivider.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 1));
        bottomBar.requestLayout();
        addView(bottomBar,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        bottomBar.addView(bottomDivider);

        theme = ReaderThemes.getTheme();
        noop();
        initChapterSeekRow();

        bottomBar.addView(topDivider);
        initToolRow();

        bottomBar.setOnTouchListener(this);
    }


    /**
     * Paints bottomBar with backgroundRes and clears both dividers, then refreshes the tool icons
     * and chapter label colors from the loaded theme.
     */
    private void applyThemeBackgrounds() {
        bottomBar.setBackgroundResource(backgroundRes);
        topDivider.setBackgroundResource(R.color.transparent);
        if (theme == 1) {
            topDivider.setBackgroundResource(R.color.transparent);
        }
        bottomDivider.setBackgroundResource(R.color.transparent);
        if (theme == 1) {
            bottomDivider.setBackgroundResource(R.color.transparent);
        }

        applyToolIcons();
        applyChapterTextColor();
    }

    /**
     * Icons come from BookMenuIcons for the current theme. Labels take titleTextColor and are set
     * unselected.
     */
    private void applyToolIcons() {

        catalogIcon.setImageDrawable(BookMenuIcons.getCatalogIcon(getContext(), theme));
        themeIcon.setImageDrawable(BookMenuIcons.getModeIcon(getContext(), theme));
        settingIcon.setImageDrawable(BookMenuIcons.getModeSettingIcon(getContext(), theme));

        catalogText.setTextColor(titleTextColor);
        themeText.setTextColor(titleTextColor);
        settingText.setTextColor(titleTextColor);
        catalogText.setSelected(false);
        themeText.setSelected(false);
        settingText.setSelected(false);
    }

    /**
     * Adds a vertical container pinned to the top of the frame and fills it with the inflated
     * title bar.
     */
    private void initTopBar() {
        topBar = new LinearLayout(getContext());
        topBar.setOrientation(LinearLayout.VERTICAL);
        addView(topBar,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        initTitleBar();
        topBar.requestLayout();
        topBar.setOnTouchListener(this);
    }

    private void initTitleBar() {
        // Inflated without a parent, so the three views are looked up by id in the returned tree
        // and then attached to topBar.
        RelativeLayout titleView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.widget_title_bar, null);
        titleRoot = (RelativeLayout) titleView.findViewById(R.id.rl_item_root);
        backButton = (ImageView) titleView.findViewById(R.id.iv_left);
        addToShelfText = (TextView) titleView.findViewById(R.id.right_tv);
        topBar.addView(titleView);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu hides before the listener's back callback runs.
                hideMenu();
                if (menuItemListener != null) {
                    menuItemListener.onBackClick(v);
                }
            }
        });
        addToShelfText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent only while starState is 0. It runs on the io scheduler and
                // its result is handled on the main thread, where the label can be changed.
                if (starState == 0) {
                    CustomApi customApi = CustomApiClient.getInstance().getCustomApi();
                    HashMap<String, String> params = new HashMap<>();
                    params.put("novel_id", bookId);
                    customApi.bookShelfStar(params)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<BaseModel>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                }

                                @Override
                                public void onNext(BaseModel model) {
                                    // A code of 0 counts as success: the label shows the added
                                    // state, a toast and a tracking event fire, and
                                    // RefreshBookShelfStatusNotify(1) is posted on EventBus. Any
                                    // other code toasts the server's message.
                                    if (model.code == 0) {
                                        addToShelfText.setTextColor(getResources().getColor(R.color.chapter_name_readed_color));
                                        addToShelfText.setText("已加书架");
                                        ToastUtil.showToast("已经加入书架");
                                        EventTracker.trackAddToShelfClick(getContext(), bookId);
                                        RefreshBookShelfStatusNotify refreshBookShelfStatusNotify = new RefreshBookShelfStatusNotify(1);
                                        EventBus.getDefault().post(refreshBookShelfStatusNotify);
                                    } else {
                                        ToastUtil.showToast(model.msg);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                }
            }
        });
    }


    /**
     * Reads backgroundRes and theme as set by loadThemeResources. The shelf label shows the added
     * state for starState 1 and the not-added state for any other value.
     */
    private void applyTitleBarState() {
        titleRoot.setBackgroundResource(backgroundRes);
        if (theme == 1) {
            backButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_read_back_night));
        } else {
            backButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_read_back));
        }

        if (starState == 1) {
            addToShelfText.setTextColor(getResources().getColor(R.color.chapter_name_readed_color));
            addToShelfText.setText("已加书架");
        } else {
            addToShelfText.setText("加入书架");
            addToShelfText.setTextColor(getResources().getColor(R.color.color_save));
        }
    }

    /**
     * Reads the theme id from ReaderThemes, not from the field, and derives every color from it.
     * backgroundRes starts as the light color and switches to the dark one, with the night style,
     * only for theme 1. A new Resources.Theme is built on each call.
     */
    private void loadThemeResources() {
        theme = ReaderThemes.getTheme();
        textColor = ReaderThemes.fontColor(theme);
        titleTextColor = ReaderThemes.mainTextColor(theme);
        seekBarColor = ReaderThemes.deepBlue();
        panelColor = ReaderThemes.deepBlueTransparent();
        iconColor = ReaderThemes.mainTextGrayColor(theme);
        dividerColor = ReaderThemes.tipColor(theme);
        backgroundRes = R.color.base_bg_white;
        resourceTheme = getResources().newTheme();
        if (theme != 1) {
            resourceTheme.applyStyle(R.style.BookMenuDefault, false);
        } else {
            resourceTheme.applyStyle(R.style.BookMenuNight, false);
            backgroundRes = R.color.base_bg_white_dark;
        }
    }


    /**
     * Update book metadata and apply the current theme.
     *
     * @param bookId         book identifier
     * @param fontSize       font size
     * @param chapterOrder   chapter order number
     * @param chapterName    chapter display name
     * @param chapterId      chapter identifier
     * @param chapterTotal   total number of chapters
     * @param autoShow       whether to auto-show panels
     * @param starState      favorite state (0 = not added, 1 = added)
     */
    public void setBookInfo(String bookId, int fontSize, int chapterOrder, String chapterName, String chapterId, int chapterTotal, boolean autoShow, int starState) {
        // Stores the book fields, then reloads and repaints in the same order as setThemeMode, but
        // without saving a theme.
        theme = ReaderThemes.getTheme();
        this.fontSize = fontSize;
        this.bookId = bookId;
        this.chapterName = chapterName;
        this.chapterId = chapterId;
        this.chapterTotal = chapterTotal;
        this.chapterOrder = chapterOrder;
        this.autoShow = autoShow;
        this.starState = starState;
        loadThemeResources();
        applyTitleBarState();
        applyThemeBackgrounds();
    }


    public String getBookId() {
        return bookId;
    }

    public String getChapterId() {
        return chapterId;
    }

    /**
     * Returns bottomBar's height, which stays 0 until the bar has been laid out.
     */
    public int getFooterHeight() {
        return bottomBar.getHeight();
    }

    public int getTheme() {
        return theme;
    }

    private void noop() {
    }

    /**
     * Unregisters from EventBus and drops the view, animation and listener references. Treat this
     * as the final call, because most other methods read the fields it clears.
     */
    public void release() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        topBar = null;
        bottomBar = null;
        toolRow = null;
        backButton = null;
        prevChapterText = null;
        nextChapterText = null;
        chapterSeekBar = null;
        extraLayout = null;
        catalogItem = null;
        catalogIcon = null;

        resourceTheme = null;
        pushTopInAnim = null;
        pushTopOutAnim = null;
        pushBottomInAnim = null;
        pushBottomOutAnim = null;
        pushLeftInAnim = null;
        pushLeftOutAnim = null;
        menuItemListener = null;
    }
}
