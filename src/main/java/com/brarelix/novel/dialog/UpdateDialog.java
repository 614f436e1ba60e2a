package com.brarelix.novel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brarelix.novel.R;
import com.ixlara.corelibrary.utils.CommonUtils;

/**
 * 版本更新弹窗: the new version's number and log, a positive button that downloads or installs and
 * a negative one that skips, with the download's progress shown under the log.
 */
public class UpdateDialog extends Dialog {

    private Context context;
    private String versionText;
    private TextView positiveButton;
    private TextView negativeButton;
    private TextView progressText;
    private ProgressBar progressBar;
    private String positiveText;
    private Listener listener;

    /**
     * A dialog that is not cancelable can only be left through its buttons.
     */
    public UpdateDialog(Context context, String title, String versionText, String description,
                        String positiveText, String negativeText, boolean cancelable) {
        // Everything is built here once. The versionText kept is what onPositive receives.
        super(context, R.style.baseDialog);
        this.context = context;
        this.versionText = versionText;
        this.positiveText = positiveText;

        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_update, null);
        ((TextView) rootView.findViewById(R.id.tv_update_title)).setText(title);
        ((TextView) rootView.findViewById(R.id.tv_update_version)).setText(versionText);
        ((TextView) rootView.findViewById(R.id.tv_update_desc)).setText(description);
        progressBar = rootView.findViewById(R.id.pb_update_progress);
        progressText = rootView.findViewById(R.id.tv_update_progress);
        positiveButton = rootView.findViewById(R.id.btn_update_positive);
        negativeButton = rootView.findViewById(R.id.btn_update_negative);
        positiveButton.setText(positiveText);
        negativeButton.setText(negativeText);
        // Progress is a percentage, so the maximum is 100. Bar and text stay hidden until a
        // download starts.
        progressBar.setMax(100);
        progressBar.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Passes the version text given to the constructor.
                    listener.onPositive(UpdateDialog.this.versionText);
                }
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNegative();
                }
            }
        });
        // Back (when cancelable) counts as skipping the update.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onNegative();
                }
            }
        });
        setContentView(rootView);
        // When cancelable is false, back does nothing and the cancel listener never fires. Outside
        // taps never close it in either case.
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);

        // Fixes the width at 300 dp, whatever the theme sets.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = CommonUtils.dpToPxFromApp(context, 300);
        getWindow().setAttributes(attributes);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * 0..100; the bar and its percentage show from the first call.
     */
    public void setProgress(int progress) {
        // Shown here too, so progress appears even when reset() was not called first.
        progressBar.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
        // ProgressBar clamps values outside 0..100, but the text shows them as given, e.g. 120%.
        progressBar.setProgress(progress);
        progressText.setText(progress + "%");
    }

    /**
     * A download is starting: the positive button waits until it finishes or fails.
     */
    public void reset() {
        progressBar.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
        // Disabled so a second tap cannot start another download while one runs.
        positiveButton.setEnabled(false);
        positiveButton.setText(R.string.update_ing);
    }

    /**
     * The package is downloaded: the positive button now installs it.
     */
    public void finish() {
        positiveButton.setEnabled(true);
        // Bar and text keep their last value. The next tap calls onPositive again with the same
        // version text.
        positiveButton.setText(R.string.click_install);
    }

    /**
     * The download failed: the positive button tries again.
     */
    public void showDownloadFailed() {
        // The bar stays where it stopped and the percentage becomes the failure text. The next
        // setProgress overwrites it.
        progressText.setText(R.string.download_fail);
        positiveButton.setEnabled(true);
        // Restores the constructor's positive text, so the next tap starts over through
        // onPositive.
        positiveButton.setText(positiveText);
    }

    public interface Listener {
        /**
         * Receives the version text shown in the dialog.
         */
        void onPositive(String versionCode);

        void onNegative();
    }
}
