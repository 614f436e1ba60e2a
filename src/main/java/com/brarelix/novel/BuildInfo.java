/*
 * Fixed constants for a release build: the application id, which Permissions builds names from,
 * plus the channel and version values.
 */
package com.brarelix.novel;

public final class BuildInfo {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.brarelix.novel";
    public static final String BUILD_TYPE = "release";
    /**
     * 渠道名称
     */
    public static final String CHANNEL = "xiaomi";
    public static final int VERSION_CODE = 18;
    public static final String VERSION_NAME = "1.1.32";

}
