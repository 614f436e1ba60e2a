/*
 * Lets the user pick up to two forum tags for a new post, then hands the choice back over EventBus
 * instead of sending the post itself. onCreate builds the views and asks CirclePresenter for the
 * tags, and onDataLoaded fills the TagFlowLayout from the result. Selection is kept in two places:
 * the selected flag on each tagList element, which getSelectedTags reads for the limit and the
 * publish request, and each label view's tag string, which drives the chip's look. Publishing
 * posts a PublishCircleNotify with the comma-joined ids, and a later PublishCircleSuccessNotify
 * closes the screen; leaving early posts IsChooseTagFinishNotify only when some tag is chosen.
 */
package com.brarelix.novel.module.circle.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarelix.novel.R;
import com.brarelix.novel.base.activity.BaseActivity;
import com.brarelix.novel.base.view.DataView;
import com.brarelix.novel.base.view.ToastUtil;
import com.brarelix.novel.data.model.BaseModel;
import com.brarelix.novel.model.eventbus.circle.IsChooseTagFinishNotify;
import com.brarelix.novel.model.eventbus.circle.PublishCircleNotify;
import com.brarelix.novel.model.eventbus.circle.PublishCircleSuccessNotify;
import com.brarelix.novel.module.circle.model.ForumTagsModel;
import com.brarelix.novel.presenter.circle.CirclePresenter;
import com.brarelix.novel.util.NetworkUtil;
import com.brarelix.novel.widget.CircleTitleBar;
import com.brarelix.novel.widget.flowlayout.FlowLayout;
import com.brarelix.novel.widget.flowlayout.TagAdapter;
import com.brarelix.novel.widget.flowlayout.TagFlowLayout;
import com.ixlara.corelibrary.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 帖子标签选择管理类
 */

public class ChooseTagActivity extends BaseActivity implements DataView {
    private TagFlowLayout tagLayout;
    private CircleTitleBar titleBar;
    private CirclePresenter presenter;

    /**
     * 标签列表
     */
    private List<ForumTagsModel.DataBeanX.DataBean> tagList = new ArrayList<>();

