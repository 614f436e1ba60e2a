/*
 * Builds the privacy consent dialog and forwards its four clicks to one OnPrivacyActionListener.
 * The host gets the dialog from newInstance, sets the listener and must call create() before
 * showing it, because create() is the only place the content view is set. Back presses and touches
 * outside are switched off there, so the user cannot leave the dialog that way. release(), which
 * close() also reaches, drops the listener.
 */
package com.brarelix.novel.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.brarelix.novel.R;
import com.brarelix.novel.base.dialog.BaseDialog;
import com.ixlara.corelibrary.utils.CommonUtils;

/**
 * 隐私政策弹窗: shown on the main screen until the user agrees. It cannot be cancelled; only the
 * agree and disagree buttons close it, and the two links open the policy and the agreement.
 */
public class PrivacyDialog extends BaseDialog {
    private Context context;
    private OnPrivacyActionListener listener;

    private PrivacyDialog(@NonNull Context context, int theme) {
        super(context, theme);
        // Kept for inflating the layout and converting the width in create().
        this.context = context;
    }

    public static PrivacyDialog newInstance(Activity activity) {
        return new PrivacyDialog(activity, R.style.baseDialog);
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onDismissed() {
    }

    @Override
    public void create() {
        // Inflated with no parent, so the layout root's own layout params are not applied, and the
        // window width set below sizes the dialog.
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_privacy, null);
        rootView.findViewById(R.id.tv_privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click handler checks the listener, so clicks before
                // setOnPrivacyActionListener or after release() do nothing.
                if (listener != null) {
                    listener.onPrivacyClick();
                }
            }
        });
        rootView.findViewById(R.id.tv_user_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAgreementClick();
                }
            }
        });
        rootView.findViewById(R.id.btn_privacy_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAgree();
                }
            }
        });
        rootView.findViewById(R.id.btn_privacy_disagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDisagree();
                }
            }
        });
        setContentView(rootView);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // Runs after setContentView; the width is 300 dp turned into pixels by
        // CommonUtils.dpToPxFromApp.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = CommonUtils.dpToPxFromApp(context, 300);
        getWindow().setAttributes(attributes);
    }

    public void setOnPrivacyActionListener(OnPrivacyActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void release() {
        super.release();
        // Clearing the listener lets go of the host it points to once the dialog is closed.
        listener = null;
    }

    public interface OnPrivacyActionListener {
        void onAgree();

        void onDisagree();

        void onPrivacyClick();

        void onAgreementClick();
    }
}
