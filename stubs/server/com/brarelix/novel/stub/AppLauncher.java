/*
 * Runs the app on Robolectric and plays the phone's part. It resolves the MAIN/LAUNCHER activity,
 * grants install-time permissions and opens that activity. Then it repeatedly advances the main
 * looper's clock in 250 ms steps. On each step it starts the activities the app asked for, answers
 * permission requests and prints and saves any screen that changed.
 */
package com.brarelix.novel.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * The start command's launcher (README): Robolectric is the app's host, and this does the phone's
 * part and no more. It starts the API stand-in and points the app at it, fires the manifest's
 * MAIN/LAUNCHER intent, runs the main looper with the clock moving (past the splash countdown),
 * starts the activities the app asks for, answers the app's permission requests as a user who
 * allows them, and prints each screen that shows: the activity, its visible fragments, the texts on
 * screen, dialogs and toasts, saving a PNG of each screen in "launch" in the build directory.
 * <p>
 * Not part of the normal test run (its name matches no test pattern); run it with
 * {@code mvn -B test -Dtest=AppLauncher} (optional {@code -Dlaunch.seconds=20}).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    /** The platform's runtime (dangerous) permissions that this app's manifest asks for. */
    private static final List<String> RUNTIME_PERMISSIONS = java.util.Arrays.asList(
            "android.permission.READ_PHONE_STATE", "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.POST_NOTIFICATIONS",
            "android.permission.CAMERA", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final File outDir = outDir();
    private String lastScreen = "";
    private int screens, toastsSeen;

    /** Before the application is created, so ApiUrls reads the stand-in's address. */
    @BeforeClass
    public static void startApiStandIn() {
        ApiStandIn standIn = ApiStandIn.shared();
        System.out.println("API stand-in at " + standIn.url() + " (" + ApiStandIn.HOST_PROPERTY + ")");
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        if (found.isEmpty()) {
            throw new AssertionError("the manifest names no MAIN/LAUNCHER activity");
        }
        launch.setComponent(new ComponentName(app.getPackageName(), found.get(0).activityInfo.name));
        grantInstallPermissions(app);
        outDir.mkdirs();
        open(launch);
        show();

        long seconds = Long.getLong("launch.seconds", 12);
        for (long ms = 0; ms < seconds * 1000; ms += 250) {
            // The app's clock moves 250 ms per step while only about 40 ms of real time pass, so
            // its timers fire faster than they would on a phone.
            Thread.sleep(40); // lets the network threads answer
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            show();
            playSystem(app);
        }
        show();
        System.out.println("== done: " + screens + " screens, PNGs in " + outDir.getAbsolutePath());
    }

    /** -Dlaunch.dir, else "launch" in the build directory (beside test-classes). */
    private static File outDir() {
        String dir = System.getProperty("launch.dir");
        if (dir != null) return new File(dir);
        try {
            File seed = new File(AppLauncher.class.getClassLoader().getResource("standin/app.json").toURI());
            return new File(seed.getParentFile().getParentFile().getParentFile(), "launch");
        } catch (Exception e) {
            return new File("target/launch");
        }
    }

    /** As a phone does at install: the manifest's permissions that are not runtime (dangerous) ones. */
    private static void grantInstallPermissions(Application app) throws PackageManager.NameNotFoundException {
        PackageManager pm = app.getPackageManager();
        String[] requested = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        List<String> granted = new ArrayList<>();
        for (String name : requested == null ? new String[0] : requested) {
            try {
                if (pm.getPermissionInfo(name, 0).getProtection() == PermissionInfo.PROTECTION_DANGEROUS) continue;
            } catch (PackageManager.NameNotFoundException e) {
                // the platform's own runtime permissions are not declared on Robolectric's device
                if (RUNTIME_PERMISSIONS.contains(name)) continue;
            }
            // Every requested permission that is not dangerous is granted here, signature-level
            // ones included, whereas a real device grants those only to apps signed with the
            // declaring certificate.
            granted.add(name);
        }
        shadowOf(app).grantPermissions(granted.toArray(new String[0]));
        System.out.println("-- installed with " + granted);
    }

    /** Starts what the app asked for, answers permission requests, drops finished activities. */
    private void playSystem(Application app) {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (REQUEST_PERMISSIONS.equals(next.getAction())) {
                String[] names = next.getStringArrayExtra(NAMES);
                int[] results = new int[names.length];
                // Every requested permission comes back as PERMISSION_GRANTED without any prompt,
                // so the app never sees a denial, unlike a real device where the user may refuse
                // any of them.
                java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                shadowOf(app).grantPermissions(names);
                System.out.println("-- user allows " + String.join(", ", names));
                shadowOf(top()).receiveResult(next, Activity.RESULT_OK,
                        new Intent().putExtra(NAMES, names).putExtra(RESULTS, results));
            } else if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                open(next);
            } else {
                // Intents aimed at other packages are only printed; a phone would hand them to
                // another app.
                System.out.println("-- intent for another app: " + next);
            }
        }
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            ActivityController<? extends Activity> done = stack.pop();
            System.out.println("-- finished " + done.get().getClass().getSimpleName());
            done.pause().stop().destroy();
            if (!stack.isEmpty()) stack.peek().restart().start().resume();
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!stack.isEmpty() && !stack.peek().get().isFinishing()) stack.peek().pause().stop();
            System.out.println("-- start " + type.getSimpleName() + " " + intent.getExtras());
            stack.push(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new AssertionError("no activity class " + intent.getComponent().getClassName(), e);
        }
    }

    private Activity top() {
        return stack.peek().get();
    }

    /** Prints the screen when it changed since the last print, and saves its picture. */
    private void show() {
        StringBuilder s = new StringBuilder();
        if (stack.isEmpty()) {
            s.append("== no activity left (the app closed)\n");
        } else {
            Activity activity = top();
            s.append("== ").append(activity.getClass().getName()).append('\n');
            if (activity instanceof FragmentActivity) {
                fragments(((FragmentActivity) activity).getSupportFragmentManager().getFragments(), "   fragment ", s);
            }
            texts(activity.getWindow().getDecorView(), s, "   text: ");
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && dialog.getWindow() != null) {
                    s.append("   dialog ").append(dialog.getClass().getName()).append('\n');
                    texts(dialog.getWindow().getDecorView(), s, "     text: ");
                }
            }
        }
        int toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size();
        if (toasts > toastsSeen) {
            toastsSeen = toasts;
            System.out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
        }
        String screen = s.toString();
        if (screen.equals(lastScreen)) return;
        lastScreen = screen;
        System.out.print(screen);
        if (!stack.isEmpty()) save(top());
    }

    private static void fragments(List<Fragment> list, String indent, StringBuilder s) {
        for (Fragment f : list) {
            if (!f.isVisible()) continue;
            s.append(indent).append(f.getClass().getName()).append('\n');
            fragments(f.getChildFragmentManager().getFragments(), "  " + indent, s);
        }
    }

    private static void texts(View view, StringBuilder s, String prefix) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                s.append(prefix).append(text.toString().replace('\n', ' ')).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), s, prefix);
        }
    }

    private void save(Activity activity) {
        View root = activity.getWindow().getDecorView();
        File file = new File(outDir, String.format("%02d-%s.png", ++screens, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (root.getWidth() == 0 || root.getHeight() == 0) {
                int w = activity.getResources().getDisplayMetrics().widthPixels;
                int h = activity.getResources().getDisplayMetrics().heightPixels;
                root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, w, h);
            }
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            System.out.println("   picture: " + file);
        } catch (Exception | LinkageError e) {
            System.out.println("   (no picture: " + e + ")");
        }
    }
}
