/*
 * Lets the user rate a novel with stars, pick up to four tags and write an optional comment, then
 * publish the review through presenter9. onCreate wires the views first. initData then creates the
 * presenter, reads the novel id and requests the tag list. Both the tag list and the publish
 * result come back through onDataLoaded. Which tags are chosen is held only in the selected flag
 * of each entry in tags, which getSelectedTags and joinTagIds read at publish time. The publish
 * button swaps between two background and text-colour styles depending on whether any tag is
 * chosen or the comment has text.
 */
package com.brarelix.novel.module.bookcontent.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarelix.novel.R;
import com.brarelix.novel.base.activity.BaseActivity;
import com.brarelix.novel.base.view.DataView;
import com.brarelix.novel.base.view.ToastUtil;
import com.brarelix.novel.data.model.BaseModel;
import com.brarelix.novel.model.eventbus.book.RefreshBookCommentNotify;
import com.brarelix.novel.module.bookcontent.model.NovelTagsModel;
import com.brarelix.novel.module.bookcontent.model.PublishNovelEvaluateModel;
import com.brarelix.novel.presenter.circle.CirclePresenter;
import com.brarelix.novel.util.EventTracker;
import com.brarelix.novel.util.NetworkUtil;
import com.brarelix.novel.widget.CircleTitleBar;
import com.brarelix.novel.widget.flowlayout.FlowLayout;
import com.brarelix.novel.widget.flowlayout.TagAdapter;
import com.brarelix.novel.widget.flowlayout.TagFlowLayout;
import com.brarelix.novel.widget.ratingbar.BaseRatingBar;
import com.ixlara.corelibrary.utils.CommonUtils;
import com.ixlara.corelibrary.utils.Logger;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class WriteBookCommentActivity extends BaseActivity implements DataView, View.OnTouchListener {


    /**
     * Read from the "novel_id" intent extra; getStringExtra gives null if the extra is absent.
     * Sent with the review and carried by the refresh event after a successful publish.
     */
    private String novelId;
    private BaseRatingBar ratingBar;
    private EditText commentEdit;
    private TagFlowLayout tagLayout;
    private RelativeLayout publishLayout;
    private CirclePresenter presenter9;
    private TextView publishText;

    /**
     * Whole stars taken from the rating bar listener; the int cast drops any fraction, so 3.5
     * becomes 3.
     */
    private int starRating;
    /**
     * Starts empty so getSelectedTags returns nothing before the tags arrive. Replaced wholesale
     * in onDataLoaded by the same list handed to the tag adapter, so a click position indexes the
     * matching entry.
     */
    private List<NovelTagsModel.DataBeanX.DataBean> tags = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before initData, because initData calls ratingBar.setRating and
        // ratingBar is only assigned in initViews.
        setContentView(R.layout.activity_write_book_comment);
        initViews();
        initData();
    }

    private void initData() {
        presenter9 = new CirclePresenter(this);
        novelId = getIntent().getStringExtra("novel_id");
        // The reply arrives later in onDataLoaded as a NovelTagsModel, which fills tags and the
        // tag layout.
        presenter9.loadNovelTags();
        ratingBar.setRating(5);
    }

    private void initViews() {
        CircleTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("写书评");
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ratingBar = findViewById(R.id.starview);
        publishLayout = findViewById(R.id.rl_publish);
        commentEdit = findViewById(R.id.et_comment);
        commentEdit.addTextChangedListener(commentWatcher);
        commentEdit.setOnTouchListener(this);
        tagLayout = findViewById(R.id.tag_flowlayout);
        publishText = findViewById(R.id.tv_publish);

        ratingBar.setOnRatingChangeListener(new BaseRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChanged(BaseRatingBar ratingBar, float rating) {
                starRating = (int) rating;
                Logger.debug("Quin", "starView--->" + String.valueOf(starRating));
            }
        });
        publishLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Publishing only goes ahead when isFastClick(1500) returns false. After that the
                // network must be available, and at least one tag or a non-blank comment is
                // required.
                if (!CommonUtils.isFastClick(1500)) {
                    if (!NetworkUtil.isNetworkAvailable(WriteBookCommentActivity.this)) {
                        ToastUtil.showToast(getString(R.string.expert_retry_network_connection));
                        return;
                    }
                    String commentContent = commentEdit.getText().toString();
                    // trim() means a comment of only spaces counts as empty, but the untrimmed
                    // text is what gets sent.
                    if (getSelectedTags().size() == 0 && TextUtils.isEmpty(commentContent.trim())) {
                        ToastUtil.showToast("加个标签或写说点感想吧");
                        return;
                    }
                    // The star count is doubled before sending, so 4 stars goes out as 8. The
                    // selected tag ids go out as one comma-joined string.
                    presenter9.publishNovelEvaluate(novelId, starRating * 2, joinTagIds(getSelectedTags()), commentContent);
                }
            }
        });
        tagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                RelativeLayout tagView = view.findViewById(R.id.rl_container);
                TextView tagLabel = view.findViewById(R.id.tv_label);
                // A label whose tag is "unselect" becomes selected unless four tags are already
                // chosen, in which case a toast is shown. Any other tag value is switched back to
                // unselected. The view's look, the label's tag string and the entry's selected
                // flag are changed together so they stay in step.
                if (tagLabel.getTag().equals("unselect")) {
                    if (getSelectedTags().size() >= 4) {
                        ToastUtil.showToast("最多添加4个标签哦");
                    } else {
                        tagView.setBackgroundResource(R.drawable.bg_book_tag_hover);
                        tagLabel.setTag("select");
                        tagLabel.setTextColor(getResources().getColor(R.color.color_save));
                        tags.get(position).selected = true;
                    }
                } else {
                    tagView.setBackgroundResource(R.drawable.bg_book_tag_normal);
                    tagLabel.setTag("unselect");
                    tagLabel.setTextColor(getResources().getColor(R.color.chapter_name_readed_color));
                    tags.get(position).selected = false;
                }
                return true;
            }
        });
        tagLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {
                // With no positions selected, the button keeps its active style if the comment has
                // non-blank text, and otherwise takes the bg_publish_novel_evaluate style. Any
                // selection gives the active style.
                if (selectPosSet.size() == 0) {
                    if (!TextUtils.isEmpty(commentEdit.getText().toString().trim())) return;
                    publishLayout.setBackgroundResource(R.drawable.bg_publish_novel_evaluate);
                    publishText.setTextColor(getResources().getColor(R.color.chapter_name_readed_color));
                } else {
                    publishLayout.setBackgroundResource(R.drawable.bg_button_add_shelfbook);
                    publishText.setTextColor(getResources().getColor(R.color.dialog_default_text_color));
                }
            }
        });
    }

    /**
     * Joins ids in list order with commas and no trailing separator. Ids 3 and 7 give "3,7", and
     * an empty list gives "".
     */
    private String joinTagIds(List<NovelTagsModel.DataBeanX.DataBean> selectedTags) {
        StringBuilder tagIds = new StringBuilder();
        for (int t = 0; t < selectedTags.size(); t++) {
            if (t == 0) {
                tagIds.append(selectedTags.get(0).id);
            } else {
                tagIds.append(",").append(selectedTags.get(t).id);
            }
        }
        return tagIds.toString();
    }

    /**
     * Builds a new list on each call from the selected flags, in the order the tags were loaded.
     */
    private List<NovelTagsModel.DataBeanX.DataBean> getSelectedTags() {
        List<NovelTagsModel.DataBeanX.DataBean> selectedTags = new ArrayList<>();
        for (int s = 0; s < tags.size(); s++) {
            if (tags.get(s).selected) {
                selectedTags.add(tags.get(s));
            }
        }
        return selectedTags;
    }

    /**
     * As a field initializer this is created before onCreate runs, so it is non-null when
     * initViews attaches it.
     */
    private TextWatcher commentWatcher = new TextWatcher() {
        private CharSequence text;

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            text = charSequence;
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Any text gives the active button style. Empty text only restores the
            // bg_publish_novel_evaluate style when no tag is selected, so that chosen tags still
            // keep the button active.
            if (text.length() > 0) {
                publishLayout.setBackgroundResource(R.drawable.bg_button_add_shelfbook);
                publishText.setTextColor(getResources().getColor(R.color.dialog_default_text_color));
            } else {
                if (getSelectedTags().size() == 0) {
                    publishLayout.setBackgroundResource(R.drawable.bg_publish_novel_evaluate);
                    publishText.setTextColor(getResources().getColor(R.color.chapter_name_readed_color));
                }
            }
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While the comment box can scroll, the parent is asked not to intercept touches, and that
        // request is released on ACTION_UP. Returning false leaves the EditText to handle the
        // event itself.
        if (v.getId() == R.id.et_comment && canScroll(commentEdit)) {
            //通知父布局不要拦截点击事件
            v.getParent().requestDisallowInterceptTouchEvent(true);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                v.getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        return false;
    }

    @Override
    public void onDataLoaded(BaseModel data) {
        // A code of 0 means success. Any other code shows the server's msg as a toast, whichever
        // request it answers.
        if (data.code == 0) {
            if (data instanceof NovelTagsModel) {
                this.tags = ((NovelTagsModel) data).data.data;
                LayoutInflater mInflater = LayoutInflater.from(this);
                tagLayout.setAdapter(new TagAdapter<NovelTagsModel.DataBeanX.DataBean>(this.tags) {
                    @Override
                    public View getView(FlowLayout parent, int position, NovelTagsModel.DataBeanX.DataBean o) {
                        View tagView = mInflater.inflate(R.layout.write_book_tag_item, tagLayout, false);
                        TextView label = tagView.findViewById(R.id.tv_label);
                        label.setText(o.name);
                        return tagView;
                    }
                });
            } else if (data instanceof PublishNovelEvaluateModel) {
                // A successful publish logs the event, posts RefreshBookCommentNotify with the
                // novel id over EventBus, and closes the screen.
                PublishNovelEvaluateModel publishModel = (PublishNovelEvaluateModel) data;
                EventTracker.trackReviewPublish(this, novelId);
                RefreshBookCommentNotify event = new RefreshBookCommentNotify(novelId);
                EventBus.getDefault().post(event);
                finish();
            }
        } else {
            ToastUtil.showToast(data.msg);
        }
    }

    /**
     * The scroll range is the laid-out text height minus the visible content height. Example: text
     * 600px in a 300px view with 20px top and bottom padding gives 600 − 260 = 340. Short text
     * gives a negative range: 100px of text gives −160, and at scrollY 0 the method returns false.
     */
    private boolean canScroll(EditText editText) {
        int scrollY = editText.getScrollY();


        int scrollRange = editText.getLayout().getHeight() - (editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom());
        if (scrollRange == 0) return false;

        return scrollY > 0 || scrollY < scrollRange - 1;
    }
}
