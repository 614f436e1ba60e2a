package com.brarelix.novel.base.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.brarelix.novel.R;
import com.brarelix.novel.util.ActivityStack;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

/**
 * What the activity bases share: the activity stack entry, status-bar colouring, the loading
 * indicator, the no-network notice and the EventBus registration of screens and fragments that
 * have @Subscribe methods.
 */
final class ScreenDelegate {
    private final Activity activity;
    /**
     * Made on the first showLoading and reused after that, one per activity.
     */
    private Dialog loadingDialog;

    /**
     * Made in the activity's onCreate: puts it on the activity stack.
     */
    ScreenDelegate(Activity activity) {
        this.activity = activity;
        ActivityStack.getInstance().addActivity(activity);
    }

    /**
     * Called from the activity's onDestroy: ends the loading state and takes it off the stack.
     */
    void destroy() {
        // Dismissing here keeps a still-showing dialog from outliving its activity's window.
        hideLoading();
        ActivityStack.getInstance().finishActivity(activity);
    }

    /**
     * lightBar true gives dark status-bar icons, for light bar colours.
     */
    void applyStatusBarColor(int colorRes, boolean lightBar) {
        Window window = activity.getWindow();
        // Without this flag the window does not draw the status-bar background, and the colour
        // below has no visible effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
        View decorView = window.getDecorView();
        // Starts from the current flags, so only the light-status-bar bit changes and the other
        // system-UI flags stay.
        int flags = decorView.getSystemUiVisibility();
        if (lightBar) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }

    void showLoading() {
        // Showing a dialog on a finishing activity can fail on its window token, so the call is
        // skipped.
        if (activity.isFinishing()) return;
        if (loadingDialog == null) {
            loadingDialog = new Dialog(activity);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The content is only a spinner. No title and a transparent window background leave
            // just the spinner visible.
            loadingDialog.setContentView(new ProgressBar(activity));
            loadingDialog.setCanceledOnTouchOutside(false);
            if (loadingDialog.getWindow() != null) {
                loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        // Repeated showLoading calls share one dialog, so a single hideLoading dismisses it
        // however often it was shown.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    static void showNoNetwork(Context context) {
        // The application context lets the toast outlive the screen.
        Toast.makeText(context.getApplicationContext(), R.string.net_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Registers a screen with EventBus once if its class hierarchy (below the framework's) has @Subscribe methods.
     */
    static void subscribe(Object screen) {
        // Stops at the first class whose name starts with "android", so framework and androidx
        // classes are not scanned. getDeclaredMethods also finds private @Subscribe methods.
        for (Class<?> c = screen.getClass(); c != null && !c.getName().startsWith("android"); c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.isAnnotationPresent(Subscribe.class)) {
                    // EventBus throws on a second registration, hence the check. One @Subscribe
                    // method is enough, so the scan stops there.
                    if (!EventBus.getDefault().isRegistered(screen)) EventBus.getDefault().register(screen);
                    return;
                }
            }
        }
    }

    static void unsubscribe(Object screen) {
        if (EventBus.getDefault().isRegistered(screen)) EventBus.getDefault().unregister(screen);
    }
}
