/*
 * Renders a list of forum posts as RecyclerView cards, with one layout for each picture count from
 * one to nine. getItemViewType returns the picture count, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills the shared header, text, counter and tag views through
 * bindContent before sizing pictures through bindImages or bindSingleImage. Tapping a picture
 * sends a view event and opens a full-screen preview, tapping a tag opens the tag page, and taps
 * on the card body, comment area or text expander go to an OnTopicActionListener. The like button
 * sends a toggle request and, on success, updates both the visible card and the post object, so
 * later rebinds show the same state.
 */
package com.brarelix.novel.module.circle.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarelix.novel.ApiUrls;
import com.brarelix.novel.R;
import com.brarelix.novel.YokaApplication;
import com.brarelix.novel.activity.WebLoginActivity;
import com.brarelix.novel.base.viewholder.BaseViewHolder;
import com.brarelix.novel.data.model.BaseModel;
import com.brarelix.novel.module.circle.activity.TopicTagActivity;
import com.brarelix.novel.module.circle.client.CircleApi;
import com.brarelix.novel.module.circle.client.CircleClient;
import com.brarelix.novel.module.circle.model.DynamicListModel.DataBeanX;
import com.brarelix.novel.module.circle.model.TopicLikeModel;
import com.brarelix.novel.util.EventTracker;
import com.brarelix.novel.widget.ExpandableTextView;
import com.brarelix.novel.widget.preview.ImagePicker;
import com.brarelix.novel.widget.anim.FloatingTextAnimator;
import com.ixlara.corelibrary.image.ImageLoader;
import com.ixlara.corelibrary.utils.CommonUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The adapter stores the list reference it receives instead of a copy, so after changing that list
 * outside the adapter, the caller must call setItems or a notify method.
 */
