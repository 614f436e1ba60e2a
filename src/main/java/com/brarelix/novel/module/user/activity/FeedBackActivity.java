/*
 * Collects a feedback report made of a type from four fixed categories, a description, an optional
 * contact field and up to three photos, and sends it through CustomPresenter. Photos are added
 * with the Album picker and kept in the nine-photo layout, whose data is the selected list; the
 * separate "+" view is shown or hidden to match it. On commit, each photo is compressed
 * synchronously into compressedModels, then uploaded one at a time, each successful upload
 * starting the next. Only after the last upload succeeds is the feedback submitted with the joined
 * relative paths. The server's answer arrives in onDataLoaded, which closes the screen on success.
 */
package com.brarelix.novel.module.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerPreviewActivity;

import com.brarelix.novel.R;
import com.brarelix.novel.base.activity.BaseActivity;
import com.brarelix.novel.base.view.DataView;
import com.brarelix.novel.base.view.ToastUtil;
import com.brarelix.novel.data.model.BaseModel;
import com.brarelix.novel.model.eventbus.circle.AlbumFilterFileTypeNotify;
import com.brarelix.novel.module.album.Action;
import com.brarelix.novel.module.album.Album;
import com.brarelix.novel.module.album.AlbumFile;
import com.brarelix.novel.module.album.Filter;
import com.brarelix.novel.module.circle.client.CircleClient;
import com.brarelix.novel.module.circle.model.CompressModel;
import com.brarelix.novel.module.user.adapter.FeedbackTypeListAdapter;
import com.brarelix.novel.module.user.model.FeedbackModel;
import com.brarelix.novel.module.user.model.FeedbackTypeListModel;
import com.brarelix.novel.module.user.model.UploadImageSucessModel;
import com.brarelix.novel.presenter.CustomPresenter;
import com.brarelix.novel.util.BitmapFileSaver;
import com.brarelix.novel.util.FileSizeUtil;
import com.brarelix.novel.util.Md5Util;
import com.brarelix.novel.widget.BGASortableNinePhotoLayout;
import com.brarelix.novel.widget.CircleTitleBar;
import com.ixlara.corelibrary.utils.CommonUtils;
import com.ixlara.corelibrary.utils.Logger;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

public class FeedBackActivity extends BaseActivity implements DataView, BGASortableNinePhotoLayout.PhotoLayoutDelegate {
    /**
     * Request code passed to the Album builder; its results come back through the builder's
     * onResult callback, not through onActivityResult here.
     */
    public static final int REQUEST_CODE_ALBUM = 200;
    /**
     * Request code for the photo preview screen; onActivityResult uses its result to replace the
     * layout's photo list.
     */
    private static final int REQUEST_CODE_PREVIEW = 2;

    private CustomPresenter feedbackPresenter;
    private ArrayList<FeedbackTypeListModel> typeModels = new ArrayList<>();
    /**
     * Reassigned from photoLayout.getData() on commit and in submit, so it follows the layout
     * instead of being kept up separately.
     */
    private ArrayList<String> selectedPhotos = new ArrayList<>();//当前选中的图

    private FeedbackTypeListAdapter typeAdapter;

