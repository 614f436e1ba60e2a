/*
 * Shows a sign-in reward together with one recommended novel. The constructor stores the reward
 * numbers, the novel text fields and the DailyNovelModel, then calls create at once. All views are
 * therefore inflated, filled and sized before the caller shows the dialog. Clicks on the close
 * icon and the novel area go to RecommendListener, which is read at click time and so may be set
 * after construction. close only dismisses.
 */
package com.brarelix.novel.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brarelix.novel.R;
import com.brarelix.novel.module.bookcontent.model.DailyNovelModel;
import com.ixlara.corelibrary.image.ImageLoader;
import com.ixlara.corelibrary.utils.CommonUtils;

public class RecommendSignAwardDialog extends Dialog {
    private Context context;
    private View rootView;
    private TextView descText;
    private TextView signDayText;
    private TextView authorText;
    private TextView awardText;
    private TextView novelNameView;
    private ImageView closeIcon;
    private ImageView novelCover;
    private LinearLayout novelLayout;

    //连续签到天数
    private int signDays;
    /**
     * When greater than zero, this replaces coinCount as the award shown.
     */
    private int freeReadDays;
    private String novelName;
    private String desc;
    private String coverUrl;
    private String coinCount;
    private String author;

    private RecommendListener listener;
    /**
     * Used only on a novel click, to read the id passed to onNovelClick.
     */
    private DailyNovelModel novel;

    public RecommendSignAwardDialog(@NonNull Context context, DailyNovelModel novel, String novelName,
                                    String desc,
                                    String coverUrl,
                                    String author,
                                    int signDays, String coinCount, int freeReadDays) {
        super(context, R.style.baseDialog);
        this.context = context;
        this.novelName = novelName;
        this.desc = desc;
        this.coverUrl = coverUrl;
        this.signDays = signDays;
        this.coinCount = coinCount;
        this.freeReadDays = freeReadDays;
        this.author = author;
        this.novel = novel;

        // create runs inside the constructor, so every field must be assigned before this line;
        // calling it earlier would fill the views with nulls and zero.
        create();
    }

    @Override
    public void create() {
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_sign_award_recommend_novel,
                null);
        closeIcon = rootView.findViewById(R.id.iv_cancel_dialog);
        descText = rootView.findViewById(R.id.tv_novel_desc);
        novelCover = rootView.findViewById(R.id.iv_novel);
        novelNameView = rootView.findViewById(R.id.tv_novel_name);
        authorText = rootView.findViewById(R.id.tv_author);
        signDayText = rootView.findViewById(R.id.tv_sign_day);
        awardText = rootView.findViewById(R.id.tv_sign_award);
        novelLayout = rootView.findViewById(R.id.ll_novel);
        // Back and outside taps cancel the dialog directly, without calling either listener
        // method.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setContentView(rootView);


        WindowManager.LayoutParams attributes = getWindow().getAttributes();

        attributes.width = CommonUtils.dpToPxGlobal(291);
        attributes.height = CommonUtils.dpToPxGlobal(336);
        getWindow().setAttributes(attributes);


        descText.setText(desc);
        // The cover is loaded with a transform value of dpToPxGlobal(5).
        ImageLoader.loadWithTransformBitmap(context, coverUrl, novelCover, CommonUtils.dpToPxGlobal(5));
        novelNameView.setText(novelName);
        authorText.setText(author);
        // signDays is inserted unchecked between the fixed prefix and suffix, so 7 puts 7 in the
        // text.
        signDayText.setText("连续签到" + signDays + "天");

        // Picks the award text: freeReadDays 3 shows the free-read text with 3. freeReadDays 0
        // shows coinCount instead, for example "20", and a null coinCount is concatenated as
        // "null".
        if (freeReadDays > 0) {
            awardText.setText("获得" + freeReadDays + "日畅读卡");
        } else {
            awardText.setText("获得" + coinCount + "糖豆");
        }

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon only notifies the listener; the dialog stays open unless the listener
                // calls close.
                if (listener != null) {
                    listener.onCloseClick();
                }
            }
        });

        novelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The id is read at click time, so novel, its data and its inner novel must
                    // all be non-null by then.
                    listener.onNovelClick(novel.data.novel.id);
                }
            }
        });
    }

    public void setListener(RecommendListener listener) {
        this.listener = listener;
    }

    public interface RecommendListener {
        void onCloseClick();

        void onNovelClick(String id);
    }

    public void close() {
        this.dismiss();
    }
}
