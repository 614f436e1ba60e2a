/*
 * Static helpers decode, downsample, rotate, crop, mask, compose and save Android bitmaps, and
 * look up images in Glide's disk cache. Most decoders run two passes: a bounds-only decode fills
 * outWidth/outHeight, then a sample size is picked from those bounds (calculateSampleSize,
 * computeSampleSize or a power-of-two rule) for the real decode. The save* methods decode a file,
 * turn it upright with the angle from readExifRotation, and write it into the folder from
 * getCacheDirectory, returning the path or the bitmap. The class keeps no state of its own, but it
 * reads the application-wide context and screen width from YokaApplication's static fields.
 */
package com.brarelix.novel.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.brarelix.novel.YokaApplication;
import com.ixlara.corelibrary.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片处理类
 */
public class BitmapUtils {

	/**
	 * 通过文件描述符解码Uri对应的图片
	 *
	 * @param uri
	 * @return 解码失败时返回null
	 */
	public static Bitmap decodeUriFileDescriptor(Uri uri) {
		// Opens the Uri read-only through the application context's ContentResolver and decodes
		// the pixels straight from the file descriptor rather than through a stream. Any exception
		// while opening or decoding is printed and turns into a null result.
		try {
			ParcelFileDescriptor descriptor = YokaApplication.appContext2.getContentResolver().openFileDescriptor(uri, "r");
			Bitmap bitmap = BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor());
			// BitmapFactory returns null for data it cannot decode, so a null result does not by
			// itself mean an exception was caught.
			descriptor.close();
			return bitmap;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * 解码本地图片，Android 10及以上对应用私有目录之外的文件通过媒体库Uri读取
	 *
	 * @param path
	 * @return
	 */
	public static Bitmap decodeFileCompat(String path) {
		Bitmap bitmap;
		// On Android 10 (Q) and later, a path inside the app's own external files directory is
		// decoded directly, and any other path is resolved to a MediaStore content Uri and decoded
		// through a descriptor. The test is a substring match on the two absolute paths.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			File file = new File(path);
			File externalFilesDir = YokaApplication.appContext2.getExternalFilesDir(null);
			bitmap = file.getAbsolutePath().contains(externalFilesDir.getAbsolutePath()) ? BitmapFactory.decodeFile(path)
					: decodeUriFileDescriptor(getMediaStoreUri(path));
		} else {
			bitmap = BitmapFactory.decodeFile(path);
		}
		return bitmap;
	}

	/**
	 * Decodes the file at full resolution, turns it upright per its EXIF tag, writes it as
	 * quality-100 JPEG into the cache directory under the source's file name, and returns that
	 * output path. Errors while rotating or writing are only printed, so the path comes back even
	 * when nothing was written.
	 */
	public static String saveRotatedJpegCopy(Context context, String toFile, int width, int height, boolean removeOld) {
		Bitmap copy = decodeFileFull(toFile, width, height);
		File old = new File(toFile);
		// The output name comes only from the source's file name. Two sources with the same name
		// in different folders map to the same output path, and the later write replaces the
		// earlier one.
		String path = BitmapUtils.getCacheDirectory(context);
		String outputFilename = path + old.getName();

		// The angle is read from the original file because BitmapFactory does not apply the EXIF
		// orientation tag to decoded pixels.
		int rotation = readExifRotation(toFile);
		try {
			if (rotation != 0)
				copy = BitmapUtils.rotateBitmap(copy, rotation);
			File file = new File(outputFilename);

			FileOutputStream outStream = new FileOutputStream(file);
			copy.compress(Bitmap.CompressFormat.JPEG, 100, outStream);

			outStream.close();
			if (removeOld) {
				// deleteOnExit only schedules removal for when the VM terminates, so the source
				// file stays on disk for the rest of the process.
				old.deleteOnExit();
			}

		} catch (Exception ex) {
			ex.printStackTrace();

		}

		return outputFilename;
	}

    /**
     * 获取下采样图片
     * @param context
     * @param file2
     * @param width
     * @param height
     * @param removeOld
     * @return
     */
	public static String saveSampledJpegCopy(Context context, String file2, int width, int height, boolean removeOld) throws IOException {
		// Same pipeline as saveRotatedJpegCopy, except that decodeFileToFit downsamples toward
		// width×height first, so the rotate and the JPEG write work on the smaller bitmap.
		Bitmap copy = decodeFileToFit(file2, width, height);
		File old = new File(file2);
		String path = BitmapUtils.getCacheDirectory(context);
		String outputFilename = path + old.getName();

		int rotation = readExifRotation(file2);
		try {
			Bitmap rotated = copy;
			if (rotation != 0)
				rotated = BitmapUtils.rotateBitmap(copy, rotation);

			File file = new File(outputFilename);

			FileOutputStream outStream = new FileOutputStream(file);
			rotated.compress(Bitmap.CompressFormat.JPEG, 100, outStream);

			outStream.close();
			if (removeOld) {
				old.deleteOnExit();
			}

		} catch (Exception ex) {
			ex.printStackTrace();

		}

		return outputFilename;
	}

	/**
	 * 读取图片属性：旋转的角度
	 *
	 * @param path 图片绝对路径
	 * @return degree旋转的角度
	 */
	public static int readExifRotation(String path) {
		// A missing file short-circuits to 0 before ExifInterface is built. An unreadable header
		// prints its IOException and also yields 0.
		if (!new File(path).exists()) {
			return 0;
		}
		int degree = 0;
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (exif != null) {
			int orientation =
					exif.getAttributeInt(
							ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			// Only the three pure rotation tags map to degrees. ORIENTATION_NORMAL, the flipped
			// and transposed variants, and an absent tag all give 0, so mirrored images are never
			// unmirrored by callers.
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
			}
		}
		return degree;
	}


