/*
 * Shows the first home tab as a vertical list filled by CustomPresenter.loadIndexData("0").
 * loadData makes the first request, and onReleaseResources repeats it when the parent's
 * pull-to-refresh fires on this tab. Replies reach onDataLoaded, which ends the refresh and hands
 * the data to IndexDataAdapter. Login and logout events redraw the list.
 */
package com.brarelix.novel.fragment;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brarelix.novel.R;
import com.brarelix.novel.base.activity.BaseRefreshFragment;
import com.brarelix.novel.base.view.DataView;
import com.brarelix.novel.data.model.BaseModel;
import com.brarelix.novel.model.eventbus.user.LoginSuccessNotify;
import com.brarelix.novel.model.eventbus.user.LogoutSuccessNotify;
import com.brarelix.novel.module.bookcontent.adapter.IndexDataAdapter;
import com.brarelix.novel.module.bookcontent.model.IndexDataModel;
import com.brarelix.novel.presenter.CustomPresenter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IndexLeftFragment extends BaseRefreshFragment implements DataView {
    private RecyclerView recyclerView;
    private CustomPresenter presenter;
    private IndexDataAdapter adapter;

    @Override
    public void loadData() {
        presenter = new CustomPresenter(this);
        presenter.loadIndexData("0");
    }

    @Override
    public void onReleaseResources() {
        // Reuses the presenter created in loadData, so loadData must have run before a refresh
        // reaches this page.
        presenter.loadIndexData("0");
    }

    /**
     * Redraws the list 500 ms after a login, on the main thread, without requesting new data. The
     * logout handler below does the same.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginSuccessNotify event) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        }, 500);
    }

    @Override
    public void onResume() {
        super.onResume();
        //不可获取焦点
        recyclerView.setFocusable(false);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_index_container, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LogoutSuccessNotify event) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        }, 500);
    }

    @Override
    protected void initView(View contentView) {
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerview);

        LinearLayoutManager recyclerViewLayoutManager = new LinearLayoutManager(getActivity());
        recyclerViewLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(recyclerViewLayoutManager);

        // The second argument is 0 here and 1 in IndexRightFragment, matching the "0" and "1"
        // passed to loadIndexData.
        adapter = new IndexDataAdapter(getActivity(), 0);
        recyclerView.setAdapter(adapter);
        setAutoLoadMore(false);
    }

    @Override
    public void onDataLoaded(BaseModel model) {
        // finishRefresh runs for failed and successful index replies alike, so the spinner stops
        // either way. A code-0 reply of another model type leaves it running.
        if (model.code != 0) {
            finishRefresh();
            return;
        }
        if (model instanceof IndexDataModel) {
            finishRefresh();
            IndexDataModel indexDataModel = (IndexDataModel) model;
            adapter.setData(indexDataModel.data);
            adapter.notifyDataSetChanged();
        }
    }
}
