/*
 * Shows the second home tab and loads its list with loadIndexData("1") lazily. The first request
 * waits until the view exists, the presenter exists and the page has been shown to the user.
 * initView, loadData and setUserVisibleHint each record their part and call initLoad, so whichever
 * comes last sends the request. Pull-to-refresh from the parent goes through onReleaseResources.
 * onDataLoaded ends the refresh and fills IndexDataAdapter, and login and logout events redraw the
 * list after 500 ms.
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

public class IndexRightFragment extends BaseRefreshFragment implements DataView {
    private RecyclerView recyclerView;
    private CustomPresenter presenter;
    private IndexDataAdapter adapter;

    /**
     * Both flags must be true, with presenter set, before initLoad requests data. initView sets
     * viewCreated again each time the view is rebuilt.
     */
    private boolean viewCreated = false;
    private boolean visibleToUser = false;

    private void initLoad() {
        if (!viewCreated || presenter == null) { //确保View已创建且对用户可见
            return;
        }
        if (!visibleToUser)
            return;
        requestData();
        // Clearing both flags stops a later setUserVisibleHint(true) from reloading the same view.
        // After the first load, further reloads come only from onReleaseResources.
        viewCreated = false;
        visibleToUser = false;
    }

    private void requestData() {
        presenter.loadIndexData("1");
    }

    @Override
    public void loadData() {
        presenter = new CustomPresenter(this);
        initLoad();
    }

    @Override
    public void onReleaseResources() {
        // Reloads without the lazy-load checks and relies on the presenter created in loadData.
        presenter.loadIndexData("1");
    }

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
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            visibleToUser = true;
            initLoad();
        } else {
            visibleToUser = false;
        }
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

        adapter = new IndexDataAdapter(getActivity(), 1);
        recyclerView.setAdapter(adapter);
        setAutoLoadMore(false);
        // The flag is set only after the adapter exists, so the lazy request is never sent before
        // setData has a target.
        viewCreated = true;
        initLoad();
    }

    @Override
    public void onDataLoaded(BaseModel model) {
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
