/*
 * Most loaders convert numeric arguments with String.valueOf and send every field as a string;
 * loadMessageTypes is the one loader that sends an Integer map. uploadImage is the one method that
 * checks connectivity and shows the loading state, using the context and loadingView set by the
 * constructor. The four loaders that call getForumPosts differ only in which of source_page,
 * tag_id, sort and is_refresh they send. The forum home screen uses loadForumTagsPaged,
 * loadCircleBanners and loadForumPostsBySource.
 */
package com.brarelix.novel.presenter.circle;

import android.content.Context;

import com.brarelix.novel.base.view.BaseView;
import com.brarelix.novel.base.view.DataView;
import com.brarelix.novel.common.presenter.BasePresenter;
import com.brarelix.novel.module.circle.client.CircleApi;
import com.brarelix.novel.module.circle.client.CircleClient;
import com.brarelix.novel.util.Md5Util;
import com.brarelix.novel.util.NetworkUtil;
import com.ixlara.corelibrary.utils.CommonUtils;
import com.trello.rxlifecycle3.components.RxActivity;
import com.trello.rxlifecycle3.components.support.RxFragment;
import com.trello.rxlifecycle3.components.support.RxFragmentActivity;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Presenter for the circle and forum screens. Each loader builds a form-style parameter map and
 * passes the API call to request(), which delivers results to the host's DataView and BaseView.
 */
public class CirclePresenter extends BasePresenter {
    /**
     * The same host object that the constructor also hands to the base class.
     */
    private DataView listView;
    /**
     * The host as BaseView; uploadImage shows the no-network or loading state on it.
     */
    private BaseView loadingView;
    /**
     * Needed by the connectivity check in uploadImage.
     */
    private Context context;

    private CircleApi api;

    /**
     * The fragment must implement both DataView and BaseView, or these casts throw
     * ClassCastException. The context is taken from the fragment, so it is null if the fragment is
     * not attached yet.
     */
    public CirclePresenter(RxFragment fragment) {
        super(fragment, (DataView) fragment, (BaseView) fragment);
        this.listView = (DataView) fragment;
        this.loadingView = (BaseView) fragment;
        this.context = fragment.getContext();
        api = CircleClient.getInstance().getCircleApi();
    }

    /**
     * Values go into the map as given; tags and pics are single strings, so any joining of several
     * tags or images is left to the caller.
     */
    public void publishDynamic(String content, String tag, String images) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("content", content);
        paramsMap.put("tags", tag);
        paramsMap.put("pics", images);

