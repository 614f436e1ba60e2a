/*
 * Checks PermissionRequester under Robolectric. In the first test every requested permission is
 * already granted, and the Observable emits true and completes. In the second test one permission
 * is denied. Nothing is emitted until the faked activity result arrives, and then the Observable
 * emits false and completes. Permissions are preset through the shadow Application, and the system
 * request is caught by the shadow activity as an intent started for a result.
 */
package lib.rx.permissions;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import io.reactivex.observers.TestObserver;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequesterTest {
    /**
     * These are the intent extra keys the platform permission request uses for the requested names
     * and for their grant results. The second test reads the names from the caught request and
     * sends both keys back in its faked result.
     */
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    @Test
    public void answersTrueWhenAllAreGranted() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both permissions are granted beforehand. The observer is checked straight after
        // subscribing, so true must come out synchronously.
        shadowOf((Application) activity.getApplicationContext()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        TestObserver<Boolean> observer = new PermissionRequester(activity)
                .request(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE).test();

        observer.assertValues(true).assertComplete();
    }

    @Test
    public void answersFalseWhenOneIsDenied() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf((Application) activity.getApplicationContext()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // READ_PHONE_STATE stays granted, so only WRITE_EXTERNAL_STORAGE is missing, and the
        // asked-for array should hold just that one entry.
        shadowOf((Application) activity.getApplicationContext()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        TestObserver<Boolean> observer = new PermissionRequester(activity)
                .request(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE).test();
        // While the request is pending nothing is emitted, because the answer has to wait for the
        // activity result.
        observer.assertNoValues();

        // The system is asked for the missing permission only; the user refuses it.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                asked.intent.getStringArrayExtra(NAMES));
        // receiveResult looks up the request code recorded for this intent and passes the result
        // to the activity with that code. A refusal arrives as RESULT_OK with a DENIED code in the
        // results array.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra(NAMES, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .putExtra(RESULTS, new int[]{PackageManager.PERMISSION_DENIED}));

        // A single denial gives false, even though the other permission was granted.
        observer.assertValues(false).assertComplete();
    }
}
