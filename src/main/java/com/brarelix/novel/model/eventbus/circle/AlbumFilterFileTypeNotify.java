/*
 * Carries one boolean, isCanSelectVideo, fixed in the constructor and replaceable later; toString
 * renders it as AlbumFilterFileTypeNotify{isCanSelectVideo=true|false}.
 */
package com.brarelix.novel.model.eventbus.circle;

public class AlbumFilterFileTypeNotify {

    private boolean isCanSelectVideo;

    public AlbumFilterFileTypeNotify(boolean isCanSelectVideo) {
        this.isCanSelectVideo = isCanSelectVideo;
    }

    public boolean isCanSelectVideo() {
        return isCanSelectVideo;
    }

    /**
     * The setter name drops the field's is prefix, following the usual bean pattern for booleans,
     * so the pair is isCanSelectVideo and setCanSelectVideo.
     */
    public void setCanSelectVideo(boolean canSelectVideo) {
        isCanSelectVideo = canSelectVideo;
    }

    @Override
    public String toString() {
        return "AlbumFilterFileTypeNotify{" +
                "isCanSelectVideo=" + isCanSelectVideo +
                '}';
    }
}
