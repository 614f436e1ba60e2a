// Stand-in for lzy ImagePicker (com.lzy.imagepicker.ui.ImageGridActivity, not served): lists the
// device's media-store pictures and returns the chosen ones as result code 1004 with extra
// "extra_result_items" (ArrayList<ImageItem>). With extra "TAKE" it asks a camera app for a photo.
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * This stub shows one plain grid of every media-store picture, newest first, with no folder list,
 * preview screen or camera cell, all of which the library's picker screen has. With "TAKE" it
 * keeps only the small bitmap the camera app returns in its "data" extra and writes it to the
 * cache folder as a JPEG. The library instead hands the camera a file to fill at full size.
 */
public class ImageGridActivity extends Activity {

    public static final int RESULT_CODE_ITEMS = 1004;
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    private static final int REQUEST_TAKE = 1001;

    private final ImagePicker picker = ImagePicker.getInstance();
    private final ArrayList<ImageItem> images = new ArrayList<>();
    private final ArrayList<ImageItem> selected = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent take = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (getIntent().getBooleanExtra("TAKE", false) && take.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(take, REQUEST_TAKE);
        }
        showGrid();
    }

    private void showGrid() {
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                ImageItem item = new ImageItem();
                item.path = cursor.getString(0);
                images.add(item);
            }
        } catch (SecurityException e) {
            // no permission to read pictures: the grid stays empty
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        if (picker.isMultiMode()) {
            Button done = new Button(this);
            done.setText("完成");
            done.setOnClickListener(v -> returnItems(selected));
            root.addView(done);
        }
        final int size = getResources().getDisplayMetrics().widthPixels / 3;
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public Object getItem(int position) {
                return images.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView view = convertView != null ? (ImageView) convertView : new ImageView(ImageGridActivity.this);
                view.setLayoutParams(new AbsListView.LayoutParams(size, size));
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                view.setAlpha(selected.contains(images.get(position)) ? 0.5f : 1f);
                if (picker.getImageLoader() != null) {
                    picker.getImageLoader().displayImage(ImageGridActivity.this, images.get(position).path, view, size, size);
                }
                return view;
            }
        });
        grid.setOnItemClickListener((parent, view, position, id) -> {
            ImageItem item = images.get(position);
            if (!picker.isMultiMode()) {
                ArrayList<ImageItem> one = new ArrayList<>();
                one.add(item);
                returnItems(one);
            } else if (selected.remove(item) || selected.size() < picker.getSelectLimit() && selected.add(item)) {
                ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
    }

    private void returnItems(ArrayList<ImageItem> items) {
        setResult(RESULT_CODE_ITEMS, new Intent().putExtra(EXTRA_RESULT_ITEMS, items));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_TAKE || resultCode != RESULT_OK || data == null
                || !(data.getParcelableExtra("data") instanceof Bitmap)) {
            return;
        }
        Bitmap photo = data.getParcelableExtra("data");
        File file = new File(getCacheDir(), "take_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return;
        }
        ImageItem item = new ImageItem();
        item.path = file.getPath();
        ArrayList<ImageItem> one = new ArrayList<>();
        one.add(item);
        returnItems(one);
    }
}
