/*
 * Shows a sign-in streak reward as either a coin card or a free-read card. The constructor stores
 * the values and calls create at once. create inflates the layout, fills the streak text and picks
 * the card type from coinCard. The close icon forwards to SignAwardListener, and close dismisses.
 */
package com.brarelix.novel.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brarelix.novel.R;

public class SignAwardDialog extends Dialog {
    private Context context;
    private View rootView;
    private TextView dayText;
    private TextView descText;
    private TextView coinDescText;
    private ImageView cancelIcon;
    private ImageView image;
    private int signDays;
    private String coinText;
    /**
     * Selects the branch in create: true shows coinText, false shows freeDays.
     */
    private boolean coinCardValue;
    private String freeDays;

    private SignAwardListener listener;

    public SignAwardDialog(@NonNull Context context, int signDays, String coinText, boolean coinCard,
                           String freeDays) {
        super(context, R.style.baseDialog);
        this.context = context;
        this.signDays = signDays;
        this.freeDays = freeDays;
        this.coinText = coinText;
        this.coinCardValue = coinCard;

        // Runs after every field is set; calling it earlier would render zero and null.
        create();
    }

    @Override
    public void create() {
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_sign_award,
                null);
        dayText = rootView.findViewById(R.id.tv_sign_day);
        descText = rootView.findViewById(R.id.tv_middle_desc);
        cancelIcon = rootView.findViewById(R.id.iv_cancel_dialog);
        coinDescText = rootView.findViewById(R.id.tv_coin_desc);
        image = rootView.findViewById(R.id.iv_img);
        // Back or outside taps cancel the dialog without calling onClose.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setContentView(rootView);

        dayText.setText("连续签到" + signDays + "天");
        // When true, coinText is shown as is, the coin description is made visible and the coin
        // card image is used. When false, freeDays is joined with the card suffix (for example,
        // "3" puts 3 before the suffix), and the coin description keeps its layout visibility.
        if (coinCardValue) {
            descText.setText(coinText);
            coinDescText.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.ic_coin_card);
        } else {
            descText.setText(freeDays + "日畅读卡");
            image.setImageResource(R.drawable.ic_free_read_card);
        }

        cancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon only notifies; the listener must call close if the dialog should go
                // away.
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
    }

    public void setListener(SignAwardListener listener) {
        this.listener = listener;
    }

    public interface SignAwardListener {
        void onClose();
    }

    public void close() {
        this.dismiss();
    }
}
