/*
 * Swaps a target view for placeholder screens, such as a loading layout, a message with an
 * optional icon and button, or any inflated layout, and restores it later. Each show method
 * inflates a fresh view through the PlaceholderHost, fills it in and passes it to show, which puts
 * it where the target view was. restore puts the target back.
 */
package com.ixlara.corelibrary.widget.placeholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class PlaceholderHelper {
    /**
     * The host that does the swapping; with the View constructor it is a ViewReplacer built around
     * that view.
     */
    private PlaceholderHost viewSwitcher;

    public PlaceholderHelper(View view) {
        this(new ViewReplacer(view));
    }

    public PlaceholderHelper(PlaceholderHost viewSwitcher) {
        this.viewSwitcher = viewSwitcher;
    }

    /**
     * Any layout can be used; the click listener, when given, covers the whole inflated view.
     */
    public void showLayout(int layoutId, View.OnClickListener listener) {
        View view = viewSwitcher.inflate2(layoutId);
        if (listener != null) {
            view.setOnClickListener(listener);
        }
        viewSwitcher.show(view);
    }

    /**
     * 显示消息默认的内容布局
     *
     * @param icon        图标资源id，不大于0时隐藏图标
     * @param message     消息文字
     * @param buttonLabel 按钮文字，为空时隐藏按钮
     * @param listener    点击监听
     */
    public void showMessage(int icon, String message, String buttonLabel,
                            View.OnClickListener listener) {
        View view = viewSwitcher.inflate2(com.ixlara.corelibrary.R.layout.message);
        TextView tv_message = (TextView) view.findViewById(com.ixlara.corelibrary.R.id.message_info);
        // An empty or null message leaves the layout's own text in place.
        if (!TextUtils.isEmpty(message)) {
            tv_message.setText(message);
        }


        Button goToBtn = (Button) view.findViewById(com.ixlara.corelibrary.R.id.goto_btn);
        FrameLayout button = (FrameLayout) view
                .findViewById(com.ixlara.corelibrary.R.id.bg_button);
        // Hides the whole bg_button frame, not only the button, when there is no label.
        if (TextUtils.isEmpty(buttonLabel)) {
            button.setVisibility(View.GONE);
        } else {
            button.setVisibility(View.VISIBLE);
            goToBtn.setText(buttonLabel);
        }

        ImageView imageView = (ImageView) view.findViewById(com.ixlara.corelibrary.R.id.message_icon);
        // Icon ids of 0 or below hide the image view, so it takes no space.
        if (icon > 0) {
            imageView.setImageResource(icon);
        } else {
            imageView.setVisibility(View.GONE);
        }
        // With a visible button the listener goes only on the button; otherwise the whole message
        // view takes the clicks.
        if (listener != null) {
            if (button.getVisibility() == View.VISIBLE) {
                goToBtn.setOnClickListener(listener);
            } else {
                view.setOnClickListener(listener);
            }
        }
        viewSwitcher.show(view);
    }

    /**
     * 显示消息默认的内容布局,自定义图标和文字颜色
     *
     * @param icon        图标资源id，不大于0时隐藏图标
     * @param message     消息文字
     * @param textColor   文字颜色，不为0时生效
     * @param buttonLabel 按钮文字，为空时隐藏按钮
     * @param listener    点击监听
     */
    public void showMessageWithColor(int icon, String message, int textColor,
                                     String buttonLabel, View.OnClickListener listener) {
        // Differs from showMessage in three ways: it can recolor the text, it hides only goto_btn
        // and leaves bg_button as laid out, and it always sets the listener on the whole view,
        // even when the button shows.
        View view = viewSwitcher.inflate2(com.ixlara.corelibrary.R.layout.message);
        TextView tv_mesage = (TextView) view.findViewById(com.ixlara.corelibrary.R.id.message_info);
        if (!TextUtils.isEmpty(message)) {
            tv_mesage.setText(message);
        }
        // Any non-zero int counts as a color, including opaque ARGB colors (negative ints);
        // 0 keeps the default color.
        if (textColor != 0) {
            tv_mesage.setTextColor(textColor);
        }

        ImageView imageView = (ImageView) view.findViewById(com.ixlara.corelibrary.R.id.message_icon);
        if (icon > 0) {
            imageView.setImageResource(icon);
        } else {
            imageView.setVisibility(View.GONE);
        }
        Button goToBtn = (Button) view.findViewById(com.ixlara.corelibrary.R.id.goto_btn);
        if (TextUtils.isEmpty(buttonLabel)) {
            goToBtn.setVisibility(View.GONE);
        } else {
            goToBtn.setVisibility(View.VISIBLE);
            goToBtn.setText(buttonLabel);
        }

        if (listener != null) {
            view.setOnClickListener(listener);
        }
        viewSwitcher.show(view);
    }

    /**
     * 显示默认的加载中的内容布局
     */
    public void showLoading(String message) {
        // Inflates a new loading layout on each call; the loading_msg text is replaced only when
        // message is non-empty.
        View view = viewSwitcher.inflate2(com.ixlara.corelibrary.R.layout.loading);
        if (!TextUtils.isEmpty(message)) {
            TextView tv_loading_msg = (TextView) view.findViewById(com.ixlara.corelibrary.R.id.loading_msg);
            tv_loading_msg.setText(message);
        }
        viewSwitcher.show(view);
    }


    /**
     * 恢复原始内容布局
     */
    public void restore() {
        viewSwitcher.restore();
    }

}
