/*
 * Binds two plain views to a dialog before it has any listener and clicks once in that state. It
 * then sets the listener field and clicks both buttons.
 */
package com.huawei.updatesdk.support.click;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The update dialog's buttons call the listener set on the dialog at click time. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogButtonsTest {

    @Test
    public void buttonsReachTheListenerSetLater() {
        ButtonDialog dialog = new ButtonDialog();
        View positive = new View(RuntimeEnvironment.getApplication());
        View negative = new View(RuntimeEnvironment.getApplication());
        new DialogButtonBinder(dialog).bind(positive, negative);
        // A click while buttonListener is still unset must not throw. It happens before the
        // StringBuilder exists, so nothing can record it.
        positive.performClick();

        StringBuilder calls = new StringBuilder();
        dialog.buttonListener = new DialogButtonListener() {
            @Override
            public void onPositiveClick() {
                calls.append("+");
            }

            @Override
            public void onNegativeClick() {
                calls.append("-");
            }
        };
        positive.performClick();
        negative.performClick();
        // One + followed by one - shows that each view is wired to its own callback, in click
        // order.
        assertEquals("+-", calls.toString());
    }
}
