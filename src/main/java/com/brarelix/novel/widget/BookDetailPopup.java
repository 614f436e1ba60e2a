/*
 * Shows one novel's details in a popup over a dimmed activity, and lets the user remove that novel
 * from the shelf. The constructor inflates the layout and sets up window behaviour and the dim
 * effect. It then fetches the details on an IO thread and fills the views on the main thread. The
 * delete row sends a shelf-removal request; on success it posts a shelf refresh event, shows a
 * toast and dismisses. Every dismissal runs the dismiss listener, which clears the dim overlay
 * from the activity root.
 */
package com.brarelix.novel.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brarelix.novel.R;
import com.brarelix.novel.base.view.ToastUtil;
import com.brarelix.novel.model.eventbus.book.RefreshBookShelfListNotify;
import com.brarelix.novel.module.bookcontent.model.BookDetailModel;
import com.brarelix.novel.module.bookcontent.model.DelBookShelf;
import com.brarelix.novel.presenter.CustomApi;
import com.brarelix.novel.presenter.CustomApiClient;
import com.ixlara.corelibrary.image.ImageLoader;
import com.ixlara.corelibrary.utils.CommonUtils;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Locale;

public class BookDetailPopup extends PopupWindow {

    /**
     * Inflated layout, kept so the touch listener can look up pop_layout again on each event.
     */
    private View contentView;
    /**
     * Host activity that supplies the root view for the dim overlay, the image-loading context and
     * the string resources.
     */
    private Activity activity;
    private String novelId;

