/*
 * Wraps an Alibaba Cloud OSS client behind a single shared instance. init stores a credential
 * provider, client and bucket name, and the upload, download and metadata methods all use that
 * client and bucket, so init must run before them. createHandle builds a separate client for an
 * OssHandle without touching the shared state. uploadFile, decodeSampledBitmap and
 * readObjectStream block the calling thread, while the other transfer methods return at once and
 * report through OSS callbacks.
 */
package com.brarelix.novel.network.oss;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.HeadObjectRequest;
import com.alibaba.sdk.android.oss.model.HeadObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.alibaba.sdk.android.oss.model.Range;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.ixlara.corelibrary.utils.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class OssManager {
    /**
     * Created eagerly when the class loads; getInstance always returns this object.
     */
    private static OssManager instance = new OssManager();
    /**
     * Stays null until init runs with a non-null context; every transfer method dereferences it.
     */
    private OSS ossClient;
    private OSSCredentialProvider credentialProvider;

    private OssManager() {

    }

    public static OssManager getInstance() {
        return instance;
    }

    /**
     * Set only by init; every request this class builds targets this bucket.
     */
    private String bucketName;

    private void uploadSampleFile() {

        PutObjectRequest putObject = new PutObjectRequest(bucketName, "<objectKey>", "<uploadFilePath>");
        putObject.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });

        ossClient.asyncPutObject(putObject, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d("PutObject", "UploadSuccess");
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    Logger.error("ErrorCode", serviceException.getErrorCode());
                    Logger.error("RequestId", serviceException.getRequestId());
                    Logger.error("HostId", serviceException.getHostId());
                    Logger.error("RawMessage", serviceException.getRawMessage());
                }
            }
        });

    }

    /**
     * With a null or empty stsServer no credential provider is created and the handle receives a
     * null client; otherwise it gets a new client with the same settings as init. SDK logging is
     * switched on in either case.
     */
    public OssHandle createHandle(Context context, String stsServer, String endpoint, String bucketName) {
        OSSAuthCredentialsProvider credentialProvider = null;
        if(!TextUtils.isEmpty(stsServer)) {
            credentialProvider = new OSSAuthCredentialsProvider(stsServer);
        }
        ClientConfiguration conf = new ClientConfiguration();
        // 15 * 1000 = 15000 ms for both the connection and socket timeouts; at most 5 requests run
        // at once, and a failed one is retried up to 2 times.
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setMaxConcurrentRequest(5);
        conf.setMaxErrorRetry(2);
        OSS ossClient = null;
        if (credentialProvider != null) {
            ossClient = new OSSClient(context, endpoint, credentialProvider, conf);
        }
        OSSLog.enableLog();
        return new OssHandle(ossClient, bucketName);
    }

    /**
     * Blocking upload; any exception, client or service, is logged and null returned, so null
     * means failure.
     */
    public PutObjectResult uploadFile(String objectKey, String uploadFilePath) {
        PutObjectRequest putObject = new PutObjectRequest(bucketName, objectKey, uploadFilePath);
        try {
            PutObjectResult result = ossClient.putObject(putObject);
            return result;
        } catch (Exception e) {
            Logger.error("OSSManager", "uploadShortVideoFile Error" + e.getMessage());
        }
        return null;
    }

    /**
     * A null context returns at once and keeps any earlier client and bucket. Unlike createHandle,
     * stsServer is passed to the provider without an empty check.
     */
    public void init(Context context, String accessKey, String secretKey, String endpoint, String bucketName, String stsServer) {
        if (context == null)
            return;
        credentialProvider = new OSSAuthCredentialsProvider(stsServer);
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setMaxConcurrentRequest(5);
        conf.setMaxErrorRetry(2);

        ossClient = new OSSClient(context, endpoint, credentialProvider, conf);

        // Assigned after the client so both fields hold values from the same call.
        this.bucketName = bucketName;
    }

    /**
     * Takes the file path before the key, the reverse of uploadFile; the returned task can be used
     * to cancel the upload or wait for it.
     */
    public OSSAsyncTask uploadFileAsync(String uploadFilePath,String objectKey, OSSCompletedCallback<PutObjectRequest, PutObjectResult> listener) {
        PutObjectRequest putObject = new PutObjectRequest(bucketName, objectKey, uploadFilePath);
        return ossClient.asyncPutObject(putObject, listener);

    }

    /**
     * Same as uploadFileAsync, with the progress callback attached to the request before it is
     * sent.
     */
    public OSSAsyncTask uploadFileWithProgress(String uploadFilePath,String objectKey, OSSProgressCallback progresslistener,OSSCompletedCallback<PutObjectRequest, PutObjectResult> listener) {
        PutObjectRequest putObject = new PutObjectRequest(bucketName, objectKey, uploadFilePath);
        putObject.setProgressCallback(progresslistener);
        return ossClient.asyncPutObject(putObject, listener);
    }

    /**
     * Uploads an in-memory byte array rather than a file.
     */
    public OSSAsyncTask uploadBytesAsync(String objectKey, byte[] data, OSSProgressCallback progresslistener, OSSCompletedCallback<PutObjectRequest, PutObjectResult> listener) {
        PutObjectRequest putObject = new PutObjectRequest(bucketName, objectKey, data);
        putObject.setProgressCallback(progresslistener);
        return ossClient.asyncPutObject(putObject, listener);
    }


    /**
     * Downloads the object twice: once to read the image size and once to decode it at a
     * power-of-two sample size; returns null on any exception or when decoding yields no bitmap.
     */
    public Bitmap decodeSampledBitmap(String objectKey, int reqWidth, int reqHeight){
            int inSampleSize = 1;

            GetObjectRequest getObjectRequest = new GetObjectRequest(bucketName, objectKey);
            InputStream in = null;
            try {
                in = ossClient.getObject(getObjectRequest).getObjectContent();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Bounds-only decode fills outWidth and outHeight without allocating pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(in, null, options);

                // Halves while both sides exceed the request; for a 4000x3000 image and a
                // 1000x1000 request: 2000x1500 gives 2, 1000x750 gives 4, then 1000 > 1000 fails
                // and inSampleSize stays 4.
                while (options.outWidth > reqWidth && options.outHeight > reqHeight) {
                    inSampleSize *= 2;
                    options.outHeight /= 2;
                    options.outWidth /= 2;
                }
                options.inSampleSize = inSampleSize;
                options.inJustDecodeBounds = false;
                // The bounds pass has consumed the first stream, so it is closed and the object
                // fetched again for the real decode.
                if (in != null) {
                    in.close();
                }
                in = ossClient.getObject(getObjectRequest).getObjectContent();
                Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
                if (bitmap != null) {
                    return bitmap;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closes whichever stream is open last, including after an exception.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

    /*
    同步读取Object
     */
    public void readObjectStream(String key, String objectKey) {
        // Blocking read: logs Content-Length, reads the body to its end in 2048-byte chunks
        // without keeping it, then logs the content type; errors are logged, not thrown.
        GetObjectRequest getObjectRequest = new GetObjectRequest(bucketName, objectKey);
        try {
            GetObjectResult getObjectResult = ossClient.getObject(getObjectRequest);
            Log.d("Content-Length", "" + getObjectResult.getContentLength());
            InputStream inputStream = getObjectResult.getObjectContent();
            byte[] buffer = new byte[2048];
            while (inputStream.read(buffer) != -1) {

            }

            Log.d("ContentType", getObjectResult.getMetadata().getContentType());
        } catch (ClientException clientExcepion) {
            clientExcepion.printStackTrace();
        } catch (ServiceException serviceException) {
            Logger.error("RequestId", serviceException.getRequestId());
            Logger.error("ErrorCode", serviceException.getErrorCode());
            Logger.error("HostId", serviceException.getHostId());
            Logger.error("RawMessage", serviceException.getRawMessage());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the file if missing and opens it in non-append mode, which truncates any existing
     * content; either failure is logged and the method returns without a request.
     */
    public void downloadRange(String path, String objectKey, int startPos, int endPos) {
        File file = new File(path);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                Logger.error("IOException", e.getMessage());
                return;
            }
        }
        FileOutputStream outputStream;
        try {
            outputStream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            Logger.error("FileNotFoundException", e.getMessage());
            return;
        }

        GetObjectRequest get = new GetObjectRequest(bucketName, objectKey);
        // The range runs from startPos to endPos and is passed to OSS as given.
        get.setRange(new Range(startPos, endPos));
        // Returns before the data arrives; the file is written later inside onSuccess.
        ossClient.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                InputStream inputStream = result.getObjectContent();
                byte[] buffer = new byte[2048];
                int len;
                try {
                    // Copies the body in 2048-byte chunks, writing only the len bytes each read
                    // filled.
                    while ((len = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, len);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    Logger.error("ErrorCode", serviceException.getErrorCode());
                    Logger.error("RequestId", serviceException.getRequestId());
                    Logger.error("HostId", serviceException.getHostId());
                    Logger.error("RawMessage", serviceException.getRawMessage());
                }
            }
        });
    }

    /**
     * Sends a HEAD request, so no body is downloaded; success only logs size and content type,
     * failure logs the exception details.
     */
    public void fetchObjectMetadata(String objectKey) {
        HeadObjectRequest head = new HeadObjectRequest(bucketName, objectKey);
        ossClient.asyncHeadObject(head, new OSSCompletedCallback<HeadObjectRequest, HeadObjectResult>() {
            @Override
            public void onSuccess(HeadObjectRequest request, HeadObjectResult result) {
                Log.d("headObject", "object Size: " + result.getMetadata().getContentLength());
                Log.d("headObject", "object Content Type: " + result.getMetadata().getContentType());
            }

            @Override
            public void onFailure(HeadObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                if (clientExcepion != null) {
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    Logger.error("ErrorCode", serviceException.getErrorCode());
                    Logger.error("RequestId", serviceException.getRequestId());
                    Logger.error("HostId", serviceException.getHostId());
                    Logger.error("RawMessage", serviceException.getRawMessage());
                }
            }
        });
    }
}
