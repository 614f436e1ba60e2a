/*
 * Turns a runtime permission request into an RxJava Observable that emits one boolean and then
 * completes. request drops the permissions already granted. It answers true at once when none
 * remain or the platform is below API 23. Otherwise a headless RequestFragment, found by tag or
 * newly added to the activity, asks the system and receives the result. The fragment holds the
 * pending PublishSubject, so only observers subscribed before the result arrives receive it.
 */
package lib.rx.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Asks the system for runtime permissions and emits one boolean: true when all are granted.
 * The answer comes back to a headless fragment added to the activity.
 */
public class PermissionRequester {
    private static final String TAG = "PermissionRequester";

    private final Activity activity;

    public PermissionRequester(Activity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(final String... permissions) {
        // Below API 23, permissions are granted at install time and checkSelfPermission is not
        // available.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return Observable.just(true);
        }
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // Example: asking for camera and storage while camera is already granted requests
            // storage alone.
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return Observable.just(true);
        }
        return getFragment().request(missing.toArray(new String[0]));
    }

    private RequestFragment getFragment() {
        FragmentManager fragmentManager = activity.getFragmentManager();
        // Reusing the tagged fragment keeps one fragment per activity across calls.
        RequestFragment fragment = (RequestFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            fragmentManager.beginTransaction().add(fragment, TAG).commit();
            // executePendingTransactions attaches the fragment right away, because
            // requestPermissions needs a fragment attached to its activity.
            fragmentManager.executePendingTransactions();
        }
        return fragment;
    }

    public static class RequestFragment extends Fragment {
        private static final int REQUEST_CODE = 42;

        private PublishSubject<Boolean> subject;

        Observable<Boolean> request(String[] permissions) {
            subject = PublishSubject.create();
            requestPermissions(permissions, REQUEST_CODE);
            return subject;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // A result with another request code, or one that arrives with no pending subject, is
            // ignored.
            if (requestCode != REQUEST_CODE || subject == null) {
                return;
            }
            // An empty result means the request was cancelled.
            boolean granted = grantResults.length > 0;
            // A single denial makes the whole answer false.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            // subject is cleared before emitting, so a later result without a new request is
            // ignored.
            PublishSubject<Boolean> current = subject;
            subject = null;
            current.onNext(granted);
            current.onComplete();
        }
    }
}