    /**
     * initViews runs before loadTags so tagLayout and its listeners exist before the tag data is
     * requested.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_tag);
        initViews();

        loadTags();

    }

    /**
     * The presenter gets this activity as its DataView, so the tag list comes back through
     * onDataLoaded.
     */
    private void loadTags() {
        presenter = new CirclePresenter(this);
        presenter.loadForumTags(30);
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("发布动态");
        titleBar.setRightTextResource(getString(R.string.publish));

        // The publish button starts gray because nothing is selected yet; the OnSelectListener
        // below switches its colors.
        titleBar.setRightTextColor(getResources().getColor(R.color.main_text_gray_color));
        // The back arrow goes through notifyAndFinish, as the system back key does, so both report
        // a finished selection the same way.
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyAndFinish();
            }
        });
        tagLayout = findViewById(R.id.tag_flowlayout);



        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that isFastClick(1500) flags as repeated are ignored, so a quick double tap
                // cannot post two publish requests.
                if (!CommonUtils.isFastClick(1500)) {
                    // Without a network the request is not handed off at all; a toast asks the
                    // user to retry.
                    if (!NetworkUtil.isNetworkAvailable(ChooseTagActivity.this)) {
                        ToastUtil.showToast(getString(R.string.expert_retry_network_connection));
                        return;
                    }

                    //告知上层页面执行发帖请求
                    if (getSelectedTags() != null) {
                        // At least one tag is required; with none a toast asks for a tag and
                        // nothing is posted.
                        if (getSelectedTags().size() != 0) {
                            showLoading();
                            // This activity never calls the server for the post: the page
                            // listening for PublishCircleNotify sends it with ids such as "4,12",
                            // and this screen closes when PublishCircleSuccessNotify arrives.
                            EventBus.getDefault().post(new PublishCircleNotify(joinTagIds(getSelectedTags())));
                        } else {
                            ToastUtil.showToast("发布前请打上标签哦~");
                        }
                    }
                }
            }
        });


        // Each tap toggles one chip by hand: the label's view tag, "unselect" or "select", decides
        // the direction, so getTag() must return a non-null value for every chip, and position
        // must index the same tagList the adapter was built from.
        tagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                final RelativeLayout rlContainer = view.findViewById(R.id.rl_container);
                final TextView tvLable = view.findViewById(R.id.tv_label);
                final ImageView imgIcon = view.findViewById(R.id.iv_icon);

                if(tvLable.getTag().equals("unselect")){
                    // The limit counts flags already set, so with A and B chosen a tap on C only
                    // shows a toast and leaves A and B selected.
                    if(getSelectedTags().size() >= 2){
                        ToastUtil.showToast("最多添加2个标签哦");
                    }else{
                        rlContainer.setBackgroundResource(R.drawable.bg_choose_tag_hoverl);
                        tvLable.setTag("select");
                        tvLable.setTextColor(getResources().getColor(R.color.white));
                        imgIcon.setImageResource(R.drawable.ic_choose_tag_hover);

                        // This flag is what getSelectedTags reads, so it has to change together
                        // with the chip's look.
                        tagList.get(position).selected = true;
                    }
                }else{
                    // Any tag other than "unselect" deselects, and removing a tag needs no limit
                    // check.
                    rlContainer.setBackgroundResource(R.drawable.bg_choose_tag_normal);
                    tvLable.setTag("unselect");
                    tvLable.setTextColor(getResources().getColor(R.color.text_choose_tag_normal));
                    imgIcon.setImageResource(R.drawable.ic_choose_tag_normal);

                    // Clearing the flag drops this tag from the next getSelectedTags result and
                    // frees a slot under the two-tag limit.
                    tagList.get(position).selected = false;
                }

                return true;
            }
        });

        // The title button follows the position set TagFlowLayout reports, not the selected flags
        // on tagList: white on the active background when the set is non-empty, gray otherwise.
        tagLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {

                if (selectPosSet.size() == 0) {


                    titleBar.setRightTextColor(getResources().getColor(R.color.main_text_gray_color));
                    titleBar.setRightButtonBg(R.drawable.bg_circle_button_gray);
                } else {
                    titleBar.setRightTextColor(getResources().getColor(R.color.white));
                    titleBar.setRightButtonBg(R.drawable.bg_circle_button);
                }
            }
        });
    }


    /**
     * The system back key takes the same path as the title bar's back arrow.
     */
    @Override
    public void onBackPressed() {
        notifyAndFinish();
    }

    //通知发动态的页面，标签是否已经选择完毕
    private void notifyAndFinish() {
        // IsChooseTagFinishNotify(true) goes out only when at least one tag is chosen; with none
        // the screen simply closes and nothing is posted.
        if (getSelectedTags() != null && getSelectedTags().size() != 0) {
            //标签已经选择过了
            IsChooseTagFinishNotify notify = new IsChooseTagFinishNotify(true);
            EventBus.getDefault().post(notify);
        }

        finish();
    }

    /**
     * A publish that succeeded on the listening page closes this screen; EventBus delivers the
     * event on the main thread, so finish() runs there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PublishCircleSuccessNotify notify) {

        finish();
    }

    /**
     * A code of 0 means success; any other code only shows msg and leaves the current tags as they
     * are.
     */
    @Override
    public void onDataLoaded(BaseModel model) {
        if(model.code == 0){
            if(model instanceof ForumTagsModel){
                ForumTagsModel tagsModel = (ForumTagsModel)model;
                // tagList is replaced by the response's list, so the old list and any selection
                // flags on it are discarded.
                tagList = tagsModel.data.data;
                final LayoutInflater mInflater = LayoutInflater.from(this);
                // getView only sets the label text and ignores the selected flag, so every new
                // chip shows the inflated layout's default look.
                tagLayout.setAdapter(new TagAdapter<ForumTagsModel.DataBeanX.DataBean>(tagList) {
                    @Override
                    public View getView(FlowLayout parent, int position, ForumTagsModel.DataBeanX.DataBean s) {
                        // Inflating against tagLayout with attachToRoot false gives the chip the
                        // parent's layout params while leaving the adding to TagFlowLayout.
                        View tagView = mInflater.inflate(R.layout.tag_list_adapter_item, tagLayout, false);
                        TextView tvLabel = (TextView) tagView.findViewById(R.id.tv_label);
                        tvLabel.setText(s.name);
                        return tagView;
                    }
                });
            }
        }else{
            ToastUtil.showToast(model.msg);
        }
    }

    /**
     * 获取选中的标签
     */
    private List<ForumTagsModel.DataBeanX.DataBean> getSelectedTags(){
        // Builds a new list in tagList order on every call and never returns null; when nothing is
        // selected the list is empty.
        List<ForumTagsModel.DataBeanX.DataBean> selectedFlags = new ArrayList<>();
        for(int i = 0;i < tagList.size();i++){
            if(tagList.get(i).selected){
                selectedFlags.add(tagList.get(i));
            }
        }

        return selectedFlags;
    }

    /**
     * 拼接TagId，比如：4,12,19
     */
    private String joinTagIds(List<ForumTagsModel.DataBeanX.DataBean> childList) {
        // The first id is appended bare and each later one after a comma, so ids 4 and 12 give
        // "4,12" and a single id 7 gives "7".
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < childList.size(); i++) {
            if (i == 0) {
                stringBuilder.append(childList.get(0).id);
            } else {
                stringBuilder.append(",");
                stringBuilder.append(childList.get(i).id);
            }
        }

        return stringBuilder.toString();
    }
}
