// Stand-in for a GeTui push SDK internal (com.igexin.push.util.EncryptUtils, not served): the SDK's own
// cipher is not reproduced; the bytes are stored as a copy.
package com.igexin.push.util;

public class EncryptUtils {

    public static byte[] getBytesEncrypted(byte[] data) {
        return data == null ? null : data.clone();
    }
}