    private boolean submitting = false;
    /**
     * 压缩后的图片集合
     */
    private List<CompressModel> compressedModels = new ArrayList<>();
    /**
     * 已上传图片的相对路径集合
     */
    private ArrayList<String> uploadedUrls = new ArrayList<>();
    /**
     * Index into compressedModels of the upload in flight; reset to 0 by startUploadImages and
     * advanced only after a successful response.
     */
    private int uploadIndex;
    /**
     * Set on the first type tap and never cleared; the commit handler refuses to go on while it is
     * false.
     */
    private boolean typeChosen = false;
    private EditText contentEdit;
    private RecyclerView typeRecycler;
    private ImageView addPicView;
    private BGASortableNinePhotoLayout photoLayout;
    private TextView commitButton;
    private EditText qqEdit;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PREVIEW) {
            // The preview returns whichever photos are still ticked, so unticking there removes
            // them from the layout; e.g. 3 photos with one unticked leaves 2.
            ArrayList<String> selectedPhotos = BGAPhotoPickerPreviewActivity.getSelectedPhotos(data);
            photoLayout.setData(selectedPhotos);
            // With at least one photo the layout is shown and the standalone "+" hidden; with none
            // the layout hides and "+" returns.
            if (selectedPhotos.size() > 0) {
                photoLayout.setVisibility(View.VISIBLE);
                if (photoLayout.getData().size() > 0) {//说明有照片，“+”需要消失
                    addPicView.setVisibility(View.GONE);
                } else
                    addPicView.setVisibility(View.VISIBLE);
            } else {
                photoLayout.setVisibility(View.GONE);
                addPicView.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        CircleTitleBar titleBar = (CircleTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle("意见反馈");
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        contentEdit = (EditText) findViewById(R.id.et_feedback);
        typeRecycler = (RecyclerView) findViewById(R.id.recycler);
        addPicView = (ImageView) findViewById(R.id.iv_add_pic);
        commitButton = (TextView) findViewById(R.id.btn_commit);
        qqEdit = (EditText) findViewById(R.id.et_qq);

        // Two columns, so the four type options form a 2×2 block.
        LinearLayoutManager manager = new GridLayoutManager(this, 2);
        manager.setOrientation(RecyclerView.VERTICAL);
        typeRecycler.setLayoutManager(manager);
        // type_desc of the selected model is the text later sent as the feedback type.
        FeedbackTypeListModel model = new FeedbackTypeListModel();
        model.type_desc = "性能体验";
        typeModels.add(model);
        FeedbackTypeListModel model1 = new FeedbackTypeListModel();
        model1.type_desc = "功能异常";
        typeModels.add(model1);
        FeedbackTypeListModel model2 = new FeedbackTypeListModel();
        model2.type_desc = "产品建议";
        typeModels.add(model2);
        FeedbackTypeListModel model3 = new FeedbackTypeListModel();
        model3.type_desc = "其他反馈";
        typeModels.add(model3);

        typeAdapter = new FeedbackTypeListAdapter(typeModels);
        typeRecycler.setAdapter(typeAdapter);
        typeAdapter.setOnItemClickListener(new FeedbackTypeListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (!CommonUtils.isFastClick(300)) {
                    typeChosen = true;
                    // The tapped index becomes true and every other false, so at most one model is
                    // flagged; an out-of-range position changes no flags but typeChosen is still
                    // set.
                    if (position >= 0 && position < typeModels.size()) {
                        for (int i = 0; i < typeModels.size(); i++) {
                            if (i == position) {
                                //当前选择类型设置成选中状态
                                typeModels.get(i).is_cur_select = true;
                            } else {
                                typeModels.get(i).is_cur_select = false;
                            }
                        }
                        // Pushes the same list back to the adapter so the rows redraw with the new
                        // flags.
                        typeAdapter.setItems(typeModels);
                    }
                }
            }
        });
        feedbackPresenter = new CustomPresenter(this);

        photoLayout = (BGASortableNinePhotoLayout) findViewById(R.id.snpl_moment_add_photos);
        // Up to three deletable photos, with the layout's own plus cell enabled and drag sorting
        // off; taps and deletes reach this activity through the delegate callbacks below.
        photoLayout.setDeleteDrawableOverlapQuarter(true);
        // 初始化控件
        photoLayout.setMaxItemCount(3);
        photoLayout.setEditable(true);
        photoLayout.setPlusEnable(true);
        photoLayout.setSortable(false);
        photoLayout.setDelegate(this);

        addPicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAlbum();
            }
        });
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtils.isFastClick()) {
                    // Reads the current photos first so validation and submit see the layout's
                    // latest list.
                    selectedPhotos = photoLayout.getData();
                    if (!typeChosen) {
                        ToastUtil.showToast("请选择反馈类型");
                        return;
                    } else {
                        String type = contentEdit.getText().toString();
                        // Checks run in order: type chosen, non-blank text, then at least 5
                        // characters; the length check counts the untrimmed text, so surrounding
                        // spaces count toward the five.
                        if(TextUtils.isEmpty(type.trim())){
                            ToastUtil.showToast("问题描述为空");
                            return;
                        }
                        if(type.length()<5){
                            ToastUtil.showToast("问题描述最少需5个字");
                            return;
                        }
                        //问题描述不为空
                        submit();
                        return;
                    }
                }
            }
        });
    }

    private void openAlbum() {
        // The notify is posted sticky so a subscriber that registers after this post, such as in
        // the album screen, still receives it.
        AlbumFilterFileTypeNotify notify = new AlbumFilterFileTypeNotify(false);
        EventBus.getDefault().postSticky(notify);
        // selectCount limits a pick to the remaining slots; with 1 photo already in the layout, 3
        // - 1 = 2 more can be chosen.
        Album.album(FeedBackActivity.this)
                .multipleChoice()
                .requestCode(REQUEST_CODE_ALBUM)
                .columnCount(3)
                .selectCount(3 - photoLayout.getData().size())
                .camera(false)
                .cameraVideoQuality(1)
                .cameraVideoLimitDuration(Long.MAX_VALUE)
                .cameraVideoLimitBytes(Long.MAX_VALUE)
                .checkedList(null)
                .filterSize(new Filter<Long>() {
                    @Override
                    public boolean filter(Long size) {
                        // Flags files above 20 * 1024 * 1024 = 20,971,520 bytes.
                        return size > 20 * 1024 * 1024;
                    }
                })
                .filterDuration(new Filter<Long>() {
                    @Override
                    public boolean filter(Long duration) {
                        // Flags durations above 1000 * 10 = 10,000.
                        return duration > 1000 * 10;
                    }
                })
                .afterFilterVisibility(false)
                .filterMimeType(new Filter<String>() {
                    @Override
                    public boolean filter(String mimeType) {
                        // No MIME type is flagged.
                        return false;
                    }
                })
                .onResult(new Action<ArrayList<AlbumFile>>() {
                    @Override
                    public void onAction(int requestCode, @NonNull ArrayList<AlbumFile> result) {
                        Logger.log("onResult");
                        // Picked paths are appended to the existing ones instead of replacing
                        // them, then the "+" visibility is synced the same way as in
                        // onActivityResult.
                        ArrayList<String> path = new ArrayList<>();
                        for (int i = 0; i < result.size(); i++) {
                            path.add(result.get(i).getPath());
                        }
                        photoLayout.addMoreData(path);
                        if (photoLayout.getData().size() > 0) {
                            photoLayout.setVisibility(View.VISIBLE);
                            if (photoLayout.getData().size() > 0) {//说明有照片，“+”需要消失
                                addPicView.setVisibility(View.GONE);
                            } else
                                addPicView.setVisibility(View.VISIBLE);
                        } else {
                            photoLayout.setVisibility(View.GONE);
                            addPicView.setVisibility(View.VISIBLE);
                        }
                    }
                }).onCancel(new Action<String>() {
            @Override
            public void onAction(int requestCode, @NonNull String result) {
                Logger.log("onCancel");
            }
        }).start();
    }


    /**
     * Without photos it submits at once with an empty image string; with photos it shows loading,
     * compresses each in order on the calling thread and hands off to startUploadImages only when
     * the list is complete.
     */
    private void submit() {
        String content = contentEdit.getText().toString();
        selectedPhotos = photoLayout.getData();
        // Cleared so a repeated commit does not mix in models from an earlier attempt.
        compressedModels.clear();
        if (selectedPhotos != null && selectedPhotos.size() > 0) {
            showLoading();
            for (String photoPath : selectedPhotos) {
                try {
                    CompressModel compressModelModel = BitmapFileSaver.compress(FeedBackActivity.this, photoPath);
                    if (compressModelModel != null) {
                        compressedModels.add(compressModelModel);
                        //所有图片全部压缩完毕，开始上传操作
                        if (compressedModels.size() == selectedPhotos.size()) {
                            startUploadImages();
                        }
                    } else {
                        // A null result or an exception stops the whole commit: loading is hidden,
                        // nothing is uploaded, and the models gathered so far stay until the next
                        // attempt clears them.
                        hideLoading();
                        ToastUtil.showToast("图片压缩失败");
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    hideLoading();
                    ToastUtil.showToast("图片压缩失败");
                    return;
                }
            }
        } else {//没有图片
            String qq = qqEdit.getText().toString();
            feedbackPresenter.submitFeedback(content, getSelectedType(), qq, "");
            submitting = true;
        }

    }

    /**
     * Uploads only the first compressed file; each later one is started from the previous upload's
     * success callback, so the uploads run strictly one after another.
     */
    private void startUploadImages() {
        uploadedUrls.clear();
        uploadIndex = 0;
        uploadImage(compressedModels.get(0).url);
    }

    /**
     * Returns type_desc of the first flagged model, or an empty string when none is flagged.
     */
    public String getSelectedType() {
        for (int i = 0; i < typeModels.size(); i++) {
            FeedbackTypeListModel model = typeModels.get(i);
            if (model.is_cur_select) {
                return model.type_desc;
            }
        }
        return "";
    }

    @Override
    public void onClickPhotoItem(BGASortableNinePhotoLayout bgaSortableNinePhotoLayout, View view, int position, String path, ArrayList<String> arrayList) {
        // Opens the preview with every current photo both shown and preselected, starting at the
        // tapped one; the remaining selection comes back under REQUEST_CODE_PREVIEW.
        startActivityForResult(new BGAPhotoPickerPreviewActivity.IntentBuilder(this)
                .previewPhotos(arrayList)
                .selectedPhotos(arrayList)
                .maxChooseCount(photoLayout.getMaxItemCount())
                .currentPosition(position)
                .isFromTakePhoto(false)
                .build(), REQUEST_CODE_PREVIEW);
    }

    @Override
    public void onDataLoaded(BaseModel baseModel) {
        // Only a successful FeedbackModel closes the screen; a non-zero code shows the server's
        // msg and leaves the form as it is, so the user can commit again.
        if (baseModel.code == 0) {
            //本页面实体类判断
            if (baseModel instanceof FeedbackModel) {
                ToastUtil.showToast("反馈成功");
                finish();
            }
        } else {
            ToastUtil.showToast(baseModel.msg);
        }
    }

    /**
     * 相册图片的添加
     */
    @Override
    public void onClickAddPhoto(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {
        openAlbum();
    }

    /***
     * 调用上传图片接口
     *
     * @param imgPath
     */
    private void uploadImage(String imgPath) {
        // An empty path returns without starting a request.
        if (TextUtils.isEmpty(imgPath))
            return;
        File file = new File(imgPath);
        Logger.debug("Lei", "fileMb = " + FileSizeUtil.getFileSize(imgPath, 3));
        // Builds one form part named "image" whose file name is the MD5 of the original name plus
        // the current milliseconds, keeping the extension; e.g. "a.png" becomes md5("a.png" +
        // millis) + ".png", while the declared media type stays image/jpg.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        RequestBody body = RequestBody.create(MediaType.parse("image/jpg"), file);
        long currentTimeMillis = System.currentTimeMillis();
        String suffix = "." + CommonUtils.getFileExtension(file.getName());
        builder.addFormDataPart("image", Md5Util.md5(file.getName() + currentTimeMillis) + suffix, body);
        List<MultipartBody.Part> parts = builder.build().parts();
        // The request runs on the IO scheduler and results are delivered on the main thread, so
        // the callbacks can touch views and start the next upload directly.
        CircleClient.getInstance().getCircleApi().uploadPic(parts)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UploadImageSucessModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(UploadImageSucessModel model) {
                        if (model.code == 0) {
                            // Relative paths pile up in upload order, which is the order of
                            // compressedModels.
                            uploadedUrls.add(model.data.relative_path);
                            // uploadIndex + 1 equals the count only for the last file; with 3
                            // files, indexes 0 and 1 chain onward and index 2 triggers the submit.
                            if (compressedModels.size() == uploadIndex + 1) {
                                //所有图片上传完毕
                                Logger.debug("Lei", "TODO");
                                hideLoading();
                                String content = contentEdit.getText().toString();
                                String qq = qqEdit.getText().toString();
                                // All relative paths are joined by CommonUtils.listToString into
                                // the single image argument of submitFeedback.
                                String dataS = CommonUtils.listToString(uploadedUrls);
                                feedbackPresenter.submitFeedback(content, getSelectedType(), qq, dataS);
                                submitting = true;
                            } else {
                                uploadIndex++;
                                uploadImage(compressedModels.get(uploadIndex).url);
                            }
                        } else {
                            // A non-zero code ends the chain: later files are not uploaded and the
                            // feedback is not submitted.
                            hideLoading();
                            ToastUtil.showToast("图片尺寸不符合规格");
                            submitting = false;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A transport error also ends the chain without submitting.
                        hideLoading();
                        ToastUtil.showToast("图片上传失败");
                        submitting = false;
                    }

                    @Override
                    public void onComplete() {

                    }
                });


    }

    @Override
    public void onClickDeletePhoto(BGASortableNinePhotoLayout bgaSortableNinePhotoLayout, View view, int position, String path, ArrayList<String> arrayList) {
        // After the removal the usual rule applies: any photo left keeps the layout visible and
        // "+" hidden, none reverses both.
        photoLayout.removeItem(position);
        if (photoLayout.getData() != null && photoLayout.getData().size() > 0) {//说明有照片，“+”需要消失
            photoLayout.setVisibility(View.VISIBLE);
            if (photoLayout.getData().size() > 0) {//说明有照片，“+”需要消失
                addPicView.setVisibility(View.GONE);
            } else
                addPicView.setVisibility(View.VISIBLE);
        } else {
            photoLayout.setVisibility(View.GONE);
            addPicView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 相册图片的拖动
     */
    @Override
    public void onPhotoItemExchanged(BGASortableNinePhotoLayout sortableNinePhotoLayout, int fromIndex, int toIndex, ArrayList<String> models) {
        if (!CommonUtils.isFastClick()) {
            photoLayout.setData(models);
            if (models != null && models.size() > 0) {
                photoLayout.setVisibility(View.VISIBLE);
                // Here, unlike the other handlers, "+" stays visible until the layout holds all 3
                // photos.
                if (photoLayout.getData().size() == 3) {//满了
                    addPicView.setVisibility(View.GONE);
                } else
                    addPicView.setVisibility(View.VISIBLE);
            } else {
                photoLayout.setVisibility(View.GONE);
                addPicView.setVisibility(View.VISIBLE);
            }
        }

    }
}
