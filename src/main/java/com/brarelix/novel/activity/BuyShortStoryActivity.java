/*
 * A screen that offers a single purchase for a short story and reports the outcome through
 * EventBus. onCreate binds the views before reading the intent extras, because loadIntentExtras
 * writes into those views. Tapping the buy button asks CustomPresenter to buy the novel, and the
 * reply arrives in onDataLoaded. On success it posts RefreshLockChapterNotify with lock_order. On
 * failure it shows the server message and opens a recharge page. Leaving by the title bar or the
 * back key posts RefreshChapterSeekbarNotify with current_order instead.
 */
package com.brarelix.novel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brarelix.novel.ApiUrls;
import com.brarelix.novel.R;
import com.brarelix.novel.base.activity.BaseActivity;
import com.brarelix.novel.base.view.DataView;
import com.brarelix.novel.base.view.ToastUtil;
import com.brarelix.novel.data.model.BaseModel;
import com.brarelix.novel.model.eventbus.RefreshChapterSeekbarNotify;
import com.brarelix.novel.model.eventbus.RefreshLockChapterNotify;
import com.brarelix.novel.presenter.CustomPresenter;
import com.brarelix.novel.widget.CircleTitleBar;

import org.greenrobot.eventbus.EventBus;

public class BuyShortStoryActivity extends BaseActivity implements DataView {


    private CircleTitleBar titleBar;
    private Button buyButton;
    private TextView priceText;
    private CustomPresenter presenter2;
    private String novelId;
    /**
     * The chapter order sent in the unlock event after a successful purchase.
     */
    private int lockOrder;

    /**
     * The chapter the reader was at. It is sent back on leaving and is part of the recharge URL.
     */
    private int currentOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyStatusBarColor(R.color.lib_system_bar_color);
        setContentView(R.layout.activity_buy_short_story);
        initViews();
        loadIntentExtras();
    }

    private void loadIntentExtras() {
        presenter2 = new CustomPresenter(this);
        novelId = getIntent().getStringExtra("novel_id");
        String novelName = getIntent().getStringExtra("novel_name");
        String novelPrice = getIntent().getStringExtra("novel_price");

        // Missing order extras default to 0.
        currentOrder = getIntent().getIntExtra("current_order", 0);

        lockOrder = getIntent().getIntExtra("lock_order", 0);

        titleBar.setTitle(novelName);
        priceText.setText(novelPrice);
        // The label embeds the price string as passed. For example, price "30" gives 继续阅读（30糖豆）.
        buyButton.setText("继续阅读（" + novelPrice + "糖豆）");
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter2.buyNovel(novelId);
            }
        });
    }

    private void initViews() {
        titleBar = (CircleTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithResult();
            }
        });
        buyButton = (Button) findViewById(R.id.btn_buy);
        priceText = (TextView) findViewById(R.id.tv_price);
    }

    @Override
    public void onDataLoaded(BaseModel result) {
        // Only code 0 counts as success. Any other code shows result.msg and opens recharge, e.g.
        // novelId 7 and order 3 give .../Recharge?backStr=Read&novelId=7&order=3.
        if (result.code == 0) {
            ToastUtil.showToast("购买成功");
            EventBus.getDefault().post(new RefreshLockChapterNotify(lockOrder));
            // Both branches close this screen, and neither one posts the seekbar event.
            finish();
        } else {
            ToastUtil.showToast(result.msg);
            Intent intent = new Intent(this, CommonWebActivity.class);
            intent.putExtra("JUMP_URL", ApiUrls.apiBaseUrl
                    + "/Recharge?backStr=Read&novelId=" + novelId + "&order=" + currentOrder);
            startActivity(intent);
            finish();
        }
    }


    private void finishWithResult() {
        EventBus.getDefault().post(new RefreshChapterSeekbarNotify(currentOrder));
        finish();
    }

    /**
     * The default back is replaced so the seekbar event is posted before the screen closes.
     */
    @Override
    public void onBackPressed() {
        finishWithResult();
    }
}
