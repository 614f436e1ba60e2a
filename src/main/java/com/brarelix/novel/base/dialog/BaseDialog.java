package com.brarelix.novel.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Base of the app's dialogs: the subclass builds rootView in create(), hears cancel and dismiss
 * through onCancelled/onDismissed, and lets go of what it holds in release(). close() dismisses
 * and releases.
 */
public abstract class BaseDialog extends Dialog {

    protected View rootView;

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        // These take the dialog's single cancel and dismiss listener slots. A subclass that sets
        // its own listener replaces them, and onCancelled or onDismissed then stops firing.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onCancelled();
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onDismissed();
            }
        });
    }

    public abstract void onCancelled();

    public abstract void onDismissed();

    /**
     * Dismisses the dialog when it shows, then releases it.
     */
    public void close() {
        if (isShowing()) {
            dismiss();
        }
        // Runs whether or not the dialog was showing. Subclasses override release to drop their
        // own references and call super.
        release();
    }

    public void release() {
        rootView = null;
    }
}
