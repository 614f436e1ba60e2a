package com.brarelix.novel;

/**
 * 接口地址配置
 */
public class ApiUrls {
    /**
     * Every other URL is built from this host, and isAppPage compares against it. The system
     * property "novel.api.host" points it elsewhere (the API stand-in on this machine).
     */
    public static String baseHost = System.getProperty("novel.api.host", "https://100.novelreader.example");
    public static String apiBaseUrl = baseHost + "/app_alpha_v6";
    public static String loginPath = "/Login?rel=loginback&isHideWxLogin=true";

}
