/*
 * Storage settings bean whose only logic concerns the directory. setDirectory ignores empty input
 * and trims one trailing separator, and isEnabled is true only when a directory is set and the
 * enabled flag is on. Every other field is stored and returned unchanged.
 */
package com.ixlara.reader.model.book;

import android.text.TextUtils;

public class StorageConfig {
    private boolean enabled;
    private String tempDir;
    private String directory;
    private String suffix;
    private String prefix;
    private int maxFileSize;
    private int retryCount;
    private int bufferSize;
    private int mode;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getTempDir() {
        return tempDir;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getPrefix() {
        return prefix;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public int getMaxFileSize() {
        return maxFileSize;
    }

    /**
     * The directory check comes first, so setEnabled(true) alone leaves this false until a
     * non-empty directory has been set.
     */
    public boolean isEnabled() {
        if (TextUtils.isEmpty(directory)) {
            return false;
        }
        return enabled;
    }

    public void setDirectory(String directory) {
        // Null or empty input is ignored and the previous directory kept, so this setter cannot
        // clear a directory once one is set.
        if (TextUtils.isEmpty(directory)) {
            return;
        }

        // Only one trailing character is removed: "/sdcard/books/" becomes "/sdcard/books", while
        // "/sdcard/books//" becomes "/sdcard/books/".
        if (directory.endsWith("/") || directory.endsWith("\\")) {
            this.directory = directory.substring(0, directory.length() - 1);
        } else {
            this.directory = directory;
        }
    }

    public void setTempDir(String tempDir) {
        this.tempDir = tempDir;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public int getMode() {
        return mode;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public void setMaxFileSize(int maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getDirectory() {
        return directory;
    }

}
