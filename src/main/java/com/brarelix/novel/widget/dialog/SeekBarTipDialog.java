/*
 * Cached, undimmed tip box whose single TextView shows the text passed to setTip. getInstance
 * keeps one dialog in a static field, built with the baseDialogNoDim style. Dismissal, d and
 * release clear that field, so the next getInstance creates a new dialog.
 */
package com.brarelix.novel.widget.dialog;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brarelix.novel.R;
import com.brarelix.novel.base.dialog.BaseDialog;
import com.ixlara.corelibrary.utils.CommonUtils;

public class SeekBarTipDialog extends BaseDialog {
    private Context context;
    private TextView tipView;
    private static SeekBarTipDialog instance;


    private SeekBarTipDialog(@NonNull Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    public void onCancelled() {
    }

    public static SeekBarTipDialog getInstance(Context context) {
        // The context is used only on the first build; later calls return the cached dialog.
        if (instance == null) {
            synchronized (SeekBarTipDialog.class) {
                if (instance == null) {
                    instance = new SeekBarTipDialog(context, R.style.baseDialogNoDim);
                }
            }
        }

        return instance;
    }

    @Override
    public void onDismissed() {
        instance = null;
    }

    @Override
    public void create() {
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_seekbar_chapter_tip, null);
        tipView = rootView.findViewById(R.id.tv_tip);

        setContentView(rootView);

        WindowManager.LayoutParams attributes = getWindow().getAttributes();

        attributes.width = CommonUtils.dpToPxFromApp(context, 275);
        attributes.height = CommonUtils.dpToPxFromApp(context, 100);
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

    @Override
    public void release() {
        super.release();
        instance = null;
    }

    /**
     * tipView is assigned only in create, so a tip set before that is dropped rather than stored
     * for later.
     */
    public void setTip(String tip) {
        if (tipView != null) {
            tipView.setText(tip);
        }
    }

}
