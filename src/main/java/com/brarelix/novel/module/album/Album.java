package com.brarelix.novel.module.album;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Entry of the picture picker: Album.album(context).multipleChoice()...start() opens AlbumActivity
 * over the device's pictures; the picked files come back through onResult, a back press through
 * onCancel.
 */
public final class Album {

    private static AlbumConfig albumConfig;

    private Album() {
    }

    public static Choice album(Context context) {
        return new Choice(context);
    }

    /**
     * The config set by initialize, else the default one (Glide loader, device locale).
     */
    public static AlbumConfig getAlbumConfig(Context context) {
        if (albumConfig == null) {
            albumConfig = AlbumConfig.newBuilder(context).build();
        }
        return albumConfig;
    }

    public static void initialize(AlbumConfig config) {
        albumConfig = config;
    }

    public static final class Choice {
        private final Context context;

        private Choice(Context context) {
            this.context = context;
        }

        public MultipleWrapper multipleChoice() {
            return new MultipleWrapper(context);
        }
    }

    /**
     * Settings of one multiple-choice pick. Filters return true for files to leave out; with
     * afterFilterVisibility(true) those files are shown but cannot be picked. The camera and video
     * settings have no effect: this picker lists pictures only and has no camera entry.
     */
    public static final class MultipleWrapper {
        private final Context context;
        int requestCode;
        int columnCount = 2;
        int selectCount = Integer.MAX_VALUE;
        ArrayList<AlbumFile> checkedList;
        Filter<Long> sizeFilter;
        Filter<String> mimeTypeFilter;
        boolean afterFilterVisibility = true;
        Action<ArrayList<AlbumFile>> result;
        Action<String> cancel;

        private MultipleWrapper(Context context) {
            this.context = context;
        }

        public MultipleWrapper requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public MultipleWrapper columnCount(int columnCount) {
            this.columnCount = columnCount;
            return this;
        }

        public MultipleWrapper selectCount(int selectCount) {
            this.selectCount = selectCount;
            return this;
        }

        public MultipleWrapper camera(boolean camera) {
            return this;
        }

        public MultipleWrapper cameraVideoQuality(int quality) {
            return this;
        }

        public MultipleWrapper cameraVideoLimitDuration(long duration) {
            return this;
        }

        public MultipleWrapper cameraVideoLimitBytes(long bytes) {
            return this;
        }

        public MultipleWrapper checkedList(ArrayList<AlbumFile> checkedList) {
            this.checkedList = checkedList;
            return this;
        }

        public MultipleWrapper filterSize(Filter<Long> filter) {
            this.sizeFilter = filter;
            return this;
        }

        public MultipleWrapper filterDuration(Filter<Long> filter) {
            return this;
        }

        public MultipleWrapper afterFilterVisibility(boolean visibility) {
            this.afterFilterVisibility = visibility;
            return this;
        }

        public MultipleWrapper filterMimeType(Filter<String> filter) {
            this.mimeTypeFilter = filter;
            return this;
        }

        public MultipleWrapper onResult(Action<ArrayList<AlbumFile>> result) {
            this.result = result;
            return this;
        }

        public MultipleWrapper onCancel(Action<String> cancel) {
            this.cancel = cancel;
            return this;
        }

        /**
         * true for a file a filter leaves out.
         */
        boolean isFiltered(AlbumFile file) {
            return (sizeFilter != null && sizeFilter.filter(file.getSize()))
                    || (mimeTypeFilter != null && mimeTypeFilter.filter(file.getMimeType()));
        }

        public void start() {
            AlbumActivity.pending = this;
            Intent intent = new Intent(context, AlbumActivity.class);
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
