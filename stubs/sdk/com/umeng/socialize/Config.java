// Stand-in for umeng share (com.umeng.socialize.Config, not served).
package com.umeng.socialize;

public class Config {

    public static boolean DEBUG = false;
}
