/*
 * Wraps a content view that sits in a FrameLayout, swaps it for a message view and a loading view,
 * and then restores it. After each step it checks that the parent still has exactly one child. The
 * message view's text, icon, button and click handling are read through the library's view ids.
 */
package com.ixlara.corelibrary.widget.placeholder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.ixlara.corelibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaceholderHelperTest {

    @Test
    public void failedMessageWithRetryThenLoadingThenContentAgain() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout parent = new FrameLayout(context);
        View content = new View(context);
        parent.addView(content);
        PlaceholderHelper helper = new PlaceholderHelper(content);

        // A one-element array lets the anonymous listener change the count.
        final int[] retries = {0};
        helper.showMessage(0, "load failed", "retry", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retries[0]++;
            }
        });
        View message = parent.getChildAt(0);
        assertEquals(1, parent.getChildCount());
        assertEquals("load failed", ((TextView) message.findViewById(R.id.message_info)).getText().toString());
        // An icon argument of 0 leaves message_icon GONE.
        assertEquals(View.GONE, message.findViewById(R.id.message_icon).getVisibility());
        Button retry = message.findViewById(R.id.goto_btn);
        assertEquals("retry", retry.getText().toString());
        // performClick returns true because a listener is attached, and that listener counts one
        // retry.
        assertTrue(retry.performClick());
        assertEquals(1, retries[0]);

        helper.showLoading("loading chapter");
        View loading = parent.getChildAt(0);
        assertEquals("loading chapter", ((TextView) loading.findViewById(R.id.loading_msg)).getText().toString());

        // restore puts back the very same content instance and drops the loading view, keeping the
        // child count at one.
        helper.restore();
        assertSame(content, parent.getChildAt(0));
        assertEquals(1, parent.getChildCount());
    }

    @Test
    public void messageWithoutButtonTakesTheClickOnItsWholeView() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout parent = new FrameLayout(context);
        parent.addView(new View(context));
        PlaceholderHelper helper = new PlaceholderHelper(parent.getChildAt(0));

        final int[] clicks = {0};
        // A null button label hides bg_button, and the listener is then set on the message view as
        // a whole.
        helper.showMessage(0, "nothing here", null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks[0]++;
            }
        });
        View message = parent.getChildAt(0);
        assertEquals(View.GONE, message.findViewById(R.id.bg_button).getVisibility());
        message.performClick();
        assertEquals(1, clicks[0]);
    }
}
