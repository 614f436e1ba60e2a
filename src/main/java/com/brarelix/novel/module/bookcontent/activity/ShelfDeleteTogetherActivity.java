/*
 * Shows the shelf as a three-column grid of checkable books and removes every checked book with
 * one deleteBookShelf call. Pages are fetched through CustomPresenter, and the list answers and
 * the delete answer all return to onDataLoaded, which tells them apart by model class. A first
 * page replaces the grid and resets the select-all button. A later page is appended. A successful
 * delete posts RefreshBookShelfListNotify and closes the screen. pageIndex is shared by loadPage
 * and onDataLoaded: it is set before each request, so the answer can be handled as a refresh or as
 * a load-more.
 */
package com.brarelix.novel.module.bookcontent.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brarelix.novel.R;
import com.brarelix.novel.base.activity.BaseActivity;
import com.brarelix.novel.base.view.DataView;
import com.brarelix.novel.base.view.ToastUtil;
import com.brarelix.novel.data.model.BaseModel;
import com.brarelix.novel.model.eventbus.book.RefreshBookShelfListNotify;
import com.brarelix.novel.module.bookcontent.adapter.ShelfBookWithCheckBoxGridListAdapter;
import com.brarelix.novel.module.bookcontent.model.DelBookShelf;
import com.brarelix.novel.module.user.model.BookShelfsModel;
import com.brarelix.novel.presenter.CustomPresenter;
import com.brarelix.novel.widget.CircleTitleBar;
import com.ixlara.corelibrary.utils.CommonUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * 书架批量删除：书架网格带勾选框，勾选的书一并移出书架
 */
public class ShelfDeleteTogetherActivity extends BaseActivity implements DataView {
    private CircleTitleBar titleBar;
    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TextView deleteButton;
    private ShelfBookWithCheckBoxGridListAdapter adapter;
    private CustomPresenter presenter;
    /**
     * The page most recently requested. onDataLoaded reads it to choose between replacing and
     * appending, and steps it back when a later page fails.
     */
    private int pageIndex = 1;
    /**
     * Same sort as the shelf that opened this screen: 0 update time, 1 read order.
     */
    private int sortType = 0;
    /**
     * Mirrors the title bar's right button: true after a tap that chose select all. A reload of
     * page 1 sets it back to false and restores the select-all text.
     */
    private boolean allChecked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shelf_delete_together);
        // When the extra is absent, the default 0 is used.
        sortType = getIntent().getIntExtra("sort", 0);

        titleBar = (CircleTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.shelf_delete_together));
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setRightTextResource(getString(R.string.select_all));
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 全选 / 取消全选
                allChecked = !allChecked;
                if (allChecked) {
                    adapter.checkAll();
                    titleBar.setRightTextResource(getString(R.string.cancel_select_all));
                } else {
                    adapter.uncheckAll();
                    titleBar.setRightTextResource(getString(R.string.select_all));
                }
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // The grid starts empty; the first page's answer fills it through resetBooks.
        adapter = new ShelfBookWithCheckBoxGridListAdapter(this, new ArrayList<BookShelfsModel.DataBeanX.DataBean>());
        recyclerView.setAdapter(adapter);

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout layout) {
                // Pull-to-refresh always restarts at page 1, which onDataLoaded treats as a full
                // replacement.
                loadPage(1);
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout layout) {
                // pageIndex moves up before the answer arrives, for example from 2 to 3. If page 3
                // fails it drops back to 2, so the next load-more asks for page 3 again.
                loadPage(pageIndex + 1);
            }
        });

        deleteButton = (TextView) findViewById(R.id.tv_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns at once when CommonUtils.isFastClick reports the tap as too quick, so a
                // burst of taps does not send the same delete several times.
                if (CommonUtils.isFastClick()) return;
                // 勾选的书以逗号连接的 id 一次删除
                String ids = adapter.getSelectedIds();
                // A null or empty id string means nothing is checked. The user gets a prompt and
                // no request is sent.
                if (TextUtils.isEmpty(ids)) {
                    ToastUtil.showToast(getString(R.string.choose_book_to_delete));
                    return;
                }
                presenter.deleteBookShelf(ids);
            }
        });

        // Created before the first loadPage, which calls into it. The click handlers reach it only
        // on later taps.
        presenter = new CustomPresenter(this);
        loadPage(1);
    }

    /**
     * Records the page before the request, so the answer is filed against the right page.
     */
    private void loadPage(int page) {
        pageIndex = page;
        presenter.loadBookShelfs(pageIndex, sortType);
    }

    @Override
    public void onDataLoaded(BaseModel model) {
        if (model.code == 0) {
            if (model instanceof BookShelfsModel) {
                BookShelfsModel bookShelfsModel = (BookShelfsModel) model;
                if (pageIndex == 1) {
                    refreshLayout.finishRefresh();
                    allChecked = false;
                    titleBar.setRightTextResource(getString(R.string.select_all));
                    // When data or data.data is missing, the grid is cleared to an empty list
                    // rather than keeping the old books.
                    adapter.resetBooks(bookShelfsModel.data != null && bookShelfsModel.data.data != null
                            ? bookShelfsModel.data.data : new ArrayList<BookShelfsModel.DataBeanX.DataBean>());
                } else {
                    refreshLayout.finishLoadMore();
                    // A later page without data leaves the grid unchanged, apart from stopping the
                    // load-more indicator.
                    if (bookShelfsModel.data != null && bookShelfsModel.data.data != null) {
                        adapter.appendBooks(bookShelfsModel.data.data);
                    }
                }
            } else if (model instanceof DelBookShelf) {
                // Tells other screens to reload the shelf before this screen closes.
                EventBus.getDefault().post(new RefreshBookShelfListNotify());
                ToastUtil.showToast(getString(R.string.delete_success));
                finish();
            }
        } else {
            // For a failed list load, the matching indicator is stopped. A failed delete skips
            // this block, keeps the checked books and only shows the message below.
            if (model instanceof BookShelfsModel) {
                if (pageIndex == 1) {
                    refreshLayout.finishRefresh();
                } else {
                    pageIndex--;
                    refreshLayout.finishLoadMore();
                }
            }
            ToastUtil.showToast(model.msg);
        }
    }
}
