/*
 * Plain book record holding catalogue metadata such as author, name, category, counts and rating,
 * together with local file details and reading progress. Fields are set through setters and read
 * through getters with no validation. The one derived value is the file path, which getFilePath
 * builds from external storage and the file name when no path was set.
 */
package com.ixlara.reader.model.book;

import android.os.Environment;
import android.text.TextUtils;

public class BookInfo {
    /**
     * Two pairs of int codes, each pair valued 0 and 1; the class stores plain ints and never
     * checks any field against these codes.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_RUNNING = 1;

    public static final int TYPE_LOCAL = 0;
    public static final int TYPE_NET = 1;

    private String author; // 作者
    private int chapterCount; // 章节数
    private String coverUrl; // 封面地址
    private String bookName; // 书名
    private String category; // 类别
    private String bookId; // 书编号
    private String fileName; // 文件名
    private String filePath; // 文件地址
    private String description; // 介绍
    private int status; // 状态
    private int readCount = 0; // 阅读人数
    private String publisher; // 出版商
    private String alias; // 别名
    private String lastChapter; // 最新章节
    private String source; // 阅读源
    private double rating; // 评分
    private int updateTime; // 更新时间
    private int readPosition; // 已读进度

    public void setStatus(int status) {
        this.status = status;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public String getAuthor() {
        return author;
    }

    public void setReadPosition(int readPosition) {
        this.readPosition = readPosition;
    }

    /**
     * Builds a default path lazily when filePath is null or empty: the external storage
     * directory's absolute path, a slash, then fileName, so with an external directory of /sdcard
     * and fileName "book.txt" the result is "/sdcard/book.txt". The result is kept in filePath, so
     * later calls return it unchanged even if fileName changes. A null fileName produces a path
     * ending in "/null", because %s prints null that way.
     */
    public String getFilePath() {
        if (TextUtils.isEmpty(filePath)) {
            filePath = String.format(Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/%s", fileName);
        }
        return filePath;
    }

    public int getStatus() {
        return status;
    }

    public String getDescription() {
        return description;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getSource() {
        return source;
    }

    public String getAlias() {
        return alias;
    }

    public String getLastChapter() {
        return lastChapter;
    }

    public double getRating() {
        return rating;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public int getReadPosition() {
        return readPosition;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public int getUpdateTime() {
        return updateTime;
    }

    public String getBookName() {
        return bookName;
    }

    public String getBookId() {
        return bookId;
    }

    public String getCategory() {
        return category;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getFileName() {
        return fileName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setLastChapter(String lastChapter) {
        this.lastChapter = lastChapter;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

    /**
     * Changing the name after getFilePath has cached a path does not alter that path until
     * setFilePath clears it.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    /**
     * Passing null or an empty string makes the next getFilePath call rebuild the default path
     * from fileName.
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setUpdateTime(int updateTime) {
        this.updateTime = updateTime;
    }

}
