package com.brarelix.novel.module.album;

/**
 * One picture of the device's media store.
 */
public class AlbumFile {

    private final String path;
    private final String mimeType;
    private final long size;

    public AlbumFile(String path, String mimeType, long size) {
        this.path = path;
        this.mimeType = mimeType;
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getSize() {
        return size;
    }
}
