package com.brarelix.novel.network.oss;

import a.a.a.a.a.c_2;
import a.a.a.a.a.d;
import a.a.a.a.a.f;
import a.a.a.a.a.i.e;
import a.a.a.a.a.k.h;
import a.a.a.a.a.l.w;
import a.a.a.a.a.l.x;
import a.a.a.a.a.l.x0;
import a.a.a.a.a.l.y;
import a.a.a.a.a.l.y0;
import a.a.a.a.a.l.z;
import a.a.a.a.a.l.z0;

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

/**
 * Process-wide singleton, created eagerly. The upload, download and metadata methods use ossClient
 * and bucketName, so init must have run with a non-null context before any of them.
 */
public class OssManager {
    private static OssManager instance = new OssManager();
    private c_2 ossClient;
    private a.a.a.a.a.i.i.c_2 credentialProvider;

    private OssManager() {

    }

    public static OssManager getInstance() {
        return instance;
    }

    private String bucketName;

    private void uploadSampleFile() {

        x0 putObject = new x0(bucketName, "<objectKey>", "<uploadFilePath>");
        putObject.a(new a.a.a.a.a.h.b_2<x0>() {
            @Override
            public void a(x0 request, long currentSize, long totalSize) {
                Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });

        ossClient.a(putObject, new a.a.a.a.a.h.a_2<x0, y0>() {
            @Override
            public void a(x0 request, y0 result) {
                Log.d("PutObject", "UploadSuccess");
            }

            @Override
            public void a(x0 request, a.a.a.a.a.b_2 clientExcepion, f serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    Logger.error("ErrorCode", serviceException.a());
                    Logger.error("RequestId", serviceException.d());
                    Logger.error("HostId", serviceException.b());
                    Logger.error("RawMessage", serviceException.c());
                }
            }
        });

    }

    /**
     * Builds an independent handle and leaves the singleton's own client and bucket untouched. If
     * stsServer is empty, no client is created and the handle holds a null client.
     */
    public OssHandle createHandle(Context context, String stsServer, String endpoint, String bucketName) {
        a.a.a.a.a.i.i.b_2 credentialProvider = null;
        if(!TextUtils.isEmpty(stsServer)) {
            credentialProvider = new a.a.a.a.a.i.i.b_2(stsServer);
        }
        a.a.a.a.a.a_2 conf = new a.a.a.a.a.a_2();
        conf.a(15 * 1000);
        conf.e(15 * 1000);
        conf.b(5);
        conf.c(2);
        c_2 ossClient = null;
        if (credentialProvider != null) {
            ossClient = new d(context, endpoint, credentialProvider, conf);
        }
        e.b();
        return new OssHandle(ossClient, bucketName);
    }

    /**
     * Blocking call, so keep it off the main thread. Any failure is logged and turned into a null
     * result.
     */
    public y0 uploadFile(String objectKey, String uploadFilePath) {
        x0 putObject = new x0(bucketName, objectKey, uploadFilePath);
        try {
            y0 result = ossClient.a(putObject);
            return result;
        } catch (Exception e) {
            Logger.error("OSSManager", "uploadShortVideoFile Error" + e.getMessage());
        }
        return null;
    }

    public void init(Context context, String accessKey, String secretKey, String endpoint, String bucketName, String stsServer) {
        // With a null context, init returns without setting the client or bucket, and they keep
        // their earlier values.
        if (context == null)
            return;
        credentialProvider = new a.a.a.a.a.i.i.b_2(stsServer);
        a.a.a.a.a.a_2 conf = new a.a.a.a.a.a_2();
        conf.a(15 * 1000);
        conf.e(15 * 1000);
        conf.b(5);
        conf.c(2);

        ossClient = new d(context, endpoint, credentialProvider, conf);

        this.bucketName = bucketName;
    }

    /**
     * Note the argument order: the file path comes before the object key here, but uploadFile
     * takes the key first.
     */
    public h uploadFileAsync(String uploadFilePath,String objectKey, a.a.a.a.a.h.a_2<x0, y0> listener) {
        x0 putObject = new x0(bucketName, objectKey, uploadFilePath);
        return ossClient.a(putObject, listener);

    }

    public h uploadFileWithProgress(String uploadFilePath,String objectKey, a.a.a.a.a.h.b_2 progresslistener,a.a.a.a.a.h.a_2<x0, y0> listener) {
        x0 putObject = new x0(bucketName, objectKey, uploadFilePath);
        putObject.a(progresslistener);
        return ossClient.a(putObject, listener);
    }

