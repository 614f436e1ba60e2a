/*
 * Swaps a view in its parent for another view at the same child index and with the same layout
 * params, and swaps it back on restore. The parent, index and params are captured on the first
 * show, so by then the original view must be attached to a parent or sit under a window's content
 * root.
 */
package com.ixlara.corelibrary.widget.placeholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewReplacer implements PlaceholderHost {

    private View originalView;
    private View currentView;

    private ViewGroup parentGroup;
    private int childIndex;

    private ViewGroup.LayoutParams layoutParams;

    public ViewReplacer(View view) {
        originalView = view;
    }

    @Override
    public void show(View view) {
        if (parentGroup == null) {
            capture();
        }

        // When no parent is found, show does nothing, and capture is tried again on the next call.
        if (parentGroup == null) {
            return;
        }

        currentView = view;

        // Showing the view already at that index does nothing, so repeated restore calls do not
        // add the original again.
        if (parentGroup.getChildAt(childIndex) != view) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            parentGroup.removeViewAt(childIndex);
            //添加View
            parentGroup.addView(view, childIndex, layoutParams);
        }
    }

    @Override
    public View inflate2(int layoutId) {
        // Inflating with a null root drops the layout's own root params; show applies the original
        // view's params instead.
        View inflate = LayoutInflater.from(originalView.getContext()).inflate(layoutId, null);
        return inflate;
    }

    private void capture() {
        layoutParams = originalView.getLayoutParams();
        if (originalView.getParent() != null) {
            parentGroup = (ViewGroup) originalView.getParent();
        } else {
            parentGroup = (ViewGroup) originalView.getRootView().findViewById(
                    android.R.id.content);
        }

        if (parentGroup == null) {
            return;
        }
        //遍历parentGroup 找到 子View的下标
        final int childSize = parentGroup.getChildCount();
        // If the original view is not found among the children, childIndex keeps its default of 0.
        for (int i = 0; i < childSize; i++) {
            if (originalView == parentGroup.getChildAt(i)) {
                childIndex = i;
                break;
            }
        }

        currentView = originalView;
    }

    @Override
    public void restore() {
        show(originalView);
    }

    @Override
    public View getCurrentView() {
        return currentView;
    }

    @Override
    public Context getContext() {
        return originalView.getContext();
    }

    @Override
    public View getView() {
        return originalView;
    }
}
