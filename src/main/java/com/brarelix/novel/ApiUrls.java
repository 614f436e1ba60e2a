package com.brarelix.novel;

/**
 * 接口地址配置
 */
public class ApiUrls {
    /**
     * Every other URL is built from this host, and isAppPage compares against it.
     */
    public static String baseHost = "https://100.novelreader.example";
    public static String apiBaseUrl = baseHost + "/app_alpha_v6";
    public static String loginPath = "/Login?rel=loginback&isHideWxLogin=true";

}
