/*
 * Turns screen actions into CustomApi calls. Each public method builds a map of request
 * parameters, picks the endpoint and passes the resulting Observable to request, which is
 * inherited from BasePresenter. Each constructor hands the host to the base class cast to both
 * DataView and BaseView, so the host must implement both interfaces or construction throws
 * ClassCastException. Every instance shares the one CustomApi proxy from CustomApiClient.
 */
package com.brarelix.novel.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.brarelix.novel.base.view.BaseView;
import com.brarelix.novel.base.view.DataView;
import com.brarelix.novel.common.presenter.BasePresenter;
import com.brarelix.novel.util.DeviceInfo;
import com.trello.rxlifecycle3.components.RxActivity;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;
import com.trello.rxlifecycle3.components.support.RxFragment;
import com.trello.rxlifecycle3.components.support.RxFragmentActivity;
import com.umeng.analytics.AnalyticsConfig;

import java.util.HashMap;

public class CustomPresenter extends BasePresenter {

    /**
     * Set by the activity constructors only; the fragment constructor leaves this field and
     * loadingView null.
     */
    private DataView view;
    private BaseView loadingView;
    /**
     * Read by checkVersion to look up the channel.
     */
    private Context context;
    private CustomApi api;

    public CustomPresenter(RxActivity activity) {
        super(activity, (DataView) activity, (BaseView) activity);
        this.view = (DataView) activity;
        this.loadingView = (BaseView) activity;
        this.context = activity;
        this.api = CustomApiClient.getInstance().getCustomApi();
    }

    public CustomPresenter(RxAppCompatActivity activity) {
        super(activity, (DataView) activity, (BaseView) activity);
        this.view = (DataView) activity;
        this.loadingView = (BaseView) activity;
        this.context = activity;
        this.api = CustomApiClient.getInstance().getCustomApi();
    }

    /**
     * For a fragment, context comes from getContext(), which returns null while the fragment is
     * not attached. Create the presenter after attachment if checkVersion will be called.
     */
    public CustomPresenter(RxFragment activity) {
        super(activity, (DataView) activity, (BaseView) activity);
        this.context = activity.getContext();
        this.api = CustomApiClient.getInstance().getCustomApi();
    }

    public CustomPresenter(RxFragmentActivity activity) {
        super(activity, (DataView) activity, (BaseView) activity);
        this.view = (DataView) activity;
        this.loadingView = (BaseView) activity;
        this.context = activity;
        this.api = CustomApiClient.getInstance().getCustomApi();
    }


    //版本检测
    public void checkVersion(long id) {
        HashMap<String, String> options = new HashMap<>();
        // The long is sent as its decimal string; for example, id 42 becomes prev_open_time=42.
        options.put("prev_open_time",String.valueOf(id));
        // The type "1" is fixed and the version string is the installed version name; the channel
        // comes from the analytics config, so context must be non-null.
        request(api.getVersonData("1", DeviceInfo.getVersionName(), AnalyticsConfig.getChannel(context),options));
    }

    //首页
    public void loadIndexData(String sex) {
        HashMap<String, String> options = new HashMap<>();
        options.put("sex", sex);
        request(api.getIndexData(options));
    }

    //活动状态
    public void loadTaskStatus(String task_id) {
        HashMap<String, String> options = new HashMap<>();
        options.put("task_id", task_id);
        request(api.getTaskStatus(options));
    }

    //购买小说
    public void buyNovel(String novel_id) {
        HashMap<String, String> options = new HashMap<>();
        options.put("novel_id", novel_id);
        request(api.novelBuy(options));
    }

    //完成活动
    public void finishTask(String task_id) {
        HashMap<String, String> options = new HashMap<>();
        options.put("task_id", task_id);
        request(api.taskFinish(options));
    }

    //获取活动列表
    public void loadTasks() {
        request(api.getTasks());
    }

    //声明报名互动小说
    public void openInteractNovel() {
        request(api.openInteractNovel());
    }

    //获取章节内容
    public void loadChapterDetail(String novelId, int chapterOrder, int preM, String catalogId) {
        HashMap<String, String> options = new HashMap<>();
        options.put("novel_id", novelId);
        options.put("order", String.valueOf(chapterOrder));
        options.put("is_preloading", String.valueOf(preM));
        // click_source is added only when catalogId is non-empty. TextUtils.isEmpty treats null
        // and "" alike, so both leave the parameter out.
        if (!TextUtils.isEmpty(catalogId))
            options.put("click_source", catalogId);
        request(api.chapterDetail(options));
    }

    //检查消息红点
    public void loadMessageRedDot(long id) {
        HashMap<String, Long> options = new HashMap<>();
        // A Long-valued map selects the messageRedDot overload that takes a map, not the
        // no-argument one.
        options.put("task_center_click_time", id);
        request(api.messageRedDot(options));
    }

    public void loadDailyNovel() {
        request(api.getDialyNovel());
    }

    /**
     * The three banner loaders differ only in position_id. Each sends that single query parameter
     * to getBanners.
     */
    public void loadBannerPosition9() {
        HashMap<String, String> options = new HashMap<>();
        options.put("position_id", "9");
        request(api.getBanners(options));
    }

    public void loadBannerPosition10() {
        HashMap<String, String> options = new HashMap<>();
        options.put("position_id", "10");
        request(api.getBanners(options));
    }

    public void loadBannerPosition8() {
        HashMap<String, String> options = new HashMap<>();
        options.put("position_id", "8");
        request(api.getBanners(options));
    }

    //获取书架列表
    public void loadBookShelfs(int page, int sort) {
        HashMap<String, String> options = new HashMap<>();
        // Page and sort go out as strings under p and sort; for example, page 2 with sort 0 sends
        // p=2 and sort=0.
        options.put("p", String.valueOf(page));
        options.put("sort", String.valueOf(sort));
        request(api.getBookShelfs(options));
    }

    public void deleteBookShelf(String id) {
        HashMap<String, String> options = new HashMap<>();
        options.put("novel_id", id);
        request(api.delBookShelf(options));
    }

    //上报点击事件
    public void reportEventClick(String refId, int refType, int sex) {
        HashMap<String, String> options = new HashMap<>();
        // refType is sent under the key position and sex as its decimal string. The two-argument
        // overload below omits sex.
        options.put("event_id", refId);
        options.put("position", String.valueOf(refType));
        options.put("sex", String.valueOf(sex));
        request(api.eventClick(options));
    }

    //上报点击事件--无性别
    public void reportEventClick(String refId, int refType) {
        // Sends the same event as the three-argument version, but the map has no sex key.
        HashMap<String, String> options = new HashMap<>();
        options.put("event_id", refId);
        options.put("position", String.valueOf(refType));
        request(api.eventClick(options));
    }

    //检验用户是否购买游戏章节
    public void checkUserIsPayGameChapter(int game_id, int pay_type, int internal_id) {
        // The map is Integer-valued to match userIsPayGameChapter, and autoboxing wraps each int.
        HashMap<String, Integer> options = new HashMap<>();
        options.put("game_id", game_id);
        options.put("pay_type", pay_type);
        options.put("internal_id", internal_id);
        request(api.userIsPayGameChapter(options));
    }



    //提交意见反馈
    public void submitFeedback(String content, String title, String contact, String images){
        HashMap<String, String> options = new HashMap<>();
        // Retrofit rejects a @FieldMap entry with a null value, so all four arguments must be
        // non-null.
        options.put("content", content);
        options.put("title", title);
        options.put("contact_information", contact);
        options.put("images", images);
        request(api.addFeedback(options));
    }
}
