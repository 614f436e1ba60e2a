// Stand-in for a GeTui push SDK internal (com.igexin.push.core.f, not served): runtime values the
// tasks store (z raw bytes, r a number, s a string).
package com.igexin.push.core;

public class f {

    public static byte[] z;

    public static long r;

    public static String s;
}
