/*
 * Carries progress data for one picture as seven values: its position, a percent figure, a URL, an
 * object key, a width, a height and a success flag. The constructor takes all seven in that order,
 * and each has a getter and setter with no checks, so null strings or out-of-range numbers are
 * kept as given. toString lists every field and quotes the two strings.
 */
package com.brarelix.novel.model.eventbus.circle;

public class SendPicPercentNotify {

    /**
     * Index of the picture this update belongs to; the code sets no range on it.
     */
    private int picPosition;
    private int picPercent;
    private String picUrl;
    private String objectKey;
    private int width;
    private int height;
    private boolean success; // 标识是否完成

    /**
     * Arguments follow field order; width and height are adjacent ints, as are picPosition and
     * picPercent, so passing either pair swapped still compiles.
     */
    public SendPicPercentNotify(int picPosition, int picPercent, String picUrl, String objectKey, int width, int height, boolean success) {
        this.picPosition = picPosition;
        this.picPercent = picPercent;
        this.picUrl = picUrl;
        this.objectKey = objectKey;
        this.width = width;
        this.height = height;
        this.success = success;
    }

    public int getHeight() {
        return height;
    }

    public String getObjectKey() {
        return objectKey;
    }

    public int getPicPercent() {
        return picPercent;
    }

    public int getPicPosition() {
        return picPosition;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public int getWidth() {
        return width;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setObjectKey(String objectKey) {
        this.objectKey = objectKey;
    }

    public void setPicPercent(int picPercent) {
        this.picPercent = picPercent;
    }

    public void setPicPosition(int picPosition) {
        this.picPosition = picPosition;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public String toString() {
        return "SendPicPercentNotify{" +
                "picPosition=" + picPosition +
                ", picPercent=" + picPercent +
                ", picUrl='" + picUrl + '\'' +
                ", objectKey='" + objectKey + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", success=" + success +
                '}';
    }
}
