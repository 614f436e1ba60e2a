/*
 * Feeds the home-page RecyclerView with a header row, one row per recommendation section, an
 * optional book-list grid and a closing tip row. The header row holds a rotating banner, nav
 * shortcuts and a login prompt. setData swaps in the banner, recommendation and book-list lists,
 * and getItemCount and getItemViewType derive the row layout from them. onBindViewHolder then
 * dispatches each holder type to its bind method, using position - 1 to index recmds. Most click
 * handlers build a query URL under ApiUrls.apiBaseUrl and launch a web activity, folding sex and a
 * 1-based position into click-source parameters; banner clicks also post an event_id 7417 tracking
 * request through CustomApi before navigating.
 */
package com.brarelix.novel.module.bookcontent.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brarelix.novel.ApiUrls;
import com.brarelix.novel.R;
import com.brarelix.novel.activity.CommonWebActivity;
import com.brarelix.novel.activity.InteractiveNovelsPageActivity;
import com.brarelix.novel.activity.OtherWebActivity;
import com.brarelix.novel.activity.WebLoginActivity;
import com.brarelix.novel.module.bookcontent.model.IndexDataModel;
import com.brarelix.novel.module.circle.activity.TopicDetailActivity;
import com.brarelix.novel.module.user.model.EventClickModel;
import com.brarelix.novel.presenter.CustomApi;
import com.brarelix.novel.presenter.CustomApiClient;
import com.brarelix.novel.util.EventTracker;
import com.brarelix.novel.widget.convenientbanner.ConvenientBanner;
import com.brarelix.novel.widget.convenientbanner.listener.OnItemClickListener;
import com.brarelix.novel.widget.convenientbanner.holder.HolderCreator;
import com.brarelix.novel.widget.convenientbanner.holder.LocalImageHolderView;
import com.brarelix.novel.widget.flowlayout.FlowLayout;
import com.brarelix.novel.widget.flowlayout.TagAdapter;
import com.brarelix.novel.widget.flowlayout.TagFlowLayout;
import com.ixlara.corelibrary.image.ImageLoader;
import com.ixlara.corelibrary.utils.CommonUtils;
import com.ixlara.corelibrary.utils.prefs.PreferenceStore;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class IndexDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used both as the inflation context and to start every target activity.
     */
    private Activity activity;
    /**
     * Replaced by setData: banners feeds the header carousel, recmds gives one row per entry, and
     * novelLibraries fills the single grid row.
     */
    private ArrayList<IndexDataModel.DataBeanX.BannersBean> banners = new ArrayList<>();
    private ArrayList<IndexDataModel.DataBeanX.RecmdsBean> recmds = new ArrayList<>();
    private ArrayList<IndexDataModel.DataBeanX.NovelLibraryBean> novelLibraries = new ArrayList<>();
    /**
     * Passed into the banner tracking params and into the click_source and sex query parameters of
     * story URLs.
     */
    private int sex;
    /**
     * Set true on the first header bind and never reset afterwards, including by setData.
     */
    private boolean bannerStarted = false; // banner启动轮播

    /**
     * View-type ids returned by getItemViewType and switched on in onCreateViewHolder; TYPE_ONE to
     * TYPE_THREE follow a recommendation's style_type 1 to 3, and TYPE_FOUR is the book-list grid.
     */
    private static final int TYPE_BANNER = 0;
    private static final int TYPE_ONE = 1;
    private static final int TYPE_TWO = 2;
    private static final int TYPE_THREE = 3;
    private static final int TYPE_FOUR = 4;
    private static final int TYPE_BOTTOM = 5;

    public IndexDataAdapter(Activity activity, int sex) {
        this.activity = activity;
        this.sex = sex;
    }

    /**
     * Counts the banner and book-list sections as one row each no matter how many items they hold.
     * The banner row and the bottom tip always add 1 each, so the count is never below 2.
     */
    @Override
    public int getItemCount() {
        int count = 0;
        count += 1; // banner row is always at position 0
        // Unlike the banner and book-list, every recommendation section is its own row, so 3
        // sections with a non-empty book-list give 1 + 3 + 1 + 1 = 6 rows.
        if (recmds != null && recmds.size() > 0) { // list
            count += recmds.size();
        }
        if (novelLibraries != null && novelLibraries.size() > 0) { // book-list
            count += 1;
        }
        count += 1; // bottom-tip
        return count;
    }

    /**
     * Position 0 is the header, the last position is the bottom tip, and when book-lists exist the
     * one before it is the grid; every other row reads style_type of recmds[position - 1]. With 3
     * sections and book-lists present (6 rows), positions 1 to 3 map to recmds 0 to 2, 4 is
     * TYPE_FOUR and 5 is TYPE_BOTTOM. A style_type other than 1, 2 or 3 yields TYPE_BANNER, so
     * such a row is inflated and bound as another header.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_BANNER;
        } else if (position == getItemCount() - 1) {
            return TYPE_BOTTOM;
        } else if (novelLibraries != null && novelLibraries.size() > 0) {
            if (position == getItemCount() - 2) {
                return TYPE_FOUR;
            } else if (recmds.get(position - 1).style_type == 1) {
                return TYPE_ONE;
            } else if (recmds.get(position - 1).style_type == 2) {
                return TYPE_TWO;
            } else if (recmds.get(position - 1).style_type == 3) {
                return TYPE_THREE;
            } else {
                return TYPE_BANNER;
            }
        } else {
            if (recmds.get(position - 1).style_type == 1) {
                return TYPE_ONE;
            } else if (recmds.get(position - 1).style_type == 2) {
                return TYPE_TWO;
            } else if (recmds.get(position - 1).style_type == 3) {
                return TYPE_THREE;
            } else {
                return TYPE_BANNER;
            }
        }
    }

    /**
     * Dispatches on the holder's class rather than on the view type; recommendation holders read
     * recmds[position - 1] because row 0 is the header, and the bottom-tip holder matches no
     * branch and is left as inflated.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewTypeBannerHolder) {
            bindBanner((ViewTypeBannerHolder) holder);
        } else if (holder instanceof ViewTypeOneHolder) {
            bindTypeOne((ViewTypeOneHolder) holder, recmds.get(position - 1).data, recmds.get(position - 1).name, position);
        } else if (holder instanceof ViewTypeTwoHolder) {
            bindTypeTwo((ViewTypeTwoHolder) holder, recmds.get(position - 1).data, recmds.get(position - 1).name, position);
        } else if (holder instanceof ViewTypeThreeHolder) {
            bindTypeThree((ViewTypeThreeHolder) holder, recmds.get(position - 1).data, recmds.get(position - 1).name, position);
        } else if (holder instanceof ViewTypeFourHolder) {
            bindTypeFour((ViewTypeFourHolder) holder, novelLibraries, position);
        }
    }

    /**
     * Inflates one layout per view type with attachToRoot false, leaving attachment to
     * RecyclerView; holder stays null only for a type outside the six constants, which
     * getItemViewType never returns.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case TYPE_BANNER:
                View viewBanner = LayoutInflater.from(activity).inflate(R.layout.fragment_index_banner_item, parent, false);
                holder = new ViewTypeBannerHolder(viewBanner);
                break;
            case TYPE_ONE:
                View viewOne = LayoutInflater.from(activity).inflate(R.layout.fragment_index_list_item_1, parent, false);
                holder = new ViewTypeOneHolder(viewOne);
                break;
            case TYPE_TWO:
                View viewTwo = LayoutInflater.from(activity).inflate(R.layout.fragment_index_list_item_2, parent, false);
                holder = new ViewTypeTwoHolder(viewTwo);
                break;
            case TYPE_THREE:
                View viewThree = LayoutInflater.from(activity).inflate(R.layout.fragment_index_list_item_3, parent, false);
                holder = new ViewTypeThreeHolder(viewThree);
                break;
            case TYPE_FOUR:
                View viewFour = LayoutInflater.from(activity).inflate(R.layout.fragment_index_list_item_4, parent, false);
                holder = new ViewTypeFourHolder(viewFour);
                break;
            case TYPE_BOTTOM:
                View viewBottom = LayoutInflater.from(activity).inflate(R.layout.fragment_index_bottom_tip_item, parent, false);
                holder = new ViewTypeBottomHolder(viewBottom);
                break;
        }
        return holder;
    }

    private void openOtherWeb(String url) { // 打开其他网页
        // The URL is passed unchanged under JUMP_URL; banner links that already contain "//" come
        // here instead of CommonWebActivity.
        Intent intent = new Intent(activity, OtherWebActivity.class);
        intent.putExtra("JUMP_URL", url);
        activity.startActivity(intent);
    }

    private void openTopicDetail(String id) { // 打开话题详情
        // Banner redirect type 4 supplies its link_url here as the dynamic_id extra.
        Intent intent = new Intent(activity, TopicDetailActivity.class);
        intent.putExtra("dynamic_id", id);
        activity.startActivity(intent);
    }

    /**
     * Replaces the three list references with those in data rather than copying them, and does not
     * notify the RecyclerView, so the caller has to trigger a refresh afterwards.
     */
    public void setData(IndexDataModel.DataBeanX data) {
        this.banners = data.banners;
        this.recmds = data.recmds;
        this.novelLibraries = data.novel_librarys;
    }

    /**
     * Runs on every bind of row 0: it toggles the login prompt, re-supplies the banner pages and
     * click handler and re-attaches the five nav listeners; only the auto-turn start is guarded so
     * that it happens once per adapter.
     */
    private void bindBanner(ViewTypeBannerHolder holder) { // 绑定banner
        if (CommonUtils.isLoggedIn()) {
            holder.loginGuideIcon.setVisibility(View.GONE);
        } else {
            // 登录引导
            holder.loginGuideIcon.setVisibility(View.VISIBLE);
            // The login page is the API base URL plus the login path; when logged in no listener
            // is set and the icon is hidden.
            holder.loginGuideIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, WebLoginActivity.class);
                    intent.putExtra("JUMP_URL", ApiUrls.apiBaseUrl + ApiUrls.loginPath);
                    activity.startActivity(intent);
                }
            });
        }

        // banner
        holder.banner.setPages(new HolderCreator() {
            // Each banner page inflates item_localimage and is rendered by LocalImageHolderView.
            @Override
            public LocalImageHolderView createHolder(View itemView) {
                return new LocalImageHolderView<>(activity, itemView);
            }

            @Override
            public int getLayoutId() {
                return R.layout.item_localimage;
            }
        }, banners).setPageIndicator(
                new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused}
        ).setOnItemClickListener(new OnItemClickListener() {
            // position is the 0-based page index into banners; rapid repeat taps are dropped
            // before both the tracking call and navigation.
            @Override
            public void onItemClick(int position) {
                if (!CommonUtils.isRapidClick()) {
                    // 点击统计
                    CustomApi customApi = CustomApiClient.getInstance().getCustomApi();
                    // Tracking is sent with a 1-based position, so the first page reports position
                    // 1, together with sex.
                    HashMap<String, String> params = new HashMap<>();
                    params.put("event_id", "7417");
                    params.put("position", String.valueOf(position + 1));
                    params.put("sex", String.valueOf(sex));
                    // The request runs on the io scheduler, its result and errors are ignored by
                    // the empty observer, and the navigation below does not wait for it.
                    customApi.eventClick(params)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<EventClickModel>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(EventClickModel eventClickModel) {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onComplete() {

                                }
                            });

                    // redirect_type picks the target; a value outside 1 to 5 only sends the
                    // tracking event.
                    if (banners.get(position).redirect_type == 1) { // 1跳转h5
                        // A link containing "//" is treated as a complete URL for
                        // OtherWebActivity; anything else is handled as a path relative to the API
                        // base.
                        if (banners.get(position).link_url.contains("//")) {
                            openOtherWeb(banners.get(position).link_url);
                        } else {
                            try {
                                // Strips the "/?path=" marker and UTF-8 decodes the rest before
                                // prefixing the base URL, so "/?path=%2FFoo" becomes "/Foo" and
                                // opens apiBaseUrl + "/Foo"; Java always supports UTF-8, so the
                                // catch only logs.
                                String url = URLDecoder.decode(banners.get(position).link_url.replace("/?path=", ""), "UTF-8");
                                openCommonWeb(ApiUrls.apiBaseUrl + url);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (banners.get(position).redirect_type == 2) { // 2跳转作品详情
                        // click_source encodes the 1-based page and sex, so page 0 with sex 1
                        // gives index_recmd_1_1.
                        openCommonWeb(ApiUrls.apiBaseUrl + "/StoryDetails?novelId=" +
                                banners.get(position).link_url + "&click_source=" + "index_recmd_" + (position + 1) + "_" + sex + "&backStr=app&sex=" + sex);
                    } else if (banners.get(position).redirect_type == 3) { // 3跳转书单详情
                        // Here link_url is the library id for the book-list details page.
                        openCommonWeb(ApiUrls.apiBaseUrl + "/BookDetails?1click_source=index&backStr=app" + "&libraryId=" +
                                banners.get(position).link_url);
                    } else if (banners.get(position).redirect_type == 4) { // 4跳转话题详情
                        openTopicDetail(banners.get(position).link_url);
                    } else if (banners.get(position).redirect_type == 5) { // 5跳转互动
                        openInteractiveNovels();
                    }
                }
            }
        })
                .setPageIndicatorAlign(ConvenientBanner.Alignment.CENTER_HORIZONTAL);
        if (!bannerStarted) { // 只在第一次绑定时启动自动轮播
            // bannerStarted lives on the adapter, not the holder, so a banner holder created later
            // is not started again.
            holder.banner.startTurning();
            bannerStarted = true;
        }

        // 按钮点击事件
        holder.classificationLayout.setOnClickListener(new View.OnClickListener() { // 分类
            // Each of the five nav buttons reports a fixed index 0 to 4 to EventTracker before
            // opening its page; classification and ranking share RankingList and differ only in
            // sort.
            @Override
            public void onClick(View v) {
                if (!CommonUtils.isRapidClick()) {
                    EventTracker.trackNavButtonClick(activity, 0);
                    openCommonWeb(ApiUrls.apiBaseUrl + "/RankingList?backStr=app&sort=0");
                }
            }
        });

        holder.leaderboardLayout.setOnClickListener(new View.OnClickListener() { // 排行
            @Override
            public void onClick(View v) {
                if (!CommonUtils.isRapidClick()) {
                    EventTracker.trackNavButtonClick(activity, 1);
                    openCommonWeb(ApiUrls.apiBaseUrl + "/RankingList?backStr=app&sort=1");
                }
            }
        });

        holder.labelLayout.setOnClickListener(new View.OnClickListener() { // 标签
            @Override
            public void onClick(View v) {
                if (!CommonUtils.isRapidClick()) {
                    EventTracker.trackNavButtonClick(activity, 2);
                    openCommonWeb(ApiUrls.apiBaseUrl + "/Tags?backStr=app");
                }
            }
        });

        holder.endBookLayout.setOnClickListener(new View.OnClickListener() { // 完结书库
            @Override
            public void onClick(View v) {
                if (!CommonUtils.isRapidClick()) {
                    EventTracker.trackNavButtonClick(activity, 3);
                    openCommonWeb(ApiUrls.apiBaseUrl + "/RecmdsList?pageName=over&backStr=app");
                }
            }
        });

        holder.becomeAuthorLayout.setOnClickListener(new View.OnClickListener() { // 成为作者
            @Override
            public void onClick(View v) {
                if (!CommonUtils.isRapidClick()) {
                    EventTracker.trackNavButtonClick(activity, 4);
                    openCommonWeb(ApiUrls.apiBaseUrl + "/AuthorPost?backStr=app");
                }
            }
        });
    }

    private void openCommonWeb(String url) { // 打开常规web页
        // The URL must already include apiBaseUrl; banner types 1 to 3, the nav buttons and every
        // book and book-list click go through here.
        Intent intent = new Intent(activity, CommonWebActivity.class);
        intent.putExtra("JUMP_URL", url);
        activity.startActivity(intent);
    }

    private void openInteractiveNovels() {// 打开互动小说页
        // Stores the current time in milliseconds under open_interactive_novel_time before
        // tracking the click and launching the interactive page.
        PreferenceStore.getInstance().putLong("open_interactive_novel_time", System.currentTimeMillis());
        EventTracker.trackHeartButtonClick(activity);

        Intent intent = new Intent(activity, InteractiveNovelsPageActivity.class);
        activity.startActivity(intent);
    }


    /**
     * Shows the section's first book as a featured card and the rest in a horizontal strip; the
     * list must hold at least one book, since get(0) is read unconditionally. Clicks build a
     * StoryDetails URL whose click_source uses the adapter row position plus one, so the section
     * in row 1 reports index_recmd_2_ followed by sex.
     */
    private void bindTypeOne(ViewTypeOneHolder holder, ArrayList<IndexDataModel.DataBeanX.RecmdsBean.DataBean> arrayList, String name, int position) {
        IndexDataModel.DataBeanX.RecmdsBean.DataBean hotBook = arrayList.get(0);
        holder.bookName.setText(hotBook.title);
        ImageLoader.loadWithTransformBitmap(activity, hotBook.cover, holder.bookCover, CommonUtils.dpToPxGlobal(3.0F));
        holder.bookDesc.setText(hotBook.desc);
        holder.author.setText(hotBook.author_name);
        holder.bookStatus.setText(hotBook.is_end == 1 ? activity.getResources().getString(R.string.book_finish) :
                activity.getResources().getString(R.string.book_is_go_on));
        holder.styleName.setText(name);
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtils.isRapidClick()) {
                    openCommonWeb(ApiUrls.apiBaseUrl + "/StoryDetails?novelId=" +
                            hotBook.novel_id + "&click_source=" + "index_recmd_" + (position + 1) + "_" + sex + "&backStr=app&sex=" + sex);
                }
            }
        });

        // Word count is shown in units of ten thousand and rounded up after a one-decimal format:
        // a length of "123456" gives 12.3456, formats to "12.3" and displays 13万字. Locale.US keeps
        // "." as the decimal separator so parseDouble can read it back, and length must be a
        // numeric string or parseFloat throws.
        String wordNumStr = String.format(Locale.US, "%.1f", Float.parseFloat(hotBook.length) / 10000);
        holder.wordNum.setText((int) Math.ceil(Double.parseDouble(wordNumStr)) + "万字");

        // A new LayoutManager and inner adapter are created on every bind, replacing whatever a
        // recycled holder carried.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.bookList.setLayoutManager(linearLayoutManager);
        // subList is a view of books 1 to n-1 of the passed list, so a one-book section gives an
        // empty strip and click index pos 0 is the section's second book.
        List<IndexDataModel.DataBeanX.RecmdsBean.DataBean> reList = arrayList.subList(1, arrayList.size());

        IndexBookList2Adapter indexBookList2Adapter = new IndexBookList2Adapter(activity, reList);
        holder.bookList.setAdapter(indexBookList2Adapter);
        indexBookList2Adapter.setOnBookItemClickListener(new IndexBookList2Adapter.OnBookItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                if (!CommonUtils.isRapidClick()) {
                    openCommonWeb(ApiUrls.apiBaseUrl + "/StoryDetails?novelId=" + reList.get(pos).novel_id + "&click_source=" + "index_recmd_" + (position + 1) + "_" + sex + "&backStr=app&sex=" + sex);
                }
            }
        });

        LayoutInflater mInflater = LayoutInflater.from(activity);
        // At most three tags are shown; tags must be non-null for size() to be read.
        List<IndexDataModel.DataBeanX.RecmdsBean.DataBean.TagsBean> tagsBeans = hotBook.tags;
        if (tagsBeans.size() >= 3) {
            tagsBeans = hotBook.tags.subList(0, 3);
        }
        holder.tagLayout.setAdapter(new TagAdapter<IndexDataModel.DataBeanX.RecmdsBean.DataBean.TagsBean>(tagsBeans) {
            @Override
            public View getView(FlowLayout parent, int position, IndexDataModel.DataBeanX.RecmdsBean.DataBean.TagsBean tagsBean) {
                View view = mInflater.inflate(R.layout.index_book_tag_list_adapter_item, holder.tagLayout, false);
                TextView tv = view.findViewById(R.id.tv_label);
                tv.setText(tagsBean.name);

                return view;
            }
        });
    }

    /**
     * Lists every book of the section vertically under the section title; clicks index arrayList
     * directly, so pos 0 is the first book.
     */
    private void bindTypeTwo(ViewTypeTwoHolder holder, ArrayList<IndexDataModel.DataBeanX.RecmdsBean.DataBean> arrayList, String name, int position) {
        holder.styleName.setText(name);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        holder.bookList.setLayoutManager(linearLayoutManager);

        IndexBookList1Adapter indexBookList1Adapter = new IndexBookList1Adapter(activity, arrayList);
        holder.bookList.setAdapter(indexBookList1Adapter);
        indexBookList1Adapter.setOnBookClickListener(new IndexBookList1Adapter.OnBookClickListener() {
            @Override
            public void onItemClick(int pos) {
                if (!CommonUtils.isRapidClick()) {
                    openCommonWeb(ApiUrls.apiBaseUrl + "/StoryDetails?novelId=" + arrayList.get(pos).novel_id + "&click_source=" + "index_recmd_" + (position + 1) + "_" + sex + "&backStr=app&sex=" + sex);
                }
            }
        });
    }

    /**
     * Same flow as the vertical section, but laid out horizontally through IndexBookList3Adapter
     * for the large-cover row.
     */
    private void bindTypeThree(ViewTypeThreeHolder holder, ArrayList<IndexDataModel.DataBeanX.RecmdsBean.DataBean> arrayList, String name, int position) {
        holder.styleName.setText(name);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.bookList.setLayoutManager(linearLayoutManager);

        IndexBookList3Adapter indexBookList3Adapter = new IndexBookList3Adapter(activity, arrayList);
        holder.bookList.setAdapter(indexBookList3Adapter);
        indexBookList3Adapter.setOnBookRowClickListener(new IndexBookList3Adapter.OnBookRowClickListener() {
            @Override
            public void onItemClick(int pos) {
                if (!CommonUtils.isRapidClick()) {
                    openCommonWeb(ApiUrls.apiBaseUrl + "/StoryDetails?novelId=" + arrayList.get(pos).novel_id + "&click_source=" + "index_recmd_" + (position + 1) + "_" + sex + "&backStr=app&sex=" + sex);
                }
            }
        });
    }

    /**
     * Shows all book-lists in a two-column grid; a click opens BookDetails for that entry's
     * novel_libary_id with click_source index.
     */
    private void bindTypeFour(ViewTypeFourHolder holder, ArrayList<IndexDataModel.DataBeanX.NovelLibraryBean> arrayList, int position) {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 2);
        holder.bookList.setLayoutManager(gridLayoutManager);

        IndexBookList4Adapter indexBookList4Adapter = new IndexBookList4Adapter(activity, arrayList);
        holder.bookList.setAdapter(indexBookList4Adapter);
        indexBookList4Adapter.setOnItemClickListener(new IndexBookList4Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                if (!CommonUtils.isRapidClick()) {
                    openCommonWeb(ApiUrls.apiBaseUrl + "/BookDetails?backStr=app" + "&libraryId=" +
                            arrayList.get(pos).novel_libary_id + "&click_source=" + "index");
                }
            }
        });
    }

    /**
     * Header row views: the banner, the five nav button layouts and the login prompt icon.
     */
    public class ViewTypeBannerHolder extends RecyclerView.ViewHolder {
        private LinearLayout classificationLayout, leaderboardLayout, becomeAuthorLayout, endBookLayout, labelLayout;
        private ConvenientBanner banner;
        private ImageView loginGuideIcon;

        public ViewTypeBannerHolder(View itemView) {
            super(itemView);

            banner = (ConvenientBanner) itemView.findViewById(R.id.convenientBanner);
            classificationLayout = itemView.findViewById(R.id.ll_classification);
            leaderboardLayout = itemView.findViewById(R.id.ll_leaderboard);
            becomeAuthorLayout = itemView.findViewById(R.id.ll_become_a_author);
            endBookLayout = itemView.findViewById(R.id.ll_end_book);
            labelLayout = itemView.findViewById(R.id.ll_label);
            loginGuideIcon = itemView.findViewById(R.id.iv_login_guide);
        }
    }

    /**
     * Featured-book card views plus the horizontal strip and tag row that bindTypeOne fills.
     */
    public class ViewTypeOneHolder extends RecyclerView.ViewHolder {
        RecyclerView bookList;
        ImageView bookCover;
        TextView bookName, bookDesc, author, bookStatus, wordNum, styleName;
        LinearLayout itemLayout;
        TagFlowLayout tagLayout;

        public ViewTypeOneHolder(View itemView) {
            super(itemView);

            itemLayout = itemView.findViewById(R.id.ll_layout_item);
            bookCover = itemView.findViewById(R.id.iv_book);
            bookName = itemView.findViewById(R.id.tv_book_name);
            bookDesc = itemView.findViewById(R.id.tv_book_desc);
            author = itemView.findViewById(R.id.tv_author);
            bookStatus = itemView.findViewById(R.id.tv_book_status);
            wordNum = itemView.findViewById(R.id.tv_word_num);
            bookList = itemView.findViewById(R.id.rv_book_list); // 小图横滑
            styleName = itemView.findViewById(R.id.tv_style_name);
            tagLayout = itemView.findViewById(R.id.tag_flowlayout);
        }
    }

    /**
     * Vertical section row: a title and the inner book list.
     */
    public class ViewTypeTwoHolder extends RecyclerView.ViewHolder {
        RecyclerView bookList;
        TextView styleName;

        public ViewTypeTwoHolder(View itemView) {
            super(itemView);

            bookList = itemView.findViewById(R.id.rv_book_list); // 小图竖滑
            styleName = itemView.findViewById(R.id.tv_style_name);
        }
    }

    /**
     * Horizontal large-cover section row; its list view uses a different id from the other
     * sections.
     */
    public class ViewTypeThreeHolder extends RecyclerView.ViewHolder {
        RecyclerView bookList;
        TextView styleName;

        public ViewTypeThreeHolder(View itemView) {
            super(itemView);

            bookList = itemView.findViewById(R.id.rv_book_big_horizontal); // 大图横滑
            styleName = itemView.findViewById(R.id.tv_style_name);
        }
    }

    /**
     * Book-list grid row; only the inner RecyclerView is bound.
     */
    public class ViewTypeFourHolder extends RecyclerView.ViewHolder {
        RecyclerView bookList;

        public ViewTypeFourHolder(View itemView) {
            super(itemView);

            bookList = itemView.findViewById(R.id.rv_book_list); // 书单两图
        }
    }

    /**
     * Bottom tip row; its layout is static and onBindViewHolder binds nothing to it.
     */
    public class ViewTypeBottomHolder extends RecyclerView.ViewHolder {
        public ViewTypeBottomHolder(View itemView) {
            super(itemView);
        }
    }
}