public class TopicCircleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<DataBeanX.DataBean> items = new ArrayList();
    Context context;
    /**
     * One animator is shared by every card and is re-pointed at whichever like icon was tapped to
     * float a "+1" or "-1" label above it.
     */
    FloatingTextAnimator likeFloatHelper;
    private int displayMode = 0;
    private OnTopicActionListener listener;
    private String topicTitle;
    private String topicDesc;

    /**
     * Every view type uses this holder. images[i] and imageContainers[i] are filled from the same
     * index of the two id tables, so they always describe the same picture slot.
     */
    public static class ViewTypeSixHolderRecycle extends RecycleBaseViewHolder {
        public ImageView[] images = new ImageView[9];
        public RelativeLayout[] imageContainers = new RelativeLayout[9];


        ViewTypeSixHolderRecycle(View itemView) {
            super(itemView);
            // This loop needs both static id tables to hold exactly nine ids in matching slot
            // order, because it indexes them in step with the nine-element arrays.
            for (int i = 0; i < 9; i++) {
                this.images[i] = itemView.findViewById(imageViewIds[i]);
                this.imageContainers[i] = itemView.findViewById(relativeLayoutIds[i]);
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        DataBeanX.DataBean item = this.items.get(position);
        // The view type is the picture count, so a post with four pictures gets type 4 and the
        // item_four layout. A post with no pictures also gets type 1, shares the one-picture
        // layout, and has its picture area hidden at bind time.
        return (item.pics != null && item.pics.size() != 0) ? item.pics.size() : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DataBeanX.DataBean bean = this.items.get(position);
        if (holder instanceof RecycleBaseViewHolder) {
            bindContent((RecycleBaseViewHolder) holder, bean,position);
            // Every holder that onCreateViewHolder builds is a ViewTypeSixHolderRecycle, so the
            // casts hold. The picture area is hidden or shown explicitly in both branches because
            // one type-1 holder can be recycled between a post with no pictures and a post with
            // one picture.
            if (bean.pics == null || bean.pics.size() == 0) {
                ((ViewTypeSixHolderRecycle) holder).images[0].setVisibility(View.GONE);
                ((ViewTypeSixHolderRecycle) holder).imageContainer.setVisibility(View.GONE);
                return;
            }
            ((ViewTypeSixHolderRecycle) holder).images[0].setVisibility(View.VISIBLE);
            ((ViewTypeSixHolderRecycle) holder).imageContainer.setVisibility(View.VISIBLE);
            bindImages(bean, (ViewTypeSixHolderRecycle) holder);
            return;
        }

    }

    /**
     * These two parallel tables map slot indexes 0 to 8 to the picture view and its overlay
     * container in each layout.
     */
    private static int[] imageViewIds = new int[]{R.id.iv_img1, R.id.iv_img2, R.id.iv_img3, R.id.iv_img4, R.id.iv_img5, R.id.iv_img6, R.id.iv_img7, R.id.iv_img8, R.id.iv_img9};
    private static int[] relativeLayoutIds = new int[]{R.id.rl_img1, R.id.rl_img2, R.id.rl_img3, R.id.rl_img4, R.id.rl_img5, R.id.rl_img6, R.id.rl_img7, R.id.rl_img8, R.id.rl_img9};
    /**
     * The screen width is read once in the constructor, and every grid cell and single-picture
     * size is derived from it.
     */
    private int screenWidth;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(this.context).inflate(R.layout.dynamic_adapter_item_one, parent, false);
                holder = new ViewTypeSixHolderRecycle(view);
                return holder;
            case 2:
                view = LayoutInflater.from(this.context).inflate(R.layout.dynamic_adapter_item_two, parent, false);
                holder = new ViewTypeSixHolderRecycle(view);
                return holder;
            case 3:
                view = LayoutInflater.from(this.context).inflate(R.layout.dynamic_adapter_item_three, parent, false);
                holder = new ViewTypeSixHolderRecycle(view);
                return holder;
            case 4:
                view = LayoutInflater.from(this.context).inflate(R.layout.dynamic_adapter_item_four, parent, false);
                holder = new ViewTypeSixHolderRecycle(view);
                return holder;
            case 5:
                view = LayoutInflater.from(this.context).inflate(R.layout.dynamic_adapter_item_five, parent, false);
                holder = new ViewTypeSixHolderRecycle(view);
                return holder;
            case 6:
                view = LayoutInflater.from(this.context).inflate(R.layout.dynamic_adapter_item_six, parent, false);
                holder = new ViewTypeSixHolderRecycle(view);
                return holder;
            case 7:
                view = LayoutInflater.from(this.context).inflate(R.layout.dynamic_adapter_item_seven, parent, false);
                holder = new ViewTypeSixHolderRecycle(view);
                return holder;
            case 8:
                view = LayoutInflater.from(this.context).inflate(R.layout.dynamic_adapter_item_eight, parent, false);
                holder = new ViewTypeSixHolderRecycle(view);
                return holder;
            case 9:
                view = LayoutInflater.from(this.context).inflate(R.layout.dynamic_adapter_item_nine, parent, false);
                holder = new ViewTypeSixHolderRecycle(view);
                return holder;
        }
        return holder;

    }

    /**
     * Holds the header, text, counter, tag and action views that every card layout shares. The
     * outer adapter reads the private commentLayout directly, which Java allows for a nested
     * class.
     */
    public static class RecycleBaseViewHolder extends BaseViewHolder {
        public ImageView commentIcon;
        public LinearLayout containerLayout;
        public TextView tag1Text;
        public LinearLayout titleLayout;
        public ImageView moreIcon;
        public TextView nicknameText;
        public RelativeLayout zanLayout;
        public ImageView zanIcon;
        public TextView commentCountText;
        public ImageView headerImage;
        public TextView zanCountText;
        public ExpandableTextView contentText;
        public LinearLayout imageContainer;
        public RelativeLayout tag1Layout;
        public RelativeLayout tag2Layout;
        public TextView tag2Text;
        private RelativeLayout commentLayout;

        RecycleBaseViewHolder(View itemView) {
            super(itemView);
            this.containerLayout = itemView.findViewById(R.id.ll_container);
            this.titleLayout = itemView.findViewById(R.id.ll_title);
            this.headerImage = itemView.findViewById(R.id.iv_header);
            this.zanLayout = itemView.findViewById(R.id.rl_zan);
            this.zanIcon = itemView.findViewById(R.id.iv_zan);
            this.nicknameText = itemView.findViewById(R.id.tv_nickname);
            this.contentText = itemView.findViewById(R.id.tv_content);
            this.zanCountText = itemView.findViewById(R.id.tv_zan);
            this.commentIcon = itemView.findViewById(R.id.iv_comment);
            this.moreIcon = itemView.findViewById(R.id.iv_function_more);
            this.imageContainer = itemView.findViewById(R.id.ll_img_container);
            this.tag1Text = itemView.findViewById(R.id.tv_label_1);
            this.tag1Layout = itemView.findViewById(R.id.rl_tag_1);
            this.tag2Layout = itemView.findViewById(R.id.rl_tag_2);
            this.tag2Text = itemView.findViewById(R.id.tv_label_2);
            this.commentCountText = itemView.findViewById(R.id.tv_comment);
            this.commentLayout = itemView.findViewById(R.id.rl_comment);
        }
    }

    /**
     * The display mode is stored as given, and the list is adopted by reference, the same way
     * setItems adopts it.
     */
    public TopicCircleAdapter(Context context, List<DataBeanX.DataBean> data, int displayMode) {
        this.context = context;
        this.items = data;
        this.screenWidth = YokaApplication.screenWidth;
        this.likeFloatHelper = new FloatingTextAnimator(this.context);
        this.displayMode = displayMode;
    }

    /**
     * Opens the tag page for one tag. The source_page extra is fixed, so every tag tap from these
     * cards reports the same origin.
     */
    private void openTopicTag(String tagId, String tagName) {
        Intent intent = new Intent(this.context, TopicTagActivity.class);
        intent.putExtra("tag_id", tagId);
        intent.putExtra("tag_name", tagName);
        intent.putExtra("source_page", "forum_tag_group");
        this.context.startActivity(intent);
    }

    /**
     * This replaces the whole list and redraws every card, with no item-level change animations.
     */
    public void setItems(List<DataBeanX.DataBean> data) {
        this.items = data;
        notifyDataSetChanged();
    }

    public void setListener(OnTopicActionListener listener) {
        this.listener = listener;
    }

    /**
     * Lays out two to nine pictures as a grid of square cells and routes a single picture to
     * bindSingleImage. Because the view type equals the picture count, a holder reaching this
     * method was inflated for this same count.
     */
    public void bindImages(DataBeanX.DataBean bean, ViewTypeSixHolderRecycle holder) {
        final int count = bean.pics.size();
        if (count == 1) {
            bindSingleImage(bean, holder.images[0], holder.imageContainers[0]);
            return;
        }
        int size;
        // Counts of two and four use two columns, and other counts use three. On a 1080 px screen
        // at density 3, two columns give (1080 − 150) / 2 = 465 px, and three columns give (1080 −
        // 180) / 3 = 300 px per cell before the 2 dp side margins.
        if (count == 2 || count == 4) {
            size = (this.screenWidth - CommonUtils.dpToPxFromApp(this.context, 50.0f)) / 2;
        } else {
            size = (this.screenWidth - CommonUtils.dpToPxFromApp(this.context, 60.0f)) / 3;
        }
        for (int k = 0; k < count; k++) {
            LayoutParams vp = new LayoutParams(size, size);
            vp.leftMargin = CommonUtils.dpToPxFromApp(this.context, 2.0f);
            vp.rightMargin = CommonUtils.dpToPxFromApp(this.context, 2.0f);
            holder.images[k].setLayoutParams(vp);
            holder.images[k].setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A resize query is appended so the card loads a reduced image. The preview later
            // opens the bare path.
            ImageLoader.loadWithPlaceholder(this.context, bean.pics.get(k).path+ "?x-oss-process=image/resize,w_300", holder.images[k], R.drawable.bg_img_default);

            // The size field must be "<width>x<height>", for example "800x2000". A missing "x" or
            // non-numeric parts throw here.
            String[] strings = bean.pics.get(k).size.split("x");
            final float width = Float.parseFloat(strings[0]);
            final float height = Float.parseFloat(strings[1]);
            holder.imageContainers[k].setVisibility(View.GONE);
            // The overlay container appears only for tall pictures, where the height is at least
            // 2.5 times the width. For example, 800x2000 gives exactly 2.5 and shows it, while
            // 800x1900 gives 2.375 and hides it.
            if ((height / width) >= 2.5) {
                holder.imageContainers[k].setVisibility(View.VISIBLE);
            } else {
                holder.imageContainers[k].setVisibility(View.GONE);
            }

            // The loop index is copied into a final local so the click listener opens the preview
            // at the picture that was tapped.
            final int position = k;
            holder.images[k].setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            showPicPreview(count, bean, v, (int) width, (int) height, position);
                        }
                    });
        }
    }

    /**
     * Reports a picture view for the post and opens the preview. The report runs on the IO
     * scheduler and its result is not used, so the preview opens whether or not the request
     * succeeds.
     */
    private void showPicPreview(int count, DataBeanX.DataBean bean, View v, int width, int height, int k) {
        CircleApi circleApi = CircleClient.getInstance().getCircleApi();
        HashMap<String, String> params = new HashMap<>();
        params.put("forum_post_id", bean.id);
        circleApi.seePicEvent(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseModel>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(BaseModel circleRecordModel) {

            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }

        });


        // The preview receives full-size paths for the first count pictures and starts at slot k.
        ArrayList<String> imgs = new ArrayList<>();
        for (int j = 0; j < count; j++) {
            imgs.add(bean.pics.get(j).path);
        }
        ImagePicker.builder().with(this.context).setPosition(k).setImages(imgs).show();
    }

    /**
     * Sizes a lone picture by its shape instead of using a grid cell. Callers reach this method
     * only when the post has exactly one picture.
     */
    public void bindSingleImage(final DataBeanX.DataBean bean, ImageView v, RelativeLayout imageContainer) {
        float width = 0.0f;
        float height = 0.0f;
        if (!(bean.pics == null || bean.pics.size() == 0)) {
            String[] strings = bean.pics.get(0).size.split("x");
            width = (float) Integer.parseInt(strings[0]);
            height = (float) Integer.parseInt(strings[1]);
        }
        // On a 1080 px screen, a square picture becomes 540x540, a portrait picture becomes
        // 540x810, and a landscape picture becomes 900x540. Only the shape matters, not the actual
        // pixel size.
        if (width == height) {
            width = (float) (this.screenWidth / 2);
            height = (float) (this.screenWidth / 2);
        } else if (width < height) {
            width = (float) (this.screenWidth / 2);
            height = (float) ((this.screenWidth * 3) / 4);
        } else if (width > height) {
            width = (float) ((this.screenWidth * 5) / 6);
            height = (float) (this.screenWidth / 2);
        }
        final int position = 0;
        final int count = 1;
        v.setLayoutParams(new LayoutParams((int) width, (int) height));
        v.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.loadWithPlaceholder(this.context, bean.pics.get(0).path+ "?x-oss-process=image/resize,w_300", v, R.drawable.bg_img_default);

        // The same size string is parsed again as floats for the tall-picture check, which uses
        // the same 2.5 ratio threshold as bindImages.
        String[] strings = bean.pics.get(0).size.split("x");
        final float width3 = Float.parseFloat(strings[0]);
        final float height3 = Float.parseFloat(strings[1]);
        if ((height3 / width3) >= 2.5) {
            imageContainer.setVisibility(View.VISIBLE);
        } else {
            imageContainer.setVisibility(View.GONE);
        }

        v.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showPicPreview(count, bean, v, (int) width3, (int) height3, position);
                    }
                });
    }

    /**
     * Fills the views that all card layouts share and attaches the click listeners. The listeners
     * are created again on each bind so they capture the post now at this position, not one from a
     * previous use of the recycled holder.
     */
    private void bindContent(final RecycleBaseViewHolder des, final DataBeanX.DataBean bean, int position) {

        ImageLoader.loadImage(this.context, bean.head_pic_url, des.headerImage);

        des.nicknameText.setText(bean.nickname);

        // Authors with user_type 3 get a different nickname color. The color is set in both
        // branches so a recycled holder does not keep the previous post's color.
        if (bean.user_type == 3) {
            des.nicknameText.setTextColor(context.getResources().getColor(R.color.red_def_1));
        } else {
            des.nicknameText.setTextColor(context.getResources().getColor(R.color.main_text_black_color));
        }


        // A zero count is made INVISIBLE instead of GONE so the icon row keeps its width.
        if (bean.like_num > 0) {

            des.zanCountText.setVisibility(View.VISIBLE);
            des.zanCountText.setText(String.valueOf(bean.like_num));

        } else {
            des.zanCountText.setVisibility(View.INVISIBLE);
        }

        if (bean.comment_num > 0) {

            des.commentCountText.setVisibility(View.VISIBLE);
            des.commentCountText.setText(String.valueOf(bean.comment_num));

        } else {
            des.commentCountText.setVisibility(View.INVISIBLE);
        }


        // Index 0 is read in both branches, so every post must carry at least one tag. The second
        // tag slot is shown only when there are two or more tags, and any tags after the second
        // are not displayed.
        if (bean.tags.size() > 1) {
            des.tag2Layout.setVisibility(View.VISIBLE);
            des.tag1Text.setText(bean.tags.get(0).name);
            des.tag2Text.setText(bean.tags.get(1).name);
        } else {
            des.tag2Layout.setVisibility(View.GONE);
            des.tag1Text.setText(bean.tags.get(0).name);
        }


        if (!TextUtils.isEmpty(bean.content)) {
            des.contentText.setText(bean.content);
            // Expanding or collapsing the text reports to the listener with the comment flag set
            // to true, the same as a tap on the comment area.
            des.contentText.setOnExpandStateChangeListener(new ExpandableTextView.OnExpandStateChangeListener() {
                @Override
                public void onExpandStateChanged() {
                    if(listener!=null){
                        listener.onLikeChanged(bean.id,true);
                    }
                }
            });
            des.contentText.setVisibility(View.VISIBLE);
        } else {

            des.contentText.setVisibility(View.GONE);

        }

        des.headerImage.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!CommonUtils.isRapidClick()) {



                        }
                    }
                });

        // A tap on the card body reports the post with the comment flag set to false. The
        // rapid-click check drops taps that follow too closely.
        des.containerLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!CommonUtils.isRapidClick() && listener != null) {
                            listener.onLikeChanged(bean.id,false);

                        }
                    }
                });
        des.commentLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!CommonUtils.isRapidClick() && listener != null) {
                            listener.onLikeChanged(bean.id,true);

                        }
                    }
                });

        // Any nonzero is_like value is treated as liked.
        if (bean.is_like == 0) {
            des.zanIcon.setImageResource(R.drawable.ic_circle_zan_disable);
        } else {
            des.zanIcon.setImageResource(R.drawable.ic_circle_zan_enable);
        }

        // The listener keeps this post and holder, so the like response updates the post object
        // and the icon that were bound when the tap happened.
        des.zanLayout.setOnClickListener(new LikeClickListener(bean, des));


        //点击标签事件


        des.tag1Layout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openTopicTag(bean.tags.get(0).id, bean.tags.get(0).name);
                    }
                });

        // This listener is attached even when the second tag is hidden. It can only fire while the
        // tag is visible, which means at least two tags exist.
        des.tag2Layout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openTopicTag(bean.tags.get(1).id, bean.tags.get(1).name);
                    }
                });


    }


    public void setTopicInfo(String title, String desc) {
        this.topicTitle = title;
        this.topicDesc = desc;
    }

    /**
     * The flag tells the host whether the interaction targets comments (true) or the post body
     * (false).
     */
    public interface OnTopicActionListener {
        void onLikeChanged(String id, boolean isComment);
    }

    /**
     * Sends a like toggle for one post when the user is logged in and opens the login page
     * otherwise. The server's status value decides the direction of the toggle.
     */
    private class LikeClickListener implements View.OnClickListener {

        final DataBeanX.DataBean bean;
        final RecycleBaseViewHolder holder;

        LikeClickListener(DataBeanX.DataBean bean, RecycleBaseViewHolder holder) {
            this.bean = bean;
            this.holder = holder;
        }

        @Override
        public void onClick(View view) {

            if (!CommonUtils.isRapidClick()) {

                if (CommonUtils.isLoggedIn()){
                    CircleApi circleApi = CircleClient.getInstance().getCircleApi();
                    HashMap<String, String> params = new HashMap<>();
                    params.put("forum_post_id", this.bean.id);
                    // The request runs on the IO scheduler and its result is delivered on the main
                    // thread, which the view updates in LikeResponseObserver require.
                    circleApi.circleTopicLike(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new LikeResponseObserver());
                }else {
                    openLoginPage();
                }

            }

        }

        class LikeResponseObserver implements Observer<TopicLikeModel> {
            LikeResponseObserver() {
            }

            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(TopicLikeModel topicLikeModel) {
                // Only a non-null response with code 0 changes anything. Status 1 means the post
                // is now liked, status 2 means it is now unliked, and any other status leaves the
                // icon and counts as they are and only refreshes the count text.
                if (topicLikeModel != null && topicLikeModel.code == 0) {

                    if (topicLikeModel.data.status == 1) {
                        holder.zanIcon.setImageResource(R.drawable.ic_circle_zan_enable);
                        likeFloatHelper.setText("+1");
                        likeFloatHelper.show(holder.zanIcon);
                        // The post object is updated as well as the views, so a later rebind shows
                        // the new like state and count without a reload. For example, a count of 4
                        // becomes 5 after status 1.
                        bean.is_like =1;
                        bean.like_num +=1;
                        EventTracker.trackPostLike(context,bean.id);
                    } else if (topicLikeModel.data.status == 2) {
                        holder.zanIcon.setImageResource(R.drawable.ic_circle_zan_disable);
                        //吐词
                        likeFloatHelper.setText("-1");
                        likeFloatHelper.show(holder.zanIcon);
                        bean.is_like =0;
                        bean.like_num -=1;
                    }

                    // Unlike bindContent, a zero count here is made GONE, so the row can shift
                    // until the card is bound again.
                    if (bean.like_num > 0) {

                        holder.zanCountText.setVisibility(View.VISIBLE);
                        holder.zanCountText.setText(String.valueOf(bean.like_num));

                    } else {
                        holder.zanCountText.setVisibility(View.GONE);
                    }


                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        }
    }
    /**
     * Opens the web login page at the API base URL joined with the login path.
     */
    final void openLoginPage() {
        Intent intent = new Intent(this.context, WebLoginActivity.class);
        intent.putExtra("JUMP_URL", ApiUrls.apiBaseUrl + ApiUrls.loginPath);

        this.context.startActivity(intent);
    }
}
