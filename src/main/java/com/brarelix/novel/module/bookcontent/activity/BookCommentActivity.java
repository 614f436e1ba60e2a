package com.brarelix.novel.module.bookcontent.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brarelix.novel.R;
import com.brarelix.novel.base.activity.BaseActivity;
import com.brarelix.novel.base.view.DataView;
import com.brarelix.novel.base.view.ToastUtil;
import com.brarelix.novel.data.model.BaseModel;
import com.brarelix.novel.module.bookcontent.adapter.NovelEvaluatesAdapter;
import com.brarelix.novel.module.bookcontent.model.NovelEvaluatesModel;
import com.brarelix.novel.module.bookcontent.model.NovelEvaluatesNovelDetailModel;
import com.brarelix.novel.presenter.circle.CirclePresenter;
import com.brarelix.novel.widget.CircleTitleBar;

import java.util.ArrayList;

/**
 * 书评: a book's score and review count (extras novel_id, novel_name) above its reviews.
 */
public class BookCommentActivity extends BaseActivity implements DataView {

    private CirclePresenter presenter;
    private NovelEvaluatesAdapter adapter;
    private ArrayList<NovelEvaluatesModel.DataBean> evaluates = new ArrayList<>();
    private TextView scoreText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_comment);
        String novelId = getIntent().getStringExtra("novel_id");
        CircleTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(getIntent().getStringExtra("novel_name"));
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        scoreText = findViewById(R.id.tv_score);
        RecyclerView recycler = findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new NovelEvaluatesAdapter(this, evaluates);
        recycler.setAdapter(adapter);

        presenter = new CirclePresenter(this);
        presenter.loadNovelDetailEvaluates(novelId);
        presenter.loadNovelEvaluates(novelId, 1);
    }

    @Override
    public void onDataLoaded(BaseModel data) {
        if (data.code == 0) {
            if (data instanceof NovelEvaluatesNovelDetailModel) {
                NovelEvaluatesNovelDetailModel detail = (NovelEvaluatesNovelDetailModel) data;
                if (detail.data != null && detail.data.novel != null) {
                    scoreText.setText(getString(R.string.book_comment_summary, detail.data.novel.score, detail.data.novel.comment_num));
                }
            } else if (data instanceof NovelEvaluatesModel) {
                NovelEvaluatesModel list = (NovelEvaluatesModel) data;
                if (list.data != null) {
                    evaluates.addAll(list.data);
                    adapter.updateEvaluates(evaluates);
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            ToastUtil.showToast(data.msg);
        }
    }
}
