/*
 * Cached single-button prompt that reports a login request through NeedLoginListener.onConfirm.
 * getInstance keeps one dialog in a static field. Cancellation, dismissal, d and release each
 * clear that field, so a later getInstance builds a new dialog. Cancel and release also dismiss
 * and drop the listener, while a plain dismissal leaves the listener in place.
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

public class NeedLoginDialog extends BaseDialog {
    private Context context;
    private Button loginButton;
    private NeedLoginListener listener;
    private static NeedLoginDialog instance;

    private NeedLoginDialog(@NonNull Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    public void onCancelled() {
        // Dismisses first, then drops the listener and the cache, so after a cancel no callback
        // reaches the old listener.
        dismiss();
        this.listener = null;
        instance = null;
    }

    @Override
    public void onDismissed() {
        // Only the cache is cleared here; the listener stays on this object until a cancel or
        // release.
        instance = null;
    }

    @Override
    public void create() {
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_need_login, null);
        loginButton = rootView.findViewById(R.id.btn_common_positive);

        loginButton.setOnClickListener(new View.OnClickListener() {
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
        attributes.height = CommonUtils.dpToPxFromApp(context, 389);
        getWindow().setAttributes(attributes);
    }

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

    public static NeedLoginDialog getInstance(Context context) {
        // The context is read only when the instance is built; later calls get the cached dialog
        // regardless of the context they pass.
        if (instance == null) {
            synchronized (NeedLoginDialog.class) {
                if (instance == null) {
                    instance = new NeedLoginDialog(context, R.style.baseDialog);
                }
            }
        }

        return instance;
    }

    public void setListener(NeedLoginListener listener) {
        this.listener = listener;
    }

    @Override
    public void release() {
        super.release();
        // release also dismisses, so calling it closes a showing dialog as well as clearing its
        // state.
        dismiss();
        this.listener = null;
        instance = null;
    }

    public interface NeedLoginListener {
        void onConfirm();
    }
}
