package com.ixlara.corelibrary.widget.placeholder;

import android.content.Context;
import android.view.View;

/**
 * Swaps a placeholder view into the place of the original view inside its parent.
 */
public interface PlaceholderHost {
    /**
     * 重置至原始状态
     */
    void restore();

    /**
     * 当前显示view
     *
     * @return view
     */
    View getCurrentView();

    /**
     * 填充新view
     *
     * @param layoutId 布局id
     * @return 填充出的view
     */
    View inflate2(int layoutId);

    /**
     * 获取view的上下文
     *
     * @return 上下文（activity）
     */
    Context getContext();

    /**
     * 获取view
     *
     * @return view
     */
    View getView();


    /**
     * Puts the given view at the original view's position, replacing whatever is shown there.
     */
    void show(View view);
}
