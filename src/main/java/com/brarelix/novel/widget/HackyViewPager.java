/*
 * A ViewPager that handles an IllegalArgumentException or ArrayIndexOutOfBoundsException thrown
 * during ViewPager's own intercept step by returning false, which does not intercept and leaves
 * the touch to the children.
 */
package com.brarelix.novel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class HackyViewPager extends ViewPager
{

    public HackyViewPager(Context context)
    {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * 拦截触摸事件时吞掉父类抛出的异常
     */

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev){
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }catch(ArrayIndexOutOfBoundsException e){
            return false;
        }
    }

}