        request(api.dynamicSend(paramsMap));
    }

    /**
     * Sends the same fields as loadTagForumPosts plus is_refresh fixed to 1.
     */
    public void loadForumPostsByTag(String sourcePage, String tagId, int sort, int page) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("source_page", sourcePage);
        paramsMap.put("tag_id", tagId);
        paramsMap.put("sort", String.valueOf(sort));
        paramsMap.put("p", String.valueOf(page));
        paramsMap.put("is_refresh", "1");

        request(api.getForumPosts(paramsMap));
    }

    public void loadTagDetail(String tag_id) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("tag_id", tag_id);
        request(api.getForumTagDetail(paramsMap));
    }

    /**
     * Always asks for page 1 with a limit of 100; there is no argument for later pages.
     */
    public void loadNovelTags() {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("limit", "100");
        paramsMap.put("p", "1");
        request(api.novelTags(paramsMap));
    }

    public void loadNovelDetailEvaluates(String novel_id) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("novel_id", novel_id);
        request(api.novelEvaluatesNovelDetail(paramsMap));
    }

    /**
     * When offline, shows the no-network state and sends nothing. Otherwise shows loading and
     * posts one multipart part named image; its file name is an MD5 of the original name plus the
     * current millis, with the extension kept: cover.jpg becomes md5 of "cover.jpg" followed by
     * the time, then .jpg.
     */
    public void uploadImage(String path) {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            loadingView.showNoNetwork();
            return;
        }
        loadingView.showLoading();

        File image = new File(path);
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        RequestBody rb = RequestBody.create(MediaType.parse("image/jpg"), image);
        long time = System.currentTimeMillis();
        String imageSuffix = "." + CommonUtils.getFileExtension(image.getName());
        multipartBuilder.addFormDataPart("image", Md5Util.md5(image.getName() + time) + imageSuffix, rb);
        List<MultipartBody.Part> parts = multipartBuilder.build().parts();
        request(api.uploadImage(parts));
    }

    /**
     * Takes no parameters.
     */
    public void loadGroupMessage() {
        request(api.groupMessage());
    }

    /**
     * Same rule as the fragment constructor: the activity must implement DataView and BaseView.
     * The activity itself serves as the context.
     */
    public CirclePresenter(RxActivity activity) {
        super(activity, (DataView) activity, (BaseView) activity);
        this.listView = (DataView) activity;
        this.loadingView = (BaseView) activity;
        this.context = activity;
        api = CircleClient.getInstance().getCircleApi();
    }

    public void loadNovelBeAlike(String novel_id) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("novel_id", novel_id);

        request(api.novelBeAlike(paramsMap));
    }

    /**
     * Sends only limit; loadForumTagsPaged also sends the page number p.
     */
    public void loadForumTags(int limit) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("limit", String.valueOf(limit));

        request(api.getForumTags(paramsMap));
    }

    /**
     * Sends the same fields as loadForumPostsBySource plus is_refresh fixed to 1.
     */
    public void loadForumPostsBySort(String sourcePage, int sort, int page) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("source_page", sourcePage);
        paramsMap.put("sort", String.valueOf(sort));
        paramsMap.put("p", String.valueOf(page));
        paramsMap.put("is_refresh", "1");
        request(api.getForumPosts(paramsMap));
    }

    public CirclePresenter(RxFragmentActivity activity) {
        super(activity, (DataView) activity, (BaseView) activity);
        this.listView = (DataView) activity;
        this.loadingView = (BaseView) activity;
        this.context = activity;
        api = CircleClient.getInstance().getCircleApi();
    }

    /**
     * The forum home calls this with limit 3 and cycles page from 1 up to the reply's total_page.
     */
    public void loadForumTagsPaged(int limit, int page) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("limit", String.valueOf(limit));
        paramsMap.put("p", String.valueOf(page));

        request(api.getForumTags(paramsMap));
    }

    /**
     * Like loadForumPostsByTag, but without is_refresh.
     */
    public void loadTagForumPosts(String sourcePage, String tagId, int sort, int page) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("source_page", sourcePage);
        paramsMap.put("tag_id", tagId);
        paramsMap.put("sort", String.valueOf(sort));
        paramsMap.put("p", String.valueOf(page));

        request(api.getForumPosts(paramsMap));
    }

    /**
     * The topic id is sent under the plain key id.
     */
    public void loadTopicDetail(String topicId) {
        HashMap<String, String> paramsMap = new HashMap<>();

        paramsMap.put("id", topicId);

        request(api.getCircleTopicDetailData(paramsMap));
    }

    /**
     * Loads the user's posts with sort fixed to 1; the caller chooses only the page.
     */
    public void loadUserForumPosts(int page) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("sort", "1");
        paramsMap.put("p", String.valueOf(page));
        request(api.getUserForumPosts(paramsMap));
    }

    /**
     * The forum home calls this with sort 2: page 1 on refresh, then higher pages on load-more.
     */
    public void loadForumPostsBySource(String sourcePage, int sort, int page) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("source_page", sourcePage);
        paramsMap.put("sort", String.valueOf(sort));
        paramsMap.put("p", String.valueOf(page));

        request(api.getForumPosts(paramsMap));
    }

    public void loadNovelEvaluates(String novel_id, int page) {
        HashMap<String, String> paramsMap = new HashMap<>();

        paramsMap.put("novel_id", novel_id);
        paramsMap.put("p", String.valueOf(page));

        request(api.novelEvaluates(paramsMap));
    }

    public void loadTopicComments(String forum_post_id, int page) {
        HashMap<String, String> paramsMap = new HashMap<>();

        paramsMap.put("forum_post_id", forum_post_id);
        paramsMap.put("p", String.valueOf(page));

        request(api.getCircleTopicCommentData(paramsMap));
    }

    /**
     * Unlike the other loaders, this map holds Integer values, so both numbers are passed without
     * String conversion.
     */
    public void loadMessageTypes(int message_type, int page) {
        HashMap<String, Integer> paramsMap = new HashMap<>();
        paramsMap.put("message_type", message_type);
        paramsMap.put("p", page);
        request(api.messageTypeList(paramsMap));
    }

    public void sendTopicComment(String forum_post_id, String content) {
        HashMap<String, String> paramsMap = new HashMap<>();

        paramsMap.put("forum_post_id", forum_post_id);
        paramsMap.put("content", content);

        request(api.sendCommentForTopic(paramsMap));
    }

    /**
     * position_id is fixed, so this loader takes no arguments.
     */
    public void loadCircleBanners() {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("position_id", "5");
        request(api.getCircleBanners(paramsMap));
    }

    public void deleteForumPost(String forum_post_id) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("forum_post_id", forum_post_id);
        request(api.delForumPost(paramsMap));
    }

    /**
     * score is sent as its decimal string, so 4 becomes "4".
     */
    public void publishNovelEvaluate(String novel_id, int score, String tags, String content) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("novel_id", novel_id);
        paramsMap.put("score", String.valueOf(score));
        paramsMap.put("tags", tags);
        paramsMap.put("content", content);
        request(api.publishNovelEvaluate(paramsMap));
    }
}
