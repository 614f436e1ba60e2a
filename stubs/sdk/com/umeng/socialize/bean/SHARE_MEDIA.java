// Stand-in for umeng share (com.umeng.socialize.bean.SHARE_MEDIA, not served): the platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN
}
