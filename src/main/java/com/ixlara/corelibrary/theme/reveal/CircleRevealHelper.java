package com.ixlara.corelibrary.theme.reveal;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Region;
import android.view.View;

/**
 * <功能描述> 实现圆形裁剪的工具类
 */

public class CircleRevealHelper {

    /**
     * 裁剪的路径
     */
    private Path clipPath = new Path();

    /**
     * 当前需要揭露的这个View
     */
    private View view;

    /**
     * 揭露的半径
     */
    private float radius;

    /**
     * 负责揭露的View
     */
    private CircleRevealable revealTarget;

    private ValueAnimator animator;

    /**
     * 揭露的中心位置
     */
    private int centerX, centerY;

    /**
     * The view must also implement CircleRevealable, because draw() hands its painting back to its
     * drawContent(); any other view fails here.
     */
    public CircleRevealHelper(View view) {
        this.view = view ;
        if (view instanceof CircleRevealable) {
            this.revealTarget = (CircleRevealable) view ;
        } else {
            throw new RuntimeException("the View must implements CircleRevealEnable ") ;
        }
    }

    /**
     * Outside a running animation the target paints unclipped; during one, only the circle of the
     * current radius around centerX/centerY is painted.
     */
    public void draw(Canvas canvas){
        if (animator == null || !animator.isRunning()){
            // 1.没有动画.那么就正常绘制
            this.revealTarget.drawContent(canvas);
        } else {
            // 有动画. 需要对画布进行裁切，然后再我们抽出的draw方法里面绘制内容
            canvas.save();
            canvas.translate(0, 0);

            // The path is rebuilt on every frame because the radius changes while the animator
            // runs.
            clipPath.reset();
            // 重新生成 实时路径
            clipPath.addCircle(centerX , centerY, radius, Path.Direction.CCW);
            canvas.clipPath(clipPath);

            // 在裁出来的区域内进行绘制
            this.revealTarget.drawContent(canvas);

            // Restores the canvas saved above, so the clip does not affect anything drawn after
            // this view.
            canvas.restore();
        }
    }
}
