// Stand-in for umeng share (com.umeng.socialize.PlatformConfig, not served): takes the WeChat keys,
// which the stand-in share does not need.
package com.umeng.socialize;

public class PlatformConfig {

    public static void setWeixin(String appId, String appSecret) {
    }
}
