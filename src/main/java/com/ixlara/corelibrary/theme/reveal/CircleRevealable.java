package com.ixlara.corelibrary.theme.reveal;

import android.graphics.Canvas;

/**
 * <功能描述> 可以揭露的View . 这个接口是配合 CircleRevealHelper 必须使用的一个接口
 */

public interface CircleRevealable {

    /**
     * 绘制事件必须抛出给外层，让外层能进行裁剪
     * The view paints its own content here (its super.draw), apart from its draw(), which goes
     * through the helper.
     */
    void drawContent(Canvas canvas);

}