    /**
     * 获取图片的Uri，媒体库中没有记录时插入一条
     * @param strPath
     * @return
     */
	public static Uri getMediaStoreUri(String strPath) {
		ContentResolver resolver = YokaApplication.appContext2.getContentResolver();
		// Looks for the image row whose DATA column equals this exact path string. A path written
		// in another form for the same file finds no row.
		Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
				MediaStore.Images.Media.DATA + "=? ",
				new String[]{strPath}, null);
		if (null != cursor && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
			// The row id is appended to the external images content Uri; row 42, for example,
			// gives that Uri followed by "/42".
			return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
		} else {
			// When no row matches but the file exists, a new MediaStore row holding only the path
			// is inserted and its Uri returned. A missing file gives null, so callers must handle
			// a null Uri.
			if (new File(strPath).exists()) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, strPath);
				return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			} else {
				return null;
			}
		}
	}

	public static Bitmap decodeRawResource(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha channel, so transparent
		// areas of the resource decode as opaque.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		return BitmapFactory.decodeStream(is, null, opt);
	}

	/**
	 * 按屏幕宽度缩放图片，缩放后高度超过height时改为按height缩放；宽高比过于悬殊的图片不处理
	 */
	public static Bitmap scaleToScreenWidth(Bitmap b, int height) {

		// The aspect ratio is width over height. Images at 5:1 or wider, or 1:5 or taller, are
		// returned untouched; 2000×300, for example, gives 6.67.
		float ratio = (float) b.getWidth() / b.getHeight();
		if (ratio >= 5.0 || ratio <= 0.2)
			return b;

		try {
			// biggerHeight is the height the bitmap would reach if stretched to the screen width.
			// With screenWidth 1080, a 540×960 bitmap gives 1920. If height is 1500, that exceeds
			// the limit, so the width is scaled by 1500/960 instead, to 843, and the result is
			// 843×1500.
			int biggerHeight = (int) (((float) YokaApplication.screenWidth / b.getWidth()) * b.getHeight());
			if (height < biggerHeight) {
				int width = (int) (((float) height / b.getHeight()) * b.getWidth());
				return Bitmap.createScaledBitmap(b, width, height, true);
			} else
				return Bitmap.createScaledBitmap(b, YokaApplication.screenWidth, biggerHeight, true);
		} catch (OutOfMemoryError e) {
			// If allocating the scaled copy throws OutOfMemoryError, the error is swallowed and
			// the original bitmap comes back unchanged.
			return b;
		}
	}

    /**
     * Reads image size without allocating memory
     *
     * @param filename
     * @return
     */
    public static BitmapFactory.Options readImageBounds(String filename) {
        // With inJustDecodeBounds set, only the size and mime fields are filled and no pixels are
        // allocated. outWidth and outHeight are -1 when the file cannot be decoded.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, opts);
        return opts;
    }

	public static Bitmap decodeFileForScreen(String filepath) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filepath, o);
		// calculateSampleSize gets 480 as the width target and 800 as the height target. A
		// 4000×3000 file gives min(round(3000/800)=4, round(4000/480)=8)=4, which decodes at about
		// 1000×750.
		o.inSampleSize = BitmapUtils.calculateSampleSize(o, 480, 800);
		o.inJustDecodeBounds = false;
		Bitmap bitmap_sample_size = BitmapFactory.decodeFile(filepath, o);
		return bitmap_sample_size;
	}

	/**
	 * 检查图片是否已经加入图片缓存中了
	 *
	 * @param imgUrl
	 * @return
	 */
	public static boolean isImageCached(Context context, String imgUrl) {
		// Goes through getGlideCachedFile, which opens and closes the disk cache on every call, so
		// each check does disk I/O.
		return getGlideCachedFile(context, imgUrl) != null;
	}

    /**
     * 下采样到最大600
     * @param filePath
     * @return
     * @throws IOException
     */
	public static Bitmap decodeFileDownsampled(String filePath) throws IOException {
		//Decode image size only
		File file = new File(filePath);
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		// The bounds pass consumes this stream, so the pixel pass further down opens a fresh
		// FileInputStream on the same file.
		FileInputStream in = new FileInputStream(file);
		BitmapFactory.decodeStream(in, null, o);
		in.close();
		int scale = 1;
		int MAX_IMAGE_DIMENSION = 600;
		if (o.outHeight > MAX_IMAGE_DIMENSION || o.outWidth > MAX_IMAGE_DIMENSION) {
			// Picks a power of two from log base 0.5 of target over longest side, rounded to the
			// nearest integer. A 3000×2000 file gives log(0.2)/log(0.5)=2.32, rounded to 2, so
			// scale is 4 and the decode is 750×500. Rounding can leave the result above 600: a
			// 700-pixel side gives 0.22, rounded to 0, so scale is 1 and the image stays at 700.
			scale = (int) Math.pow(2, (int) Math.round(Math.log(MAX_IMAGE_DIMENSION / (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
		}

		//Decode with inSampleSize
		o = new BitmapFactory.Options();
		// A fresh Options object is used, so inJustDecodeBounds is back to false for the real
		// decode.
		o.inSampleSize = scale;
		in = new FileInputStream(file);
		Bitmap bip = BitmapFactory.decodeStream(in, null, o);
		in.close();
		return bip;
	}

	/**
	 * 查找Glide磁盘缓存中该地址对应的文件
	 *
	 * @param context
	 * @param url
	 * @return 未缓存时返回null
	 */
	public static File getGlideCachedFile(Context context, String url) {
		// The cache key is built from the GlideUrl and an empty signature, then hashed by
		// SafeKeyGenerator. A lookup hits only if the entry was stored under a key computed the
		// same way.
		com.bumptech.glide.load.model.GlideUrl glideUrl = new com.bumptech.glide.load.model.GlideUrl(url);
		DataCacheKey dataCacheKey = new DataCacheKey(glideUrl, com.bumptech.glide.signature.EmptySignature.obtain());
		String cacheId = new com.bumptech.glide.load.engine.cache.SafeKeyGenerator().getSafeKey(dataCacheKey);
		try {
			// Opens the photo cache directory with app version 1, one value per entry and the
			// given byte limit. The handle is closed in the finally block before returning, so the
			// caller receives only the path of the entry's data file.
			com.bumptech.glide.disklrucache.DiskLruCache diskLruCache = com.bumptech.glide.disklrucache.DiskLruCache.open(Glide.getPhotoCacheDir(context), 1, 1, 262144000);
			try {
				com.bumptech.glide.disklrucache.DiskLruCache.Value result = diskLruCache.get(cacheId);
				if (result != null) {
					return result.getFile(0);
				}
			} finally {
				diskLruCache.close();
			}
		} catch (IOException e) {
			// An IOException from opening or reading the cache is printed and reported like a
			// miss, as null.
			e.printStackTrace();
		}
		return null;
	}

    /**
     * 下采样完之后存到本地
     * @param context
     * @param filePath
     * @param removeOld
     * @return
     * @throws IOException
     */
	public static String saveDownsampledJpeg2000(Context context, String filePath, boolean removeOld) throws IOException {
		//Decode image size only
		File file = new File(filePath);
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		FileInputStream in = new FileInputStream(file);
		BitmapFactory.decodeStream(in, null, o);
		in.close();
		int scale = 1;
		int MAX_IMAGE_DIMENSION = 2000;
		if (o.outHeight > MAX_IMAGE_DIMENSION || o.outWidth > MAX_IMAGE_DIMENSION) {
			// Same rule as decodeFileDownsampled with a 2000-pixel target. A 4000×3000 file gives
			// 2000/4000=0.5, exponent 1 and scale 2, so the decode is 2000×1500.
			scale = (int) Math.pow(2, (int) Math.round(Math.log(MAX_IMAGE_DIMENSION / (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
		}

		//Decode with inSampleSize
		o = new BitmapFactory.Options();
		o.inSampleSize = scale;
		in = new FileInputStream(file);
		Bitmap bip = BitmapFactory.decodeStream(in, null, o);
		in.close();

		File old = new File(filePath);
		String path = BitmapUtils.getCacheDirectory(context);
		String outputFilename = path + old.getName();

		// Rotation runs after downsampling, so rotateBitmap only allocates the smaller bitmap.
		int rotation = readExifRotation(filePath);
		try {
			Bitmap rotated = bip;
			if (rotation != 0)
				rotated = BitmapUtils.rotateBitmap(bip, rotation);

			File fileCache = new File(outputFilename);

			FileOutputStream outStream = new FileOutputStream(fileCache);
			rotated.compress(Bitmap.CompressFormat.JPEG, 100, outStream);

			outStream.close();
			if (removeOld) {
				old.deleteOnExit();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return outputFilename;
	}

	/**
	 * 下采样到800以内的大小并以PNG格式保存到缓存目录
	 *
	 * @param context
	 * @param filePath
	 * @param removeOld
	 * @param maxboundary
	 * @param ratio
	 * @return 保存后的文件路径
	 * @throws IOException
	 */
	public static String saveSampledPngCopy(Context context, String filePath, boolean removeOld, int maxboundary, int ratio) throws IOException {
		File file = new File(filePath);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inSampleSize = computeSampleSize(options, maxboundary, ratio);
		FileInputStream in = new FileInputStream(file);
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		int scale = 1;
		int MAX_IMAGE_DIMENSION = 800;
		if (options.outHeight > MAX_IMAGE_DIMENSION || options.outWidth > MAX_IMAGE_DIMENSION) {
			// With the 800 target, a 1200×900 file gives 800/1200=0.667, log ratio 0.58, rounded
			// to 1, so scale is 2 and the decode is 600×450.
			scale = (int) Math.pow(2, (int) Math.round(Math.log(MAX_IMAGE_DIMENSION / (double) Math.max(options.outHeight, options.outWidth)) / Math.log(0.5)));
		}
		BitmapFactory.Options options1 = new BitmapFactory.Options();
		options1.inSampleSize = scale;
		in = new FileInputStream(file);
		Bitmap bip = BitmapFactory.decodeStream(in, null, options1);
		in.close();

		File old = new File(filePath);
		String path = BitmapUtils.getCacheDirectory(context);
		String outputFilename = path + old.getName();

		int rotation = readExifRotation(filePath);
		try {
			Bitmap rotated = bip;
			if (rotation != 0)
				rotated = BitmapUtils.rotateBitmap(bip, rotation);

			File fileCache = new File(outputFilename);

			FileOutputStream outStream = new FileOutputStream(fileCache);
			// Written as PNG, so alpha survives, unlike the JPEG variants.
			rotated.compress(Bitmap.CompressFormat.PNG, 100, outStream);

			outStream.close();
			if (removeOld) {
				old.deleteOnExit();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return outputFilename;
	}

	/**
	 * Same pipeline as saveSampledJpegCopy, but it encodes at JPEG quality 50 for a smaller file
	 * with less detail.
	 */
	public static String saveCompressedJpeg50Copy(Context context, String toFile, int width, int height, boolean removeOld) {
		Bitmap copy = decodeFileToFit(toFile, width, height);
		File old = new File(toFile);
		String path = BitmapUtils.getCacheDirectory(context);
		String outputFilename = path + old.getName();

		int rotation = readExifRotation(toFile);
		try {
			Bitmap rotated = copy;
			if (rotation != 0)
				rotated = BitmapUtils.rotateBitmap(copy, rotation);

			File file = new File(outputFilename);

			FileOutputStream outStream = new FileOutputStream(file);
			rotated.compress(Bitmap.CompressFormat.JPEG, 50, outStream);

			outStream.close();
			if (removeOld) {
				old.deleteOnExit();
			}

		} catch (Exception ex) {
			ex.printStackTrace();

		}

		return outputFilename;
	}

	/**
	 * 下采样到1000以内的大小
	 *
	 * @param context
	 * @param filePath
	 * @param removeOld
	 * @return
	 * @throws IOException
	 */
	public static String saveDownsampledJpeg1000(Context context, String filePath, boolean removeOld) throws IOException {
		//Decode image size only
		File file = new File(filePath);
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		FileInputStream in = new FileInputStream(file);
		BitmapFactory.decodeStream(in, null, o);
		in.close();
		int scale = 1;
		int MAX_IMAGE_DIMENSION = 1000;
		if (o.outHeight > MAX_IMAGE_DIMENSION || o.outWidth > MAX_IMAGE_DIMENSION) {
			// With the 1000 target, a 4000×3000 file gives 0.25, exponent 2 and scale 4, decoding
			// 1000×750. A 1400-pixel side gives 0.71, a log ratio of 0.49, rounded to 0, so it
			// stays at 1400.
			scale = (int) Math.pow(2, (int) Math.round(Math.log(MAX_IMAGE_DIMENSION / (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
		}

		//Decode with inSampleSize
		o = new BitmapFactory.Options();
		o.inSampleSize = scale;
		in = new FileInputStream(file);
		Bitmap bip = BitmapFactory.decodeStream(in, null, o);
		in.close();

		File old = new File(filePath);
		String path = BitmapUtils.getCacheDirectory(context);
		String outputFilename = path + old.getName();

		int rotation = readExifRotation(filePath);
		try {
			Bitmap rotated = bip;
			if (rotation != 0)
				rotated = BitmapUtils.rotateBitmap(bip, rotation);

			File fileCache = new File(outputFilename);

			FileOutputStream outStream = new FileOutputStream(fileCache);
			rotated.compress(Bitmap.CompressFormat.JPEG, 100, outStream);

			outStream.close();
			if (removeOld) {
				old.deleteOnExit();
			}

		} catch (Exception ex) {
			ex.printStackTrace();

		}

		return outputFilename;
	}

	/**
	 * 水平翻转图片
	 *
	 * @param src
	 * @return
	 */
	public static Bitmap mirrorHorizontally(Bitmap src) {
		int w = src.getWidth();
		int h = src.getHeight();

		Matrix matrix = new Matrix();
		// Scaling x by -1 mirrors around the left edge. createBitmap maps the source rectangle
		// through the matrix and shifts the result back to the origin, so the output keeps the w×h
		// size.
		matrix.postScale(-1, 1);    //  创建模板
		Bitmap bitmap = Bitmap.createBitmap(src, 0, 0, w, h, matrix, true);  // 创建新图片

		return bitmap;
	}

	/**
	 * Same header-only read as readImageBounds, but from a File. decodeFileScaled and
	 * cropWithMaskAndSave use it.
	 */
	public static BitmapFactory.Options readFileImageBounds(File imgFile) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imgFile.getAbsolutePath(), opts);
		return opts;
	}

	/**
	 * 给图片添加背景色
	 *
	 * @param input
	 * @param outlineWidth width of border on *each* side of image
	 * @param color        color that will make up the border
	 * @return new bitmap with border
	 */
	public static Bitmap addColorBorder(Bitmap input, int outlineWidth, int color) {

		// The output grows by outlineWidth on every side: 100×80 with outline 5 becomes 110×90,
		// and the input is drawn at (5,5). ARGB_4444 keeps only 4 bits per channel, so smooth
		// gradients in the input can band.
		Bitmap output = Bitmap.createBitmap(
				input.getWidth() + (outlineWidth * 2),
				input.getHeight() + (outlineWidth * 2),
				Bitmap.Config.ARGB_4444);

		Canvas canvas = new Canvas(output);
		// The fill covers the whole canvas. After the input is drawn over it, the color shows only
		// in the margin and behind transparent input pixels.
		canvas.drawColor(color);

		Paint paint = new Paint();
		canvas.drawBitmap(input, outlineWidth, outlineWidth, paint);

		return output;
	}

	/**
	 * The bounds pass fills only the size fields; the second decode runs at sample size 1, which
	 * is full resolution.
	 */
	public static Bitmap decodeFileFull(String toFile, int width, int height) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(toFile, o);
		o.inSampleSize = 1;
		o.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(toFile, o);
	}

	/**
	 * Same steps as saveSampledJpegCopy, but it returns the bitmap instead of the path. copy is
	 * reassigned when rotated, so the caller gets exactly what was written.
	 */
	public static Bitmap saveRotatedJpegAndReturn(Context context, String toFile, int width, int height, boolean removeOld) {
		Bitmap copy = decodeFileToFit(toFile, width, height);
		File old = new File(toFile);
		String path = BitmapUtils.getCacheDirectory(context);
		String outputFilename = path + old.getName();

		int rotation = readExifRotation(toFile);
		try {
			Bitmap rotated = copy;
			if (rotation != 0) {
				rotated = BitmapUtils.rotateBitmap(copy, rotation);
				copy = rotated;
			}
			File file = new File(outputFilename);

			FileOutputStream outStream = new FileOutputStream(file);
			rotated.compress(Bitmap.CompressFormat.JPEG, 100, outStream);

			outStream.close();
			if (removeOld) {
				old.deleteOnExit();
			}

		} catch (Exception ex) {
			ex.printStackTrace();

		}

		return copy;
	}

	public static Bitmap decodeResourceSampled(Resources res, int resId,
											   int reqWidth, int reqHeight) {

		// Raw height and width of image
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// Two passes over the resource: bounds first, then pixels at calculateSampleSize's value.
		// Unlike decodeResourceToFit, zero targets are not special-cased here.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

    /**
     * 计算采样比例
     * @param options
     * @param reqWidth
     * @param reqHeight
     * @return
     */
	public static int calculateSampleSize(BitmapFactory.Options options,
										  int reqWidth, int reqHeight) {
		// Raw height and width of image
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;

		// Returns 1 when the image already fits both targets. Otherwise each side's ratio is
		// rounded and the smaller one kept: 3000×2000 against 1000×1000 gives min(2, 3)=2.
		// BitmapFactory rounds values that are not powers of two down, so 3 would act as 2. A side
		// far under its target can round to 0, which BitmapFactory treats as 1.
		if (height > reqHeight || width > reqWidth) {
			// Calculate ratios of height and width to requested height and width
			final int heightRatio = Math.round((float) height/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);

			// Choose the smallest ratio as inSampleSize value, this will guarantee
			// a final image with both dimensions larger than or equal to the
			// requested height and width.
			inSampleSize = heightRatio < widthRatio? heightRatio : widthRatio;
		}

		return inSampleSize;
	}

	public static byte[] toJpegBytes(Bitmap bitmap) {
		ByteArrayOutputStream outstr = new ByteArrayOutputStream();
		// JPEG has no alpha, so transparent pixels lose their transparency. The whole encoded
		// image is held in memory as the returned array.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outstr);
		return outstr.toByteArray();
	}

	public static void saveThumbnailFile(File source, File dest) {
		// The decode keeps each side at or above 1024 when possible and applies EXIF rotation,
		// then writes PNG. If the source cannot be decoded, nothing is written.
		Bitmap bitmap = decodeFileScaled(source, 1024, 1024);
		if (null != bitmap) {
			saveBitmapAsPng(bitmap, dest);
		}
	}

	public static Bitmap decodeFile(File source) {
		// Zero limits give decodeFileScaled a sample size of 0, which the decoder treats as 1, so
		// this is a full-resolution decode with EXIF rotation applied.
		return decodeFileScaled(source, 0, 0);
	}

	public static Bitmap decodeFileScaled(File imgFile, int maxWidth, int maxHeight) {
		Bitmap bitmap = null;

		final BitmapFactory.Options options = new BitmapFactory.Options();

		BitmapFactory.Options imgBounds = readFileImageBounds(imgFile);
		// Each real side is integer-divided by its limit and the smaller quotient is used, so both
		// sides stay at or above their limits unless the image is already smaller. A 4000×3000
		// file with 1024×1024 gives min(3, 2)=2 and decodes at 2000×1500.
		int sampleSizeWidth = maxWidth > 0 ? imgBounds.outWidth / maxWidth : 0;
		int sampleSizeHeight = maxHeight > 0 ? imgBounds.outHeight / maxHeight : 0;
		int sampleSize = Math.min(sampleSizeWidth, sampleSizeHeight);
		options.inSampleSize = sampleSize;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);

		if (bitmap != null) {
			ExifInterface exif = null;

			try {
				exif = new ExifInterface(imgFile.getAbsolutePath());
			} catch (IOException e) {
				e.printStackTrace();
			}

			int angleToRotate = 0;
			if (exif != null) {
				int exifRotation = exif.getAttributeInt(
						ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_UNDEFINED);

				// Only the three rotation tags produce an angle, matching readExifRotation, and
				// the rotated bitmap replaces the decoded one.
				if (exifRotation != ExifInterface.ORIENTATION_UNDEFINED) {
					if (exifRotation == ExifInterface.ORIENTATION_ROTATE_90)
						angleToRotate = 90;
					else if (exifRotation == ExifInterface.ORIENTATION_ROTATE_180)
						angleToRotate = 180;
					else if (exifRotation == ExifInterface.ORIENTATION_ROTATE_270)
						angleToRotate = 270;
				}
			}
			if (angleToRotate != 0) {
				Matrix m = new Matrix();
				m.postRotate(angleToRotate);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
			}
		}
		return bitmap;
	}

    /**
     * 针对两种类型的图片进行掩码和裁剪最后保存到文件中去
     * @param imgFile
     * @param maskFile
     * @param createMask
     * @param offX
     * @param offY
     * @param scale
     * @param outPath
     */
	public static void cropWithMaskAndSave(File imgFile, File maskFile,
										   Boolean createMask, int offX, int offY, float scale, File outPath) {
		Logger.debug("pik", "无返回值方法图片裁剪的时候的参数："+"offX："+offX+"--offY:"+offY+"--scale:"+scale);
		Bitmap photo = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
		// When createMask is true, pixels outside the mask's opaque shape are cleared by
		// applyMaskCrop. When false, only the mask file's width and height are read from its
		// header and cropRegion returns a plain rectangle. If photo and mask do not overlap, the
		// crop is null and saveBitmapAsPng still creates the output file, left empty.
		if (createMask) {
			Bitmap mask = BitmapFactory.decodeFile(maskFile.getAbsolutePath());
			Bitmap crop = applyMaskCrop(photo, mask, offX, offY, scale);
			saveBitmapAsPng(crop, outPath);
		} else {
			BitmapFactory.Options maskBounds = readFileImageBounds(maskFile);
			Bitmap crop = cropRegion(photo, maskBounds.outWidth, maskBounds.outHeight, offX, offY, scale);
			saveBitmapAsPng(crop, outPath);
		}
	}

	public static Bitmap cropRegion(Bitmap src, int width, int height, int offX, int offY, float scale) {
		// Offsets and mask size are in scaled-photo coordinates: the photo counts as scale times
		// its real size, and the overlap is mapped back to source pixels by dividing by scale. A
		// 1000×800 photo at scale 0.5 with a 300×300 mask at (100,50) overlaps at
		// (100,50)-(400,350). The source region is then (200,100) at 600×600, scaled back to
		// 300×300.
		int scaleWidth = (int) (src.getWidth() * scale);
		int scaleHeight = (int) (src.getHeight() * scale);
		Rect imageRect = new Rect(0, 0, scaleWidth, scaleHeight);
		Rect maskRect = new Rect(offX, offY, width + offX, height + offY);
		Rect intersection = intersectRect(imageRect, maskRect);

		if (null == intersection) return null;

		Rect cropRect = intersection;

		Bitmap croppedBitmap = Bitmap.createBitmap(src,
				(int) (cropRect.left / scale),
				(int) (cropRect.top / scale),
				(int) (cropRect.width() / scale),
				(int) (cropRect.height() / scale));
		// The false filter flag gives nearest-neighbour scaling. The output size equals the
		// overlap size in scaled coordinates.
		return Bitmap.createScaledBitmap(croppedBitmap, cropRect.width(), cropRect.height(), false);
	}


	/**
	 * 按偏移和缩放从原图中裁出与遮罩重叠的区域，遮罩中完全透明的位置对应的像素置为透明
	 *
	 * @param photo
	 * @param mask
	 * @param offX
	 * @param offY
	 * @param scale
	 * @return 原图与遮罩没有重叠时返回null
	 */
	public static Bitmap applyMaskCrop(Bitmap photo, Bitmap mask, int offX, int offY, float scale) {
		Logger.debug("pik", "图片裁剪的时候的参数："+"offX："+offX+"--offY:"+offY+"--scale:"+scale);
		int maskWidth = mask.getWidth();
		int maskHeight = mask.getHeight();
		Logger.debug("pik","maskWidth:"+maskWidth+"--maskHeight:"+maskHeight);
		// Uses the same scaled-coordinate scheme as cropRegion, so offX, offY and the mask size
		// are measured against the photo times scale.
		int sourceWidth = (int) (photo.getWidth() * scale);
		int sourceHeight = (int) (photo.getHeight() * scale);
		Logger.debug("pik", "sourceWidth："+sourceWidth+"sourceHeight："+sourceHeight);
		Rect imageRect = new Rect(0, 0, sourceWidth, sourceHeight);
		Rect maskRect = new Rect(offX, offY, maskWidth + offX, maskHeight + offY);
		Rect intersection = intersectRect(imageRect, maskRect);

		if (null == intersection) return null;

		int trgtW = intersection.width();
		int trgtH = intersection.height();
		Logger.debug("pik","rect left:"+intersection.left+"--top:"+intersection.top+"--width:"+intersection.width()+"height:"+intersection.height());
		Bitmap croppedBitmap = Bitmap.createBitmap(photo,
				(int) (intersection.left / scale),
				(int) (intersection.top / scale),
				(int) (intersection.width() / scale),
				(int) (intersection.height() / scale));

		Bitmap resizedCrop = Bitmap.createScaledBitmap(croppedBitmap, trgtW, trgtH, false);
		Logger.debug("pik","缩放后的矩形："+resizedCrop);

		// Both arrays hold trgtW×trgtH pixels in row-major order with stride trgtW, so index i +
		// j*trgtW addresses column i, row j.
		int imagePixels[] = new int[trgtW * trgtH];
		int maskPixels[] = new int[trgtW * trgtH];

		// The overlap is never larger than the mask, so reading trgtW×trgtH pixels from the mask's
		// origin stays in bounds.
		mask.getPixels(maskPixels, 0, trgtW, 0, 0, trgtW, trgtH);
		resizedCrop.getPixels(imagePixels, 0, trgtW, 0, 0, trgtW, trgtH);
		Logger.debug("pik","开始进行像素裁剪");
		for (int i = 0; i < trgtW; i++) {
			for (int j = 0; j < trgtH; j++) {
				int pointerPos = i + j * trgtW;
				int pos = Color.alpha(maskPixels[pointerPos]);
				// Only mask pixels with alpha exactly 0 clear the photo pixel, to 0 (fully
				// transparent). Partially transparent mask pixels leave the photo pixel unchanged.
				if (0 == pos) {
					imagePixels[pointerPos] = 0;
				}
			}
		}
		Logger.debug("pik","结束像素裁剪");
		// A new ARGB_8888 bitmap is built from the edited array, so cleared pixels stay
		// transparent when saved as PNG.
		Bitmap bm = Bitmap.createBitmap(imagePixels, trgtW, trgtH, Bitmap.Config.ARGB_8888);
		return bm;
	}

	private static Rect intersectRect(Rect a, Rect b) {
		Rect c = new Rect();
		c.left = Math.max(a.left, b.left);
		c.top = Math.max(a.top, b.top);
		c.right = Math.min(a.right, b.right);
		c.bottom = Math.min(a.bottom, b.bottom);
		Logger.debug("pik","方法里面的rect left:"+c.left+"--rect top:"+c.top+"--rect right:"+c.right+"rect bottom"+c.bottom);
		// The strict comparisons return null for rectangles that only touch or do not meet.
		// (0,0,100,100) and (100,0,200,100), for example, give left 100 equal to right 100, so
		// null.
		if ((c.left < c.right) && (c.top < c.bottom)) return c;

		return null;
	}

	private static Rect computeFitRect(int containerWidth, int containerHeight, int sourceWidth, int sourceHeight, boolean scaleViaMinDimension) {
		// Comparing aspect ratios decides which side is bound. scaleViaMinDimension true returns a
		// rectangle that covers the container, with one side equal and the other larger; false
		// returns one that fits inside. For a 400×300 container and a 1600×900 source (aspect
		// 1.78), covering gives 533×300 and fitting gives 400×225.
		float containerAspect = (containerWidth / (float) containerHeight);
		float sourceAspect = (sourceWidth / (float) sourceHeight);

		Rect fitRect = null;
		if (sourceAspect > containerAspect) {
			// We know the width is the large(r) dimension
			if (scaleViaMinDimension) {
				// Scale such that the height is the min dimension.
				fitRect = new Rect(0, 0, (int) (containerHeight * sourceAspect), containerHeight);
			} else {
				// Scale such that the width is the max dimension.
				fitRect = new Rect(0, 0, containerWidth, (int) (containerWidth / sourceAspect));
			}
		} else {
			// We know the height is the large(r) dimension
			if (scaleViaMinDimension) {
				// Scale such that the width is the min dimension.
				fitRect = new Rect(0, 0, containerWidth, (int) (containerWidth / sourceAspect));
			} else {
				// Scale such that the height is the max dimension.
				fitRect = new Rect(0, 0, (int) (containerHeight * sourceAspect), containerHeight);
			}
		}

		return fitRect;
	}

	public static Bitmap resizeToFit(Bitmap src, int targetWidth, int targetHeight, boolean scaleViaMin) {
		// Only the fit rectangle's width and height are used, for a filtered scale without
		// cropping. With scaleViaMin true, the result can exceed the target on one side.
		Rect fitRect = computeFitRect(targetWidth, targetHeight, src.getWidth(), src.getHeight(), scaleViaMin);
		Bitmap resized = Bitmap.createScaledBitmap(src, fitRect.width(), fitRect.height(), true);
		return resized;
	}

	public static Bitmap composeImageGrid(List<String> files,
										  int canvasColor,
										  int gridCount,
										  int topPadding,
										  int borderBetweenImages,
										  int borderOutlineWidth,
										  int borderColor, String overlayText, String overlayLabel) {

		int count = files.size();
		if (count > 0) {

			Bitmap singleBitmap = BitmapFactory.decodeFile(files.get(0));
			if (null == singleBitmap)
				return null;

			int jpgWindowWidth = singleBitmap.getWidth();
			int jpgWindowHeight = singleBitmap.getHeight();

			// Rows are the file count divided by columns, rounded up: 5 files in 3 columns need 2
			// rows.
			int verticalGridCount = (int) Math.ceil(count / (double) gridCount);

			// Every cell is sized like the first image plus an outline on both sides, with padding
			// on both edges and gaps between cells. With 5 files, 200×150 cells, 3 columns,
			// padding 10, gap 4 and outline 2, the canvas is 600+20+8+12=640 wide and
			// 300+20+4+8=332 high.
			int totalImgWidth = jpgWindowWidth * gridCount + 2 * topPadding + borderBetweenImages * (gridCount - 1) + borderOutlineWidth * gridCount * 2;
			int totalImgHeight = jpgWindowHeight * verticalGridCount + 2 * topPadding + borderBetweenImages * (verticalGridCount - 1) + borderOutlineWidth * verticalGridCount * 2;
			// ARGB_4444 needs half the memory of ARGB_8888 but keeps only 4 bits per channel.
			Bitmap mutableBitmap = Bitmap.createBitmap(totalImgWidth, totalImgHeight, Bitmap.Config.ARGB_4444);

			Canvas canvas = new Canvas(mutableBitmap);
			canvas.drawColor(canvasColor);

			Paint paint = new Paint();
			int startX = topPadding;
			int startY = topPadding;
			int i = 0;
			int currGridCount = 0;
			while (i < count) {

				Bitmap tempBitmap = BitmapFactory.decodeFile(files.get(i));
				// An undecodable file is skipped without advancing the column. The next image
				// takes its slot, and the last row can end short.
				if (null == tempBitmap) {
					i++;
					continue;
				}

				///Note: the first image defines the cell size, so only the others are scaled
				if (i > 0) {
					// Later images are stretched to the first image's exact size, whatever their
					// own aspect ratio.
					tempBitmap = Bitmap.createScaledBitmap(tempBitmap, jpgWindowWidth, jpgWindowHeight, true);
				}

				Bitmap logo = tempBitmap;
				logo = addColorBorder(logo, borderOutlineWidth, borderColor);

				canvas.drawBitmap(logo, startX, startY, paint);

				///Labeling and branding step:
				if (0 == i) {
					// Text is drawn only with the first image: overlayText in bold at size 50 and
					// overlayLabel at size 30, both white and centred at half the cell width.
					Paint paintWtr = new Paint();
					paintWtr.setTextSize(50);
					paintWtr.setColor(Color.WHITE);
					paintWtr.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
					paintWtr.setTextAlign(Paint.Align.CENTER);
					Paint.FontMetricsInt wtrFont = paintWtr.getFontMetricsInt();

					Paint paintOverlayLabel = new Paint();
					paintOverlayLabel.setTextSize(30);
					paintOverlayLabel.setColor(Color.WHITE);
					paintOverlayLabel.setTypeface(Typeface.DEFAULT);
					paintOverlayLabel.setTextAlign(Paint.Align.CENTER);
					Paint.FontMetricsInt labelFont = paintOverlayLabel.getFontMetricsInt();

					int wtrRequiredHeight = (int) Math.ceil(wtrFont.descent - wtrFont.ascent);
					int labelRequiredHeight = (int) Math.ceil(labelFont.descent - labelFont.ascent);
					int requiredHeight = wtrRequiredHeight + labelRequiredHeight;

					// The two text heights (descent minus ascent) and a 50 gap are subtracted from
					// the cell height, and half of what remains is left above the first line.
					// drawText takes a baseline, so each y is that top offset plus the height of
					// the lines down to it.
					int spaceLeft = jpgWindowHeight - requiredHeight - 50;
					int leftoverSpaceFromTopOfGraphic = (int) (spaceLeft * 0.5);

					///Draw watermark text/logo

					int wtrBottomFromTopOfGraphic = leftoverSpaceFromTopOfGraphic + wtrRequiredHeight;
					float xMiddleOfGlyph = (float) (jpgWindowWidth * 0.5);
					float xLocRep = wtrBottomFromTopOfGraphic;
					canvas.drawText(overlayText, xMiddleOfGlyph, xLocRep, paintWtr);

					///Draw overlay label below the text, with a gap of 50
					int labelBottomLocY = wtrBottomFromTopOfGraphic + labelRequiredHeight + 50;
					canvas.drawText(overlayLabel, xMiddleOfGlyph, labelBottomLocY, paintOverlayLabel);

				}
				///Advance to the next column
				currGridCount++;

				// After gridCount cells, startX returns to the padding and startY drops by a
				// bordered cell height plus the gap. Otherwise startX moves right by a bordered
				// cell width plus the gap: with the numbers above, columns start at 10, 218 and
				// 426.
				if (currGridCount < gridCount) {
					// The logo width already includes both outlines.
					startX += logo.getWidth() + borderBetweenImages;
				} else {
					///Row is full: move down and reset X offset
					startY += logo.getHeight() + borderBetweenImages;
					startX = topPadding;

					///Resetting current grid
					currGridCount = 0;
				}
				i++;
			}
			return mutableBitmap;

		}

		// An empty list returns null, the same as an undecodable first file.
		return null;
	}

	public static Bitmap decodeUriStream(Context context, Uri imageUri) {
		try {
			// Only FileNotFoundException from opening is caught, returning null. Undecodable data
			// also gives null, straight from BitmapFactory.
			InputStream is = context.getContentResolver().openInputStream(imageUri);
			return BitmapFactory.decodeStream(is);
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		}

		return null;
	}

	public static Bitmap drawableToBitmap (Drawable drawable) {
		// A BitmapDrawable yields its own Bitmap object. One holding no bitmap falls through, and
		// since it is not a nine-patch it ends as null.
		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			if(bitmapDrawable.getBitmap() != null) {
				return bitmapDrawable.getBitmap();
			}
		}

		if(drawable instanceof NinePatchDrawable) {
			// Nine-patches are drawn at intrinsic size into a new bitmap: ARGB_8888 when the
			// drawable reports anything but OPAQUE, RGB_565 otherwise. Every other Drawable type
			// returns null.
			Bitmap bitmap1 = Bitmap.createBitmap(
					drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight(),
					drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
			Canvas canvas1 = new Canvas(bitmap1);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			drawable.draw(canvas1);
			return bitmap1;
		}
		return null;
	}

	public static String buildImageJsonArray(ArrayList<String> selectedImages, ArrayList<String> thumbnails) {
		JSONArray ja = new JSONArray();
		// selectedImages and thumbnails are matched by index: each entry takes "path" from
		// thumbnails and "size" from the header of the full image, such as "4000x3000". A shorter
		// thumbnails list throws IndexOutOfBoundsException, and an undecodable image records
		// "-1x-1".
		for(int i =0; i < selectedImages.size(); i++) {
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(selectedImages.get(i), option);
			Logger.info("Test", "Bitmap Height == " + option.outHeight);
			JSONObject obj = new JSONObject();
			try {
				obj.put("path", thumbnails.get(i));
				String imgSize = option.outWidth + "x" + option.outHeight;
				obj.put("size", imgSize);
				ja.put(obj);
			} catch (JSONException e) {
				// A JSONException from put is printed, and that image is left out of the array.
				e.printStackTrace();
			}
		}
		return ja.toString();
	}


	public static Bitmap rotateBitmap(Bitmap source, int rotation) {
		// A null source is returned as null. 90 or 270 degrees swap width and height, so 400×300
		// becomes 300×400.
		if (source != null) {
			Matrix matrix = new Matrix();
			matrix.postRotate(rotation);
			source = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
		}

		return source;
	}

	public static Bitmap decodeFileToFit(String filePath, int widthReq,
										 int heightReq) {
		// Raw height and width of image
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds pass first, then a pixel decode at computeSampleSize's value. The result is null
		// when the file is missing or is not an image.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);

		// Calculate inSampleSize
		options.inSampleSize = computeSampleSize(options, widthReq, heightReq);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	public static int computeSampleSize(BitmapFactory.Options options, int widthReq, int heightReq) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// A zero in either target disables sampling and returns 1. Otherwise the rounding matches
		// calculateSampleSize: 4000×3000 against 800×800 gives min(round(3.75)=4, 5)=4 and decodes
		// at 1000×750.
		if (widthReq != 0 && heightReq != 0
				&& (height > heightReq || width > widthReq)) {

			// Calculate ratios of height and width to requested height and
			// width
			final int heightRatio = Math.round((float) height
					/ (float) heightReq);
			final int widthRatio = Math.round((float) width / (float) widthReq);

			// Choose the smallest ratio as inSampleSize value, this will
			// guarantee
			// a final image with both dimensions larger than or equal to the
			// requested height and width.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}

		return inSampleSize;
	}

	/**
	 * 得到缓存目录
	 *
	 * @param context
	 *            上下文对象
	 * @return
	 */
	public static String getCacheDirectory(Context context) {
		String cacheDirPath = "";
		String state = Environment.getExternalStorageState();
		// Uses the app's external cache when external storage is mounted and the internal cache
		// otherwise, appends ReaderAppCache, and creates the folder if it is missing. The returned
		// string has no trailing separator.
		if (Environment.MEDIA_MOUNTED.equals(state))
			cacheDirPath = context.getExternalCacheDir() + File.separator
					+ "ReaderAppCache";
		else
			cacheDirPath = context.getCacheDir() + File.separator
					+ "ReaderAppCache";
		File cacheDir = new File(cacheDirPath);
		if (!cacheDir.exists())
			cacheDir.mkdirs();
		return cacheDirPath;
	}

	public static Bitmap decodeStreamToFit(InputStream in, int widthReq,
										   int heightReq) {
		try {
			// 将数据流读出并写入内存，否则InputStream无法多次读取
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			// Copies the stream through a 1 KB buffer. flip exposes the bytes just read to get,
			// and clear readies the buffer for the next read. The loop ends when read returns -1
			// at end of stream.
			ReadableByteChannel src = Channels.newChannel(in);
			ByteBuffer buffer = ByteBuffer.allocate(1024);
			while (src.read(buffer) != -1) {
				buffer.flip();
				while (buffer.hasRemaining())
					bo.write(buffer.get());
				buffer.clear();
			}
			byte[] array = bo.toByteArray();
			// The whole encoded image stays in memory so both decode passes can read it.
			Bitmap b = decodeBytesToFit(array, widthReq, heightReq);
			in.close();
			src.close();
			bo.close();
			return b;
		} catch (Exception ex) {
			// Any exception while reading or decoding is printed and turns into null.
			ex.printStackTrace();
			return null;
		}
	}

	public static Bitmap decodeBytesToFit(byte[] bytes, int widthReq,
										  int heightReq) {

		// Raw height and width of image
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The bounds-only decode fills outWidth/outHeight from the array without allocating
		// pixels.
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
				options);

		// Calculate inSampleSize
		options.inSampleSize = computeSampleSize(options, widthReq, heightReq);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
	}

	/**
	 * 将图片编码为PNG后按目标尺寸下采样重新解码
	 *
	 * @param bmp
	 * @param toWidth
	 * @param toHeight
	 * @return
	 */
	public static Bitmap reencodePngToFit(Bitmap bmp, int toWidth, int toHeight) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// PNG is lossless, so the round trip changes only the size chosen by
			// computeSampleSize, not the pixel values. Zero targets return a full-size copy.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
			byte[] array = bos.toByteArray();
			Bitmap b = decodeBytesToFit(array, toWidth, toHeight);
			bos.close();
			return b;
		} catch (IOException e) {
			e.printStackTrace();
		}
		// After an IOException, the input bitmap itself is returned.
		return bmp;
	}

	public static Bitmap decodeResourceToFit(Resources res, int resId,
											 int widthReq, int heightReq) {

		// Raw height and width of image
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);

		// Calculate inSampleSize
		options.inSampleSize = computeSampleSize(options, widthReq, heightReq);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/**
	 * Bitmap压缩
	 */
	public static Bitmap compressPngToSize(Bitmap bitmap, long maxSize) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// While the output exceeds maxSize, the image is re-encoded with quality lowered in
			// steps of 10, at most ten times, ending at 0. The last encoding is decoded into a new
			// bitmap whatever its size.
			int options = 100;
			bitmap.compress(Bitmap.CompressFormat.PNG, options, baos);
			while (baos.toByteArray().length > maxSize && options > 0) {
				baos.reset();//重置baos即清空baos
				options -= 10;
				bitmap.compress(Bitmap.CompressFormat.PNG, options, baos);
			}
			byte[] byteArray =  baos.toByteArray();
			Bitmap compressBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
			baos.close();
			return compressBitmap;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void fadeOutAndHide(final ImageView imageView) {
		// Fades from opaque to transparent over 200 ms. The image is cleared and the view set to
		// GONE only in onAnimationEnd, so it stays visible during the fade.
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(200);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				imageView.setImageBitmap(null);
				imageView.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
	  imageView.startAnimation(animation);
	}

	/**
	 * 获取当前Activity界面的截图Bitmap(首先根据根布局获取宽和高，然后调用createScaledBitmap返回截图)
	 * @param mContext
	 * @return
	 */
	public static Bitmap captureScreenshot(Activity mContext){
		View decorView = mContext.getWindow().getDecorView(); //获取根布局
		// With the drawing cache enabled, getDrawingCache renders the decor view. Both branches
		// destroy and disable the cache afterwards, so the view does not keep it. The scaled copy
		// at the view's own size is taken before the cache is destroyed; null comes back if no
		// cache could be built.
		decorView.setDrawingCacheEnabled(true);
		Bitmap bitmap = decorView.getDrawingCache();
		int width = decorView.getWidth();
		int height = decorView.getHeight();
		if(bitmap!=null){
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
			decorView.destroyDrawingCache();//already capture screenshot
			decorView.setDrawingCacheEnabled(false);
			return bitmap;
		} else {
			decorView.destroyDrawingCache();//already capture screenshot
			decorView.setDrawingCacheEnabled(false);
		}
		return null;
	}

	/**
	 * 复制bitmap，缩放参数不参与计算，副本与原图尺寸相同
	 */
	public static Bitmap copyBitmap(Bitmap bm, double scaleWidth, double scaleHeight){
		int width = bm.getWidth();
		int height = bm.getHeight();
		return Bitmap.createBitmap(bm, 0, 0, width, height, new Matrix(), true);
	}

	/**
	 * 通过View生成一个Bitmap位图
	 * @param view
	 * @return
	 * @throws Throwable
	 */
	 public static Bitmap captureView(View view) throws Throwable {
		// createBitmap needs a width and height above zero, so the view must already be laid out.
		// draw renders the view and its children onto the new bitmap as they are now.
		Bitmap screenShot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screenShot);
		view.draw(canvas);
        return screenShot;
	 }

	 public static String saveBitmapAsPng(Bitmap bitmap, File file){
		final OutputStream fos;
		try {
			// The stream is opened before the null check, so a null bitmap still creates or
			// truncates the file to zero bytes. Failures are logged, and the path is returned
			// either way.
			fos = new FileOutputStream(file);
			if (bitmap != null) bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e){
			Log.e("jdoe", "FileNotFoundException");
			e.printStackTrace();
		} catch (IOException e){
			Log.e("jdoe", "IOException");
			e.printStackTrace();
		}
		return file.getPath();
	}
}
