package com.brarelix.novel.network.oss;

import com.alibaba.sdk.android.oss.OSS;

/**
 * An OSS client paired with the bucket it works on, as built by OssManager.createHandle.
 */
public class OssHandle {
    /**
     * Fixed at construction: a handle never switches client or bucket.
     */
    private final OSS ossClient;
    private final String bucketName;

    public OssHandle(OSS ossClient, String bucketName) {
        this.ossClient = ossClient;
        this.bucketName = bucketName;
    }
}
