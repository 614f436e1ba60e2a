package com.brarelix.novel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Empty-state placeholder: a message set in the free space with the given top:bottom weights.
 */
public class NoContentView extends LinearLayout {

    private final View topSpace;
    private final TextView messageText;
    private final View bottomSpace;

    public NoContentView(Context context) {
        this(context, null);
    }

    public NoContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        topSpace = new View(context);
        messageText = new TextView(context);
        messageText.setGravity(Gravity.CENTER);
        bottomSpace = new View(context);
        // Zero height with weight 1 makes the two spaces share the leftover height, while the
        // message keeps its own height.
        addView(topSpace, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(messageText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(bottomSpace, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    /**
     * Shows the message; topWeight:bottomWeight share the free space above and below it, so 1, 2
     * puts it in the upper third.
     */
    public void showEmpty(String message, int topWeight, int bottomWeight) {
        messageText.setText(message);
        ((LayoutParams) topSpace.getLayoutParams()).weight = topWeight;
        ((LayoutParams) bottomSpace.getLayoutParams()).weight = bottomWeight;
        // Changing weight on existing params does not lay the view out again, so it is requested
        // here. Weights 0 and 0 collapse both spaces and put the message at the top.
        requestLayout();
    }
}
