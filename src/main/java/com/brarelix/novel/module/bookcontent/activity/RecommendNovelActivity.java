package com.brarelix.novel.module.bookcontent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brarelix.novel.ApiUrls;
import com.brarelix.novel.R;
import com.brarelix.novel.activity.CommonWebActivity;
import com.brarelix.novel.base.activity.BaseActivity;
import com.brarelix.novel.base.view.DataView;
import com.brarelix.novel.data.model.BaseModel;
import com.brarelix.novel.module.bookcontent.model.BeAlikeNovelModel;
import com.brarelix.novel.presenter.circle.CirclePresenter;
import com.brarelix.novel.util.EventTracker;

/**
 * 小说最后一页: opened past the last chapter (extras novel_id, novel_name, is_end); shows whether
 * the book is finished and a similar novel from /api/v1/novel/beAlike, whose story page opens on a tap.
 */
public class RecommendNovelActivity extends BaseActivity implements DataView {

    private String novelId;
    private TextView recommendTitle;
    private TextView recommendAuthor;
    private TextView recommendDesc;
    private View recommendLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_novel);
        novelId = getIntent().getStringExtra("novel_id");
        ((TextView) findViewById(R.id.tv_novel_name)).setText(getIntent().getStringExtra("novel_name"));
        ((TextView) findViewById(R.id.tv_end_state)).setText(getIntent().getBooleanExtra("is_end", false) ? "全书完" : "未完待续");
        recommendLayout = findViewById(R.id.ll_recommend_novel);
        recommendTitle = findViewById(R.id.tv_recommend_title);
        recommendAuthor = findViewById(R.id.tv_recommend_author);
        recommendDesc = findViewById(R.id.tv_recommend_desc);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        new CirclePresenter(this).loadNovelBeAlike(novelId);
    }

    @Override
    public void onDataLoaded(BaseModel data) {
        if (!(data instanceof BeAlikeNovelModel) || data.code != 0) {
            return;
        }
        final BeAlikeNovelModel.DataBean.NovelBean novel = ((BeAlikeNovelModel) data).data.novel;
        if (novel == null) {
            return;
        }
        recommendTitle.setText(novel.title);
        recommendAuthor.setText(novel.author_name);
        recommendDesc.setText(novel.desc);
        recommendLayout.setVisibility(View.VISIBLE);
        recommendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.trackRecommendClick(RecommendNovelActivity.this, novelId, novel.id);
                Intent intent = new Intent(RecommendNovelActivity.this, CommonWebActivity.class);
                intent.putExtra("JUMP_URL", ApiUrls.apiBaseUrl + "/StoryDetails?novelId=" + novel.id + "&backStr=app");
                startActivity(intent);
                finish();
            }
        });
    }
}
