/*
 * Shows a fixed-size two-button prompt and reports the user's choice through AddBookShelfListener.
 * getInstance keeps one dialog in a static field, and callers attach a listener to it. The
 * BaseDialog lifecycle drives create, onCancelled and onDismissed. Dismissal calls release, which
 * drops both the listener and the cached instance, so the next getInstance builds a new dialog.
 */
package com.brarelix.novel.widget.dialog;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.brarelix.novel.R;
import com.brarelix.novel.base.dialog.BaseDialog;
import com.ixlara.corelibrary.utils.CommonUtils;

public class AddBookShelfDialog extends BaseDialog {
    private Context context;
    private Button negativeButton;
    private Button positiveButton;
    private AddBookShelfListener listener;
    /**
     * Shared cache read and written by getInstance, d and release. While it is non-null, every
     * getInstance call returns the same dialog, which keeps the context it was first built with.
     */
    private static AddBookShelfDialog instance;

    private AddBookShelfDialog(@NonNull Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    public void onCancelled() {
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    public void onDismissed() {
        release();
    }

    @Override
    public void create() {
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_add_book_shelf, null);
        negativeButton = rootView.findViewById(R.id.btn_common_negative);
        positiveButton = rootView.findViewById(R.id.btn_common_positive);

        // The negative button is optional in the layout; without it, only cancellation reaches
        // onCancel.
        if (negativeButton != null) {
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            });
        }

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });

        setContentView(rootView);

        WindowManager.LayoutParams attributes = getWindow().getAttributes();

        attributes.width = CommonUtils.dpToPxFromApp(context, 275);
        attributes.height = CommonUtils.dpToPxFromApp(context, 200);
        getWindow().setAttributes(attributes);
    }


    /**
     * Clears only the cached instance; unlike release, it leaves the listener set and calls no
     * super method.
     */
    public void d() {
        instance = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public static AddBookShelfDialog getInstance(Context context) {
        // The context argument is used only when a new dialog is built; a later call with a
        // different context still gets the cached dialog.
        if (instance == null) {
            synchronized (AddBookShelfDialog.class) {
                if (instance == null) {
                    instance = new AddBookShelfDialog(context, R.style.baseDialog);
                }
            }
        }

        return instance;
    }

    public void setListener(AddBookShelfListener listener) {
        this.listener = listener;
    }

    @Override
    public void release() {
        super.release();
        this.listener = null;
        instance = null;
    }

    public interface AddBookShelfListener {
        void onConfirm();

        void onCancel();
    }
}