    public h uploadBytesAsync(String objectKey, byte[] data, a.a.a.a.a.h.b_2 progresslistener, a.a.a.a.a.h.a_2<x0, y0> listener) {
        x0 putObject = new x0(bucketName, objectKey, data);
        putObject.a(progresslistener);
        return ossClient.a(putObject, listener);
    }


    /**
     * Downsamples by powers of two until either side would be no larger than requested. For
     * example, 4000x3000 with a 1000x1000 request gives 2000x1500 and then 1000x750, so
     * inSampleSize is 4. Returns null on any failure.
     */
    public Bitmap decodeSampledBitmap(String objectKey, int reqWidth, int reqHeight){
            int inSampleSize = 1;

            w getObjectRequest = new w(bucketName, objectKey);
            InputStream in = null;
            try {
                in = ossClient.a(getObjectRequest).h();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // This first pass only reads the bounds, but it consumes the stream.
                BitmapFactory.decodeStream(in, null, options);

                while (options.outWidth > reqWidth && options.outHeight > reqHeight) {
                    inSampleSize *= 2;
                    // Only the local copy of the size is halved to drive the loop; BitmapFactory
                    // does the actual scaling from inSampleSize.
                    options.outHeight /= 2;
                    options.outWidth /= 2;
                }
                options.inSampleSize = inSampleSize;
                options.inJustDecodeBounds = false;
                if (in != null) {
                    in.close();
                }
                in = ossClient.a(getObjectRequest).h();
                Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
                if (bitmap != null) {
                    return bitmap;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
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
        // Blocking read that drains the body into a scratch buffer and keeps none of it. The key
        // parameter is not used.
        w getObjectRequest = new w(bucketName, objectKey);
        try {
            x getObjectResult = ossClient.a(getObjectRequest);
            Log.d("Content-Length", "" + getObjectResult.f());
            InputStream inputStream = getObjectResult.h();
            byte[] buffer = new byte[2048];
            while (inputStream.read(buffer) != -1) {

            }

            Log.d("ContentType", getObjectResult.g().f());
        } catch (a.a.a.a.a.b_2 clientExcepion) {
            clientExcepion.printStackTrace();
        } catch (f serviceException) {
            Logger.error("RequestId", serviceException.d());
            Logger.error("ErrorCode", serviceException.a());
            Logger.error("HostId", serviceException.b());
            Logger.error("RawMessage", serviceException.c());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The range passed to the request is startPos to endPos exactly as given. The method returns
     * before any data arrives, and the bytes are written later on the callback thread.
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
            // Opening the file this way truncates it, so an existing file loses its earlier
            // contents.
            outputStream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            Logger.error("FileNotFoundException", e.getMessage());
            return;
        }

        w get = new w(bucketName, objectKey);
        get.a(new z0(startPos, endPos));
        // The request is asynchronous; write errors are only printed and are not reported to the
        // caller.
        ossClient.a(get, new a.a.a.a.a.h.a_2<w, x>() {
            @Override
            public void a(w request, x result) {
                InputStream inputStream = result.h();
                byte[] buffer = new byte[2048];
                int len;
                try {
                    while ((len = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, len);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void a(w request, a.a.a.a.a.b_2 clientExcepion, f serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    Logger.error("ErrorCode", serviceException.a());
                    Logger.error("RequestId", serviceException.d());
                    Logger.error("HostId", serviceException.b());
                    Logger.error("RawMessage", serviceException.c());
                }
            }
        });
    }

    /**
     * Asynchronous; the result is only logged, and nothing is returned to the caller.
     */
    public void fetchObjectMetadata(String objectKey) {
        y head = new y(bucketName, objectKey);
        ossClient.a(head, new a.a.a.a.a.h.a_2<y, z>() {
            @Override
            public void a(y request, z result) {
                Log.d("headObject", "object Size: " + result.f().d());
                Log.d("headObject", "object Content Type: " + result.f().f());
            }

            @Override
            public void a(y request, a.a.a.a.a.b_2 clientExcepion, f serviceException) {
                if (clientExcepion != null) {
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    Logger.error("ErrorCode", serviceException.a());
                    Logger.error("RequestId", serviceException.d());
                    Logger.error("HostId", serviceException.b());
                    Logger.error("RawMessage", serviceException.c());
                }
            }
        });
    }
}