    public BookDetailPopup(final Context context, final String novelId) {
        super(context);
        // The cast needs an Activity context; any other Context throws ClassCastException here,
        // before anything is set up.
        activity = (Activity) context;
        this.novelId = novelId;
        LayoutInflater linflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // If no inflater is returned, the popup stays empty: no layout, listeners or network
        // requests are set up.
        if (linflater != null) {
            contentView = linflater.inflate(R.layout.dialog_novel_detail, null);

            // 设置PopupWindow的View
            this.setContentView(contentView);

            // 设置PopupWindow弹窗宽与高
            this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            // 设置PopupWindow可获取焦点
            this.setFocusable(true);

            // 设置PopupWindow弹窗动画
            this.setAnimationStyle(R.style.popwindow_anim_style);
            // 设置PopupWindow可点击以外的区域
            this.setOutsideTouchable(true);
            // 设置PopupWindow可触摸
            this.setTouchable(true);
            // The dim drawable goes on the activity's root view, not on the popup, so it covers
            // the whole window behind the popup.
            final ViewGroup rootView = (ViewGroup) this.activity.getWindow().getDecorView()
                    .getRootView();

            final Drawable drawable = new ColorDrawable(Color.BLACK);
            // Bounds come from the root view's size at construction time; alpha 127 out of 255
            // makes the black about half transparent.
            drawable.setBounds(0, 0, rootView.getWidth(), rootView.getHeight());
            drawable.setAlpha(127);
            // View overlays exist from API 18 on; older versions instead give the popup window
            // itself a translucent black background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                rootView.getOverlay().add(drawable);
            } else {
                this.setBackgroundDrawable(new ColorDrawable(Color.argb(0x80, 0x00, 0x00, 0x00)));
            }

            // Every touch on the content view is consumed; lifting a finger above the top of
            // pop_layout dismisses. For example, with top 300, a release at y 120 dismisses and a
            // release at y 450 does not.
            contentView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (contentView.findViewById(R.id.pop_layout) != null) {
                        int top = contentView.findViewById(R.id.pop_layout).getTop();
                        int y = (int) event.getY();
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (y < top) {
                                dismiss();
                            }
                        }
                    }
                    return true;
                }
            });
            // ACTION_OUTSIDE reaches this interceptor because outside touches are enabled;
            // returning false for other events lets normal dispatch reach the content view's
            // listener.
            setTouchInterceptor(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        dismiss();
                        return true;
                    }
                    return false;
                }
            });
            // 窗口消失的时候把阴影消除
            this.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    // 取消阴影
                    clearOverlay((ViewGroup) activity.getWindow().getDecorView().getRootView());
                }
            });

            ImageView coverView = (ImageView) contentView.findViewById(R.id.iv_book);
            TextView titleView = (TextView) contentView.findViewById(R.id.tv_book_name);
            TextView tagView = (TextView) contentView.findViewById(R.id.tv_novel_tag);
            TextView wordView = (TextView) contentView.findViewById(R.id.tv_novel_word);
            TextView authorView = (TextView) contentView.findViewById(R.id.tv_book_author);
            LinearLayout deleteLayout = (LinearLayout) contentView.findViewById(R.id.ll_delete);
            TextView collectView = (TextView) contentView.findViewById(R.id.tv_collect_novel_num);
            TextView hotView = (TextView) contentView.findViewById(R.id.tv_novel_hot_num);
            TextView scoreView = (TextView) contentView.findViewById(R.id.tv_novel_score);
            TextView descView = (TextView) contentView.findViewById(R.id.tv_novel_desc);

            // The detail request carries the id and a fixed click_source tag; it runs on the IO
            // scheduler and delivers on the main thread, so onNext can set views directly.
            CustomApi customApi = CustomApiClient.getInstance().getCustomApi();
            HashMap<String, String> params = new HashMap<>();
            params.put("novel_id", novelId);
            params.put("click_source", "index_recmd_book_shelf_remd_novel");
            customApi.getNovelDetail(params).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BookDetailModel>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(BookDetailModel value) {
                            // Passes 5dp, converted to pixels, to the loader's bitmap transform
                            // for the cover.
                            ImageLoader.loadWithTransformBitmap(activity, value.data.novel.cover,
                                    coverView, CommonUtils.dpToPxGlobal(5.0F));
                            titleView.setText(value.data.novel.title);
                            // A null or empty tag hides the tag view instead of showing a blank
                            // label.
                            if (!TextUtils.isEmpty(value.data.novel.tag_name)) {
                                tagView.setText(value.data.novel.tag_name);
                            } else {
                                tagView.setVisibility(View.GONE);
                            }
                            String length = value.data.novel.length;
                            // Word count is shown in units of ten thousand, first rounded to one
                            // decimal and then rounded up. For example, "123456" gives 12.3456,
                            // then "12.3", then 13. But "120400" gives 12.04, then "12.0", then
                            // 12, so the one-decimal step can stop the ceiling from adding one.
                            String yuan1 = String.format(Locale.US, "%.1f", Float.parseFloat(length) / 10000);
                            // The string is formatted with Locale.US, so parseDouble always sees a
                            // dot as the decimal separator.
                            int yuan = (int) Math.ceil(Double.parseDouble(yuan1));
                            wordView.setText(yuan + "万字");
                            authorView.setText(value.data.novel.author_name);
                            // Star, hot and score values are shown exactly as the strings
                            // received, with no formatting.
                            collectView.setText(value.data.novel.star_num);
                            hotView.setText(value.data.novel.hot_num);
                            scoreView.setText(value.data.novel.score);
                            descView.setText(value.data.novel.desc);
                        }

                        // A failed detail request leaves the layout's default content in place.
                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });

            // The listener captures the constructor's novelId parameter, so it deletes the same
            // novel whose details were requested.
            deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomApi customApi = CustomApiClient.getInstance().getCustomApi();
                    HashMap<String, String> params = new HashMap<>();
                    params.put("novel_id", novelId);
                    customApi.delBookShelf(params).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<DelBookShelf>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(DelBookShelf value) {
                                    // The event lets shelf list subscribers reload; the dismiss()
                                    // that follows also fires the dismiss listener, which removes
                                    // the dim overlay.
                                    EventBus.getDefault().post(new RefreshBookShelfListNotify());
                                    ToastUtil.showToast(activity.getResources().getString(R.string.delete_success));
                                    dismiss();
                                }

                                // On failure the popup stays open and no refresh event is posted.
                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                }
            });
        }
    }

    /**
     * Acts only on API 18 and up, where the constructor added the dim drawable; clear() empties
     * the whole root overlay, so any other drawables in it are removed as well.
     */
    private void clearOverlay(ViewGroup rootView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            rootView.getOverlay().clear();
        }
    }
}
