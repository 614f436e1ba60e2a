/*
 * Builds a circle post from text and up to nine photos and sends it through CirclePresenter. The
 * user fills a nine-photo grid from the album, then taps the title bar's right button, which opens
 * ChooseTagActivity; a later PublishCircleNotify carries the chosen tag and starts compressImages.
 * Each image is compressed into compressedFiles, with its original size in imageSizes at the same
 * index. When every selected photo has a file, uploadImage2 uploads them one at a time, and the
 * last success calls publishDynamic with a JSON array of paths and sizes; a text-only post is
 * published without uploads. The presenter answers in onDataLoaded or onError, and both end in
 * resetState, which clears the shared upload lists for the next attempt.
 */
package com.brarelix.novel.module.circle.activity;

import lib.rx.permissions.PermissionRequester;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerPreviewActivity;

import com.brarelix.novel.R;
import com.brarelix.novel.base.activity.BaseActivity;
import com.brarelix.novel.base.view.DataView;
import com.brarelix.novel.base.view.ToastUtil;
import com.brarelix.novel.data.model.BaseModel;
import com.brarelix.novel.presenter.circle.CirclePresenter;
import com.brarelix.novel.model.eventbus.circle.AlbumFilterFileTypeNotify;
import com.brarelix.novel.model.eventbus.circle.IsChooseTagFinishNotify;
import com.brarelix.novel.model.eventbus.circle.PublishCircleNotify;
import com.brarelix.novel.model.eventbus.circle.PublishCircleSuccessNotify;
import com.brarelix.novel.module.album.Action;
import com.brarelix.novel.module.album.Album;
import com.brarelix.novel.module.album.AlbumFile;
import com.brarelix.novel.module.album.Filter;
import com.brarelix.novel.module.circle.client.CircleClient;
import com.brarelix.novel.module.circle.model.DynamicSendModel;
import com.brarelix.novel.module.user.model.UploadImageSucessModel;
import com.brarelix.novel.util.BitmapFileSaver;
import com.brarelix.novel.util.BitmapUtils;
import com.brarelix.novel.util.EventTracker;
import com.brarelix.novel.util.FileSizeUtil;
import com.brarelix.novel.util.Md5Util;
import com.brarelix.novel.widget.BGASortableNinePhotoLayout;
import com.brarelix.novel.widget.CircleTitleBar;
import com.ixlara.corelibrary.utils.CommonUtils;
import com.ixlara.corelibrary.utils.Logger;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nanchen.compresshelper.CompressHelper;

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
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Serves as the grid's delegate for add, delete, preview and reorder, as the click listener of the
 * add-picture button, and as the DataView that receives CirclePresenter results in onDataLoaded
 * and onError.
 */
public class PublishTopicActivity extends BaseActivity implements BGASortableNinePhotoLayout.PhotoLayoutDelegate, View.OnClickListener, DataView {

    /**
     * Intent extra key read in initData into publishType, which defaults to 0 when the extra is
     * absent.
     */
    public static final String PUBLISH_TYPE_KEY = "publish_type";

    private BGASortableNinePhotoLayout photoLayout;
    /**
     * Not kept in sync with the grid: every method that needs it first reloads it with
     * photoLayout.getData().
     */
    private ArrayList<String> selectedPhotos;
    private EditText contentEdit;
    private ImageView addPicButton;
    /**
     * Result code for the BGA preview screen, handled in onActivityResult; album picks instead
     * come back through the onResult callback in openAlbum.
     */
    private static final int REQUEST_CODE_PREVIEW = 2;
    public static final int REQUEST_CODE_ALBUM = 200;

    /**
     * Read from the intent extra "soure_page" and passed to both EventTracker calls as the page
     * that opened this screen.
     */
    private String sourcePage;
    private PermissionRequester photoPickerHelper;
    private CirclePresenter publisher;
    /**
     * Set from each PublishCircleNotify and sent as the tag of the post by both publishDynamic
     * calls.
     */
    private String circleTag;

    /**
     * Compressed images in the order their compression finished; uploadImage2 walks this list by
     * uploadIndex, so its order decides upload order.
     */
    private List<File> compressedFiles=new ArrayList<>();

    /**
     * Parallel to compressedFiles: an entry is added only together with a non-null compressed
     * file, so index i of both lists always refers to the same photo.
     */
    private List<ImageSize> imageSizes=new ArrayList<>();

    private String extraTag;
    /**
     * True from the start of compression until resetState; the PublishCircleNotify handler ignores
     * new requests while it is set, so one post is not compressed and uploaded twice.
     */
    private boolean uploading = false;
    /**
     * Created on the main thread when the activity is constructed, so runnables posted to it run
     * on the main thread.
     */
    private Handler mainHandler = new Handler();
    /**
     * Holds the original pixel width and height read from the image bounds before compression,
     * later sent as the "size" of each uploaded picture.
     */
    public class ImageSize {
        public int width;
        public int height;
    }

