// Stand-in for a GeTui push SDK internal (com.igexin.push.util.f, not served): called after the runtime
// values are stored; with no push server there is nothing to sync.
package com.igexin.push.util;

public class f {

    public static void a() {
    }
}
