/*
 * Carries one user-info change, either an image URL or a nickname, chosen by infoType; a no-arg
 * constructor plus setters offers another way to fill it.
 */
package com.brarelix.novel.model.eventbus.user;

public class UserInfoUpdateNotify {
    private String img_url;
    private String nickname;
    private int infoType; // 0添加图片，1添加昵称

    public UserInfoUpdateNotify() {
    }

    public String getImg_url() {
        return img_url;
    }

    public int getInfoType() {
        return infoType;
    }

    public String getNickname() {
        return nickname;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public void setInfoType(int infoType) {
        this.infoType = infoType;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * The url argument goes to img_url when infoType is 0 and to nickname when it is 1; for any
     * other type both stay null but infoType is still stored. For example, (s, 1) sets nickname to
     * s and leaves img_url null.
     */
    public UserInfoUpdateNotify(String url, int infoType) {
        if (infoType == 0) {
            this.img_url = url;
        } else if (infoType == 1) {
            this.nickname = url;
        }
        this.infoType = infoType;
    }
}