    /**
     * Relative paths returned by the server, appended in upload order so index i matches
     * compressedFiles and imageSizes at i.
     */
    private ArrayList<String> uploadedPaths=new ArrayList<>();

    private int publishType;

    /**
     * Set to 1 when the tag chooser is opened; reported with tagChosen by trackUnpublishedExit
     * when the user leaves without publishing.
     */
    private int tagChooserOpened = 0;

    /**
     * Set to 1 when IsChooseTagFinishNotify arrives; 0 means the tag chooser was never finished.
     */
    private int tagChosen = 0;

    private CircleTitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_topic);
        initViews();
        initData();
    }

    @SuppressLint("CheckResult")
    @Override
    public void onClick(View v) {
        // Taps closer together than CommonUtils.isRapidClick allows are dropped, so a double tap
        // cannot open the album twice.
        if (CommonUtils.isRapidClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_add_pic:
                openAlbum();

                break;
        }
    }

    private void openChooseTag() {
        // Marked before the screen starts, so trackUnpublishedExit reports it even if the user
        // backs out of the chooser.
        tagChooserOpened=1;
        startActivity(new Intent(this, ChooseTagActivity.class));
    }

    private void uploadFirstCompressed() {
        // Starts the sequential upload chain at index 0; this relies on uploadIndex being 0, which
        // holds initially and after every resetState.
        uploadImage2(compressedFiles.get(0).getPath());

    }

    /**
     * Recolors the title bar's right button whenever the content changes: white while there is
     * text or at least one photo, gray otherwise.
     */
    TextWatcher contentWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        private CharSequence text;
        private int start;
        private int count;

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int count) {

            // Keeps the latest text so afterTextChanged can decide the button style from its
            // length.
            text=charSequence;
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Any text enables the button; with no text, the button stays enabled only if the grid
            // still holds photos.
            if(text.length()>=1){
                titleBar.setRightTextColor(getResources().getColor(R.color.white));
                titleBar.setRightButtonBg(R.drawable.bg_circle_button);
            }else{
                selectedPhotos=photoLayout.getData();
                if(selectedPhotos!=null&&selectedPhotos.size()>0){
                    titleBar.setRightTextColor(getResources().getColor(R.color.white));
                    titleBar.setRightButtonBg(R.drawable.bg_circle_button);
                }else {
                    titleBar.setRightTextColor(getResources().getColor(R.color.main_text_gray_color));
                    titleBar.setRightButtonBg(R.drawable.bg_circle_button_gray);
                }
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IsChooseTagFinishNotify event) {
        // Sent after the tag chooser finishes; only the exit-tracking flag is set here, and
        // publishing waits for PublishCircleNotify.
        tagChosen = 1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
            // Only the preview screen's result is handled; the returned list replaces the grid's
            // data, so photos deselected in the preview are removed here.
            if (requestCode == REQUEST_CODE_PREVIEW) {
                ArrayList<String> photos = BGAPhotoPickerPreviewActivity.getSelectedPhotos(data);

                photoLayout.setData(photos);
                // An empty result hides the grid and shows the add button again, and the button
                // color then depends only on whether text was entered.
                if(photos.size()>0){
                    photoLayout.setVisibility(View.VISIBLE);
                    // The grid is re-read after setData; with data present the add button is
                    // hidden and the publish button is enabled.
                    if(photoLayout.getData().size()>0){
                        addPicButton.setVisibility(View.GONE);
                        titleBar.setRightTextColor(getResources().getColor(R.color.white));
                        titleBar.setRightButtonBg(R.drawable.bg_circle_button);
                    }else{
                        addPicButton.setVisibility(View.VISIBLE);
                        if(contentEdit.getText().toString().length()<1){
                            titleBar.setRightTextColor(getResources().getColor(R.color.main_text_gray_color));
                            titleBar.setRightButtonBg(R.drawable.bg_circle_button_gray);
                        }else{
                            titleBar.setRightTextColor(getResources().getColor(R.color.white));
                            titleBar.setRightButtonBg(R.drawable.bg_circle_button);
                        }
                    }
                }else{
                    photoLayout.setVisibility(View.GONE);
                    addPicButton.setVisibility(View.VISIBLE);
                    if(contentEdit.getText().toString().length()<1){
                        titleBar.setRightTextColor(getResources().getColor(R.color.main_text_gray_color));
                        titleBar.setRightButtonBg(R.drawable.bg_circle_button_gray);
                    }else{
                        titleBar.setRightTextColor(getResources().getColor(R.color.white));
                        titleBar.setRightButtonBg(R.drawable.bg_circle_button);
                    }
                }
            }
    }

    @Override
    public void onBackPressed() {
        // Back goes through exitPublish, so leaving by either back or the title bar's left button
        // is tracked the same way.
        exitPublish();
    }

    /**
     * Position in compressedFiles of the upload in flight; advanced only after a successful upload
     * and reset to 0 by resetState.
     */
    private int uploadIndex;

    /**
     * 上传一张压缩后的图片，成功后保存返回的相对路径，并继续上传下一张；全部上传完毕后发布
     * @param absolutePath   要上传的压缩文件的地址
     */
    private void uploadImage2(String absolutePath) {
        // An empty path returns without uploading and without changing the upload state.
        if (TextUtils.isEmpty(absolutePath)) {
            return;
        }
        File file = new File(absolutePath);
        Logger.log("Moss", "fileMb = " + FileSizeUtil.getFileSize(absolutePath, 3));
        // 上传图片
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        // The compressed file is sent as the body of the "image" form part, with a media type
        // parsed from image/jpg.
        RequestBody create = RequestBody.create(MediaType.parse("image/jpg"), file);
        long currentTimeMillis = System.currentTimeMillis();
        String postfix = "." + CommonUtils.getFileExtension(file.getName());
        // The upload name is the MD5 of the file name plus the current milliseconds, followed by a
        // dot and the extension; for "a.jpg" at 1000 ms the name is md5("a.jpg1000") plus ".jpg"
        // if getFileExtension returns "jpg".
        String name = Md5Util.md5(file.getName() + currentTimeMillis) + postfix;
        builder.addFormDataPart("image", name, create);
        List<MultipartBody.Part> parts = builder.build().parts();
        // The request runs on the IO scheduler, but the result is observed on the main thread, so
        // uploadedPaths and uploadIndex change only on the main thread.
        CircleClient.getInstance().getCircleApi().uploadImage(parts)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UploadImageSucessModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(UploadImageSucessModel model) {
                        // Only code 0 counts as success; its relative path is stored before
                        // deciding whether more files remain.
                        if(model.code==0){
                            uploadedPaths.add(model.data.relative_path);
                            // The current upload is the last when uploadIndex + 1 equals the list
                            // size; with three files that happens at index 2, and only then is the
                            // post published.
                            if(compressedFiles.size()==uploadIndex+1){
                                //都上传完毕  组装了json后   直接调用发布接口
                                Logger.log("Moss","TODO");
                                hideLoading();
                                // The uploads run strictly one after another in compressedFiles
                                // order, the order compression finished, which imageSizes shares:
                                // each relative path goes with the size at its own position.
                                JsonArray pics = new JsonArray();
                                // Each entry pairs the path at i with the original size at i; a
                                // 1080 by 1920 photo becomes {"path":"<relative
                                // path>","size":"1080x1920"}.
                                for (int i = 0; i < uploadedPaths.size(); i++) {
                                    JsonObject pic = new JsonObject();
                                    pic.addProperty("path", uploadedPaths.get(i));
                                    pic.addProperty("size", imageSizes.get(i).width + "x" + imageSizes.get(i).height);
                                    pics.add(pic);
                                }
                                String json = pics.toString();
                                String content=contentEdit.getText().toString();
                                // The post text and tag go out with the pictures JSON; the
                                // server's answer arrives in onDataLoaded or onError.
                                publisher.publishDynamic(content,circleTag, json);
                            }else{
                                // The index advances before the next upload starts, so each upload
                                // is started only from the success callback of the one before it.
                                uploadIndex++;
                                uploadImage2(compressedFiles.get(uploadIndex).getPath());
                            }
                        }else{
                            hideLoading();
                            // A non-zero code stops the chain: later files are not uploaded, and
                            // resetState drops the paths already collected.
                            ToastUtil.showToast("\u56fe\u7247\u5c3a\u5bf8\u4e0d\u7b26\u5408\u89c4\u683c");
                            //图片上传失败，重置状态
                            resetState();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // A network or parsing failure also ends the attempt, clearing all upload
                        // lists and the uploading flag.
                        hideLoading();
                        resetState();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void reserved(boolean isSquare) {
    }

    private void exitPublish() {
        // Type is 1 when the user leaves with photos or non-blank text, and 0 for an empty draft.
        int type = 0;
        selectedPhotos = photoLayout.getData();
        if (selectedPhotos != null && selectedPhotos.size() > 0 || !TextUtils.isEmpty(contentEdit.getText().toString().trim())) {

            type = 1;
        }
        // Logs the exit with the source page and the two tag-chooser flags before the screen
        // closes.
        EventTracker.trackUnpublishedExit(this, sourcePage, type, tagChooserOpened, tagChosen);
        finish();
    }

    private void initData() {
        // The key is read exactly as spelled here; openTopicTag sends a differently spelled
        // "source_page" to the next screen.
        sourcePage=getIntent().getStringExtra("soure_page");
        publisher=new CirclePresenter(this);
        // The 9-item limit here must match the 9 used in openAlbum and onPhotoItemExchanged.
        photoLayout.setMaxItemCount(9);
        // Editable with the plus tile enabled, so grid items show delete buttons and the plus tile
        // calls onClickAddPhoto.
        photoLayout.setEditable(true);
        photoLayout.setPlusEnable(true);
        // Drag sorting is off. onPhotoItemExchanged still handles reorders if they arrive.
        photoLayout.setSortable(false);
        // Registers this activity for the grid's add, delete, preview and reorder callbacks.
        photoLayout.setDelegate(this);
        photoPickerHelper = new PermissionRequester(this);
        publishType = getIntent().getIntExtra(PUBLISH_TYPE_KEY, 0);
    }
    private void initViews() {
        titleBar= findViewById(R.id.title_bar);
        titleBar.setRightTextViewVisibility(View.VISIBLE);
        titleBar.setRightTextResource(getString(R.string.ok));
        // The right button starts gray, because the draft has no text and no photos yet.
        titleBar.setRightTextColor(getResources().getColor(R.color.main_text_gray_color));
        photoLayout = findViewById(R.id.snpl_moment_add_photos);
        photoLayout.setDeleteDrawableOverlapQuarter(true);
        contentEdit = (EditText) findViewById(R.id.et_content);
        contentEdit.addTextChangedListener(contentWatcher);
        addPicButton = (ImageView) findViewById(R.id.iv_add_pic);
        // The add-picture button shares the activity's onClick, which opens the album.
        addPicButton.setOnClickListener(this);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPublish();
            }
        });
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid taps are ignored, so the tag chooser is not opened twice.
                if (!CommonUtils.isRapidClick()) {
                    //第一步查看是否有图片内容
                    selectedPhotos=photoLayout.getData();
                    //先检查有没有图片要上传
                    if(selectedPhotos!=null&&selectedPhotos.size()>0){
                        //打开选择标签的页面,并且等待标签设置完毕事件
                        openChooseTag();
                    }else{
                        // A blank text-only post is silently ignored.
                        String content=contentEdit.getText().toString();
                        if(TextUtils.isEmpty(content.trim())){
                            return;
                        }
                        // Text-only posts need at least 8 characters counted by String.length, so
                        // "1234567" shows the toast and "12345678" continues.
                        if(content.length()<8){
                            ToastUtil.showToast("\u6700\u5c11\u97008\u4e2a\u5b57\u624d\u53ef\u4ee5\u53d1\u5e03\u54e6~");
                            return;
                        }
                        //打开选择标签的页面,并且等待标签设置完毕事件
                        openChooseTag();
                    }

                }
            }
        });
    }

    private void openAlbum() {
        // Posted sticky, so a subscriber that registers after this call, such as the album screen
        // as it starts, still receives the filter setting.
        AlbumFilterFileTypeNotify event=new AlbumFilterFileTypeNotify(false);
        EventBus.getDefault().postSticky(event);
        Album.album(this)
                .multipleChoice()
                .requestCode(REQUEST_CODE_ALBUM)	// Request code of select result.
                .columnCount(3)						// Number of columns in album.
                .selectCount(9 - photoLayout.getData().size())	// Number of files that can still be selected.
                .camera(false)
                .cameraVideoQuality(1)
                .cameraVideoLimitDuration(Long.MAX_VALUE)
                .cameraVideoLimitBytes(Long.MAX_VALUE)
                .checkedList(null)
                .filterSize(new Filter<Long>() { // 过滤大于20MB的文件
                    @Override
                    public boolean filter(Long attributes) {
                        // Files larger than 20971520 bytes, which is 20 × 1024 × 1024, are
                        // filtered out.
                        return attributes > 20971520L;
                    }
                })
                .filterDuration(new Filter<Long>() {
                    @Override
                    public boolean filter(Long attributes) {
                        // Durations above 10000 are filtered; with afterFilterVisibility(false)
                        // filtered items are not shown.
                        return attributes > 10000;
                    }
                })
                .afterFilterVisibility(false)
                .filterMimeType(new Filter<String>() {
                    @Override
                    public boolean filter(String attributes) {
                        // The MIME type filter always returns false, so no type is excluded here.
                        return false;
                    }
                })
                .onResult(new Action<ArrayList<AlbumFile>>() {
                    @Override
                    public void onAction(int requestCode, @NonNull ArrayList<AlbumFile> result) {
                        Logger.log("onResult");
                        // Picked album files are reduced to their paths and appended after the
                        // grid's current items.
                        ArrayList<String> images=new ArrayList<>();
                        for(int i=0;i<result.size();i++){
                            images.add(result.get(i).getPath());
                        }
                        photoLayout.addMoreData(images);
                        // After appending, a non-empty grid is shown, the add button is hidden and
                        // the publish button is enabled.
                        if(photoLayout.getData().size()>0){
                            photoLayout.setVisibility(View.VISIBLE);
                            if(photoLayout.getData().size()>0){
                                addPicButton.setVisibility(View.GONE);
                                titleBar.setRightTextColor(getResources().getColor(R.color.white));
                                titleBar.setRightButtonBg(R.drawable.bg_circle_button);
                            }else{
                                addPicButton.setVisibility(View.VISIBLE);
                                if(contentEdit.getText().toString().length()<1){
                                    titleBar.setRightTextColor(getResources().getColor(R.color.main_text_gray_color));
                                    titleBar.setRightButtonBg(R.drawable.bg_circle_button_gray);
                                }else{
                                    titleBar.setRightTextColor(getResources().getColor(R.color.white));
                                    titleBar.setRightButtonBg(R.drawable.bg_circle_button);
                                }
                            }
                        }else{
                            // An empty result shows the add button, and the button color then
                            // depends only on whether text was entered.
                            photoLayout.setVisibility(View.GONE);
                            addPicButton.setVisibility(View.VISIBLE);
                            if(contentEdit.getText().toString().length()<1){
                                titleBar.setRightTextColor(getResources().getColor(R.color.main_text_gray_color));
                                titleBar.setRightButtonBg(R.drawable.bg_circle_button_gray);
                            }else{
                                titleBar.setRightTextColor(getResources().getColor(R.color.white));
                                titleBar.setRightButtonBg(R.drawable.bg_circle_button);
                            }
                        }

                    }
                })
                .onCancel(new Action<String>() {
                    @Override
                    public void onAction(int requestCode, @NonNull String result) {
                        Logger.log("onCancel");
                    }
                })
                .start();


    }
    private String getCacheImageDir() {
        // 缓存目录
        File cacheFile = BitmapFileSaver.getStorageDir("brarelix");
        // The app's storage directory is created if missing, and the "image" subfolder inside it
        // holds all compressed output.
        if (!cacheFile.exists()) {
            cacheFile.mkdir();
        }
        // 缓存目录下的图片目录
        File imagePath = null;
        // The image folder is resolved only when the parent exists; both compressors write their
        // output here.
        if (cacheFile.exists()) {
            imagePath = new File(cacheFile.getAbsolutePath(), "image");
            if (!imagePath.exists())
                imagePath.mkdir();
        }

        return imagePath.getAbsolutePath();
    }

    @Override
    public void onClickAddPhoto(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {
        Logger.log("Moss","onClickAddNinePhotoItem");
        // The grid's plus tile opens the same album flow as the add-picture button.
        openAlbum();
    }

    @Override
    public void onClickDeletePhoto(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // The item is removed first, and the remaining data then decides the grid visibility, the
        // add button and the publish button color.
        photoLayout.removeItem(position);
        if(photoLayout.getData()!=null&&photoLayout.getData().size()>0){
            photoLayout.setVisibility(View.VISIBLE);
            if(photoLayout.getData().size()>0){
                addPicButton.setVisibility(View.GONE);
                titleBar.setRightTextColor(getResources().getColor(R.color.white));
                titleBar.setRightButtonBg(R.drawable.bg_circle_button);
            }else{
                addPicButton.setVisibility(View.VISIBLE);
                if(contentEdit.getText().toString().length()<1){
                    titleBar.setRightTextColor(getResources().getColor(R.color.main_text_gray_color));
                    titleBar.setRightButtonBg(R.drawable.bg_circle_button_gray);
                }else{
                    titleBar.setRightTextColor(getResources().getColor(R.color.white));
                    titleBar.setRightButtonBg(R.drawable.bg_circle_button);
                }
            }
        }else{
            // Deleting the last photo hides the grid, shows the add button and leaves the publish
            // button enabled only if text remains.
            photoLayout.setVisibility(View.GONE);
            addPicButton.setVisibility(View.VISIBLE);
            if(contentEdit.getText().toString().length()<1){
                titleBar.setRightTextColor(getResources().getColor(R.color.main_text_gray_color));
                titleBar.setRightButtonBg(R.drawable.bg_circle_button_gray);
            }else{
                titleBar.setRightTextColor(getResources().getColor(R.color.white));
                titleBar.setRightButtonBg(R.drawable.bg_circle_button);
            }
        }
    }

    @Override
    public void onClickPhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // Opens the preview on the tapped photo, with the grid's list as both the previewed and
        // the selected photos; the result returns to onActivityResult under REQUEST_CODE_PREVIEW.
        startActivityForResult(new BGAPhotoPickerPreviewActivity.IntentBuilder(this)
                .previewPhotos(models)
                .selectedPhotos(models)
                .maxChooseCount(photoLayout.getMaxItemCount())
                .currentPosition(position) // 当前预览图片的索引
                .isFromTakePhoto(false) // 是否是拍完照后跳转过来
                .build(), REQUEST_CODE_PREVIEW);
    }

    @Override
    public void onPhotoItemExchanged(BGASortableNinePhotoLayout sortableNinePhotoLayout, int oldPosition, int newPosition, ArrayList<String> models) {
        // Reorders arriving faster than the rapid-click interval are ignored; otherwise the
        // reordered list replaces the grid data.
        if(!CommonUtils.isRapidClick()) {
            photoLayout.setData(models);
            if(models!=null&&models.size()>0){
                photoLayout.setVisibility(View.VISIBLE);
                // Here the add button is hidden only when the grid is full at 9, and stays visible
                // with fewer.
                if(photoLayout.getData().size()==9){
                    addPicButton.setVisibility(View.GONE);
                }else{
                    addPicButton.setVisibility(View.VISIBLE);
                }
                titleBar.setRightTextColor(getResources().getColor(R.color.white));
                titleBar.setRightButtonBg(R.drawable.bg_circle_button);
            }else{
                photoLayout.setVisibility(View.GONE);
                addPicButton.setVisibility(View.VISIBLE);
                if(contentEdit.getText().toString().length()<1){
                    titleBar.setRightTextColor(getResources().getColor(R.color.main_text_gray_color));
                    titleBar.setRightButtonBg(R.drawable.bg_circle_button_gray);
                }else{
                    titleBar.setRightTextColor(getResources().getColor(R.color.white));
                    titleBar.setRightButtonBg(R.drawable.bg_circle_button);
                }
            }
        }

    }

    /**
     * Called after every finished or failed attempt, so the next PublishCircleNotify starts again
     * with empty lists and upload index 0.
     */
    private void resetState(){
        uploading = false;
        compressedFiles.clear();
        uploadedPaths.clear();
        imageSizes.clear();
        uploadIndex = 0;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PublishCircleNotify event) {
        // The tag is stored before the busy check, so a repeat event during an upload replaces the
        // tag that the pending publish will send.
        circleTag=event.getTag();
        if(uploading){
            return;
        }
        // 通过主线程Handler开始压缩并上传
        new Thread(new Runnable() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        uploading = true;
                        compressImages(circleTag);
                    }
                });
            }
        }).start();
    }

    // 有图片时先压缩再逐张上传，没有图片时直接发布文字内容
    private void compressImages(String tag2) {
        // Text and grid data are read at publish time, so edits made while the tag chooser was
        // open are included.
        String content=contentEdit.getText().toString();
        selectedPhotos=photoLayout.getData();
        // The file list is cleared before compressing, so the "all files ready" count check below
        // starts from zero.
        compressedFiles.clear();
        if(selectedPhotos!=null&&selectedPhotos.size()>0){
            showLoading();
        }
        if(selectedPhotos!=null&&selectedPhotos.size()>0){
            for(String imageFilePath:selectedPhotos){
                // 压缩图片
                try {
                    // Only the image bounds are read here; a null result skips compression for
                    // that path, and its width and height are not used.
                    BitmapFactory.Options options = BitmapUtils.readFileImageBounds(new File(imageFilePath));
                    // The video check runs per path inside the loop. Returning here clears the
                    // per-attempt state and skips the upload.
                    if (imageFilePath.contains(".mp4")) {
                        ToastUtil.showToast("\u4e0a\u4f20\u7684\u56fe\u7247\u683c\u5f0f\u6709\u95ee\u9898");
                        hideLoading();
                        resetState();
                        return;
                    }
                    uploading = true;
                    File file = null;
                    if (options != null) {
                        int width = options.outWidth;
                        int height = options.outHeight;
                        double fileSize = FileSizeUtil.getFileSize(imageFilePath, 3);
                        Logger.log("Moss", "fileMb = " + fileSize);
                        // A file with a FileSizeUtil value of 1 or more goes to CompressHelper
                        // synchronously, and a smaller one goes to Luban, which finishes
                        // asynchronously.
                        if(fileSize>=1){
                            // The branch order decides the case: 1500 by 13000 falls in the first,
                            // 1500 by 9000 in the second, 9000 by 1500 in the third, 9000 by 9000
                            // in the fourth and 900 by 4000 in the fifth.
                            if (height >= 12000 && width <= 2000) {
                                // 长图
                                file = new CompressHelper.Builder(this)
                                        .setMaxWidth(2000.0F)
                                        .setMaxHeight(12000.0F)
                                        .setQuality(90)
                                        .setFileName(CommonUtils.createFileName())
                                        .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                        .setDestinationDirectoryPath(getCacheImageDir())
                                        .build()
                                        .compressToFile(new File(imageFilePath));
                                ImageSize imageSize=new ImageSize();
                                imageSize.width=width;
                                imageSize.height=height;
                                if(file!=null){
                                    compressedFiles.add(file);
                                    imageSizes.add(imageSize);
                                }
                                //已经是最后一个文件   就直接上传文件
                                if(compressedFiles.size()==selectedPhotos.size()){
                                    uploadFirstCompressed();
                                }
                            } else if (height >= 8000 && width <= 2000) {
                                // 类似于长图
                                file = new CompressHelper.Builder(this)
                                        .setMaxWidth(1000.0F)
                                        .setMaxHeight(6000.0F)
                                        .setQuality(90)
                                        .setFileName(CommonUtils.createFileName())
                                        .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                        .setDestinationDirectoryPath(getCacheImageDir())
                                        .build()
                                        .compressToFile(new File(imageFilePath));
                                ImageSize imageSize=new ImageSize();
                                imageSize.width=width;
                                imageSize.height=height;
                                if(file!=null){
                                    compressedFiles.add(file);
                                    imageSizes.add(imageSize);
                                }
                                //已经是最后一个文件   就直接上传文件
                                if(compressedFiles.size()==selectedPhotos.size()){
                                    uploadFirstCompressed();
                                }
                            } else if (width >= 8000 && height <= 2000) {
                                // 类似于横向长图
                                file = new CompressHelper.Builder(this)
                                        .setMaxWidth(6000.0F)
                                        .setMaxHeight(1000.0F)
                                        .setQuality(90)
                                        .setFileName(CommonUtils.createFileName())
                                        .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                        .setDestinationDirectoryPath(getCacheImageDir())
                                        .build()
                                        .compressToFile(new File(imageFilePath));
                                ImageSize imageSize=new ImageSize();
                                imageSize.width=width;
                                imageSize.height=height;
                                if(file!=null){
                                    compressedFiles.add(file);
                                    imageSizes.add(imageSize);
                                }
                                //已经是最后一个文件   就直接上传文件
                                if(compressedFiles.size()==selectedPhotos.size()){
                                    uploadFirstCompressed();
                                }
                            } else if (width >= 8000 && height >= 8000) {
                                // 宽高都很大的图
                                file = new CompressHelper.Builder(this)
                                        .setMaxWidth(3840.0F)
                                        .setMaxHeight(3840.0F)
                                        .setQuality(90)
                                        .setFileName(CommonUtils.createFileName())
                                        .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                        .setDestinationDirectoryPath(getCacheImageDir())
                                        .build()
                                        .compressToFile(new File(imageFilePath));
                                ImageSize imageSize=new ImageSize();
                                imageSize.width=width;
                                imageSize.height=height;
                                if(file!=null){
                                    compressedFiles.add(file);
                                    imageSizes.add(imageSize);
                                }
                                //已经是最后一个文件   就直接上传文件
                                if(compressedFiles.size()==selectedPhotos.size()){
                                    uploadFirstCompressed();
                                }
                            } else if (height >= 3500 && width <= 1000) {
                                // 类似于长图
                                file = new CompressHelper.Builder(this)
                                        .setMaxWidth(1000.0F)
                                        .setMaxHeight(3500.0F)
                                        .setQuality(90)
                                        .setFileName(CommonUtils.createFileName())
                                        .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                        .setDestinationDirectoryPath(getCacheImageDir())
                                        .build()
                                        .compressToFile(new File(imageFilePath));
                                ImageSize imageSize=new ImageSize();
                                imageSize.width=width;
                                imageSize.height=height;
                                if(file!=null){
                                    compressedFiles.add(file);
                                    imageSizes.add(imageSize);
                                }
                                //已经是最后一个文件   就直接上传文件
                                if(compressedFiles.size()==selectedPhotos.size()){
                                    uploadFirstCompressed();
                                }
                            } else {
                                // Other sizes are limited to half their original size at quality
                                // 100; with integer division, 3001 by 4001 gives limits of 1500 by
                                // 2000.
                                file = new CompressHelper.Builder(this)
                                        .setMaxWidth(width / 2)
                                        .setMaxHeight((float) (height / 2))
                                        .setQuality(100)
                                        .setFileName(CommonUtils.createFileName())
                                        .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                        .setDestinationDirectoryPath(getCacheImageDir())
                                        .build()
                                        .compressToFile(new File(imageFilePath));
                                ImageSize imageSize=new ImageSize();
                                imageSize.width=width;
                                imageSize.height=height;
                                if(file!=null){
                                    compressedFiles.add(file);
                                    imageSizes.add(imageSize);
                                }
                                //已经是最后一个文件   就直接上传文件
                                if(compressedFiles.size()==selectedPhotos.size()){
                                    uploadFirstCompressed();
                                }
                            }
                        }else{
                            // Final copies let the asynchronous Luban callback record the original
                            // dimensions of this path.
                            final int width2=width;
                            final int height2=height;
                            // Luban compresses into the same cache folder; files under the ignore
                            // threshold of 100 are returned without recompressing.
                            Luban.with(this).load(imageFilePath).ignoreBy(100).setTargetDir(getCacheImageDir())
                                    .filter(new CompressionPredicate() {
                                        @Override
                                        public boolean apply(String imagePath) {
                                            // Empty paths and GIF files fail the predicate, so
                                            // Luban skips compressing them.
                                            return !TextUtils.isEmpty(imagePath) && !imagePath.toLowerCase().endsWith(".gif");
                                        }
                                    }).setCompressListener(new OnCompressListener() {
                                        @Override
                                        public void onStart() {
                                        }
                                        @Override
                                        public void onSuccess(File compressedFile) {
                                            // Luban callbacks can finish after the synchronous
                                            // CompressHelper files are added, so list order
                                            // follows completion, and whichever path adds the last
                                            // file starts the uploads.
                                            ImageSize imageSize=new ImageSize();
                                            imageSize.width=width2;
                                            imageSize.height=height2;
                                            if(compressedFile!=null){
                                                compressedFiles.add(compressedFile);
                                                imageSizes.add(imageSize);
                                            }
                                            //已经是最后一个文件   就直接上传文件
                                            if(compressedFiles.size()==selectedPhotos.size()){
                                                uploadFirstCompressed();
                                            }
                                        }
                                        @Override
                                        public void onError(Throwable throwable) {
                                            // A Luban failure clears the lists, so later callbacks
                                            // start counting again from empty.
                                            hideLoading();
                                            resetState();
                                        }
                                    }).launch();
                        }
                    }
                }catch (Exception e){
                    // Any exception while reading or compressing aborts the whole loop, and images
                    // not yet processed are skipped.
                    e.printStackTrace();
                    hideLoading();
                    resetState();
                    return;
                }
            }

        }else{
            // Text-only path: empty content, or a non-empty extraTag, ends without publishing.
            if(TextUtils.isEmpty(content) || !TextUtils.isEmpty(extraTag)){
                return;
            }
            // An empty grid is published with an empty pictures string; a null grid list returns
            // without publishing.
            if(selectedPhotos!=null&&selectedPhotos.size()==0){
                publisher.publishDynamic(content, tag2, "");
            }else{
                return;
            }
        }
    }

    @Override
    public void onDataLoaded(BaseModel baseModel) {
        // Success requires code 0 and a DynamicSendModel; a code-0 result of another model type
        // only reaches resetState.
        if (baseModel.code == 0) {
            if (baseModel instanceof DynamicSendModel) {
                DynamicSendModel model = (DynamicSendModel)baseModel;
                ToastUtil.showToast(R.string.publish_success);
                EventTracker.trackPostPublish(this, model.data.id, sourcePage);
                hideLoading();
                EventBus.getDefault().post(new PublishCircleSuccessNotify());
                // Opens the page of the first tag returned for the new post; that page replaces
                // this screen.
                openTopicTag(model.data.tags.get(0).id,model.data.tags.get(0).name);
            }
        } else {
            // On failure the server message is shown, and the draft stays so the user can try
            // again.
            ToastUtil.showToast(baseModel.msg);
        }
        // Upload state is cleared after every presenter result, success or failure.
        resetState();
    }

    private void openTopicTag(String tagId, String name) {
        Intent intent = new Intent(this, TopicTagActivity.class);
        intent.putExtra("tag_id", tagId);
        intent.putExtra("tag_name", name);
        // The tag page is told it was opened from "forum_tag_group" and to jump to its newest
        // posts.
        intent.putExtra("source_page", "forum_tag_group");
        intent.putExtra("need_jump_newest", true);
        startActivity(intent);
        // Finishing here drops the publish screen, so back from the tag page does not return to
        // the finished draft.
        finish();
    }

    @Override
    public void onError(Throwable throwable) {
        // After the base class handles the presenter error, the upload state is cleared so the
        // user can publish again.
        super.onError(throwable);
        resetState();
    }
}
