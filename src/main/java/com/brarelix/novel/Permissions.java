/*
 * Permission names for push services. Each one joins BuildInfo.APPLICATION_ID with a fixed prefix
 * or suffix, so the names follow any change to that id.
 */
package com.brarelix.novel;

public final class Permissions {


    /*推送声明*/
    public static final class PushPermissions {
        public static final String c2dMessage = BuildInfo.APPLICATION_ID + ".permission.C2D_MESSAGE";
        public static final String getuiService = "getui.permission.GetuiService." + BuildInfo.APPLICATION_ID;
        public static final String pushMessage = BuildInfo.APPLICATION_ID + ".push.permission.MESSAGE";
        public static final String processPushMsg = BuildInfo.APPLICATION_ID + ".permission.PROCESS_PUSH_MSG";
        public static final String mipushReceive = BuildInfo.APPLICATION_ID + ".permission.MIPUSH_RECEIVE";
    }


}
