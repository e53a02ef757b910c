package com.torbelio.lib.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Static helpers that open images from file, content, resource, assets, http and https URIs and
 * decode or copy them. Every failure is logged and turns into a null or false return.
 */
public class ImageUtil {
	public static final String TAG = "ImageUtil";

	public static final int CONNECT_TIMEOUT = 20000;

	private static final int READ_TIMEOUT = 20000;

	public static final String SCHEME_ASSETS = "assets";
	public static final String SCHEME_RESOURCE_FULL = "resource://";
	public static final String SCHEME_RESOURCE = "resource";
	public static final String SCHEME_FILE = "file";
	public static final String SCHEME_HTTP = "http";
	public static final String SCHEME_HTTPS = "https";

	/*************************************************************/
	/************************** loadBitmap ***********************/
	/*************************************************************/

	/**
	 * 使用文件名称的形式获取Bitmap
	 * 
	 * <div><b>支持的Uri方案:</b>
	 * <ul>
	 * <li><code>“file”</code>
	 * <li><code>“content”</code>
	 * <li><code>“resource”</code>
	 * <li><code>“assets”</code>
	 * <li><code>“http”</code>
	 * <li><code>“https”</code>
	 * </ul>
	 * </div><br/>
	 * ‘非远程地址’的资源, File.toURI()之后的路径, 使用 loadBitmap() <br/>
	 * ‘远程地址’的资源，开发者自己负责下载，使用loadBitmapFast()
	 * 
	 * @param pathName
	 *            的文件名称， 建议通过 File.toURI() 来获取，方便跨平台移植
	 * @param context
	 * @return 获取失败时，无需关心,返回null
	 */
	public static Bitmap loadBitmap(Context context, File pathName) {
		return pathName == null ? null : loadBitmap(context, pathName.getAbsolutePath());
	}

	/**
	 * 使用文件名称的形式获取Bitmap
	 * 
	 * <div><b>支持的Uri方案:</b>
	 * <ul>
	 * <li><code>“file”</code>
	 * <li><code>“content”</code>
	 * <li><code>“resource”</code>
	 * <li><code>“assets”</code>
	 * <li><code>“http”</code>
	 * <li><code>“https”</code>
	 * </ul>
	 * </div><br/>
	 * ‘非远程地址’的资源, File.toURI()之后的路径, 使用 loadBitmap() <br/>
	 * ‘远程地址’的资源，开发者自己负责下载，使用loadBitmapFast()
	 * 
	 * @param pathName
	 *            的文件名称， 建议通过 File.toURI() 来获取，方便跨平台移植
	 * @param context
	 * @return 获取失败时，无需关心,返回null
	 */

	public static Bitmap loadBitmap(Context context, String pathName) {
		return TextUtils.isEmpty(pathName) ? null : loadBitmap(context, Uri.parse(pathName));
	}

	/**
	 * 使用File名称的形式获取Bitmap
	 * 
	 * <div><b>支持的Uri方案:</b>
	 * <ul>
	 * <li><code>“file”</code>
	 * <li><code>“content”</code>
	 * <li><code>“resource”</code>
	 * <li><code>“assets”</code>
	 * <li><code>“http”</code>
	 * <li><code>“https”</code>
	 * </ul>
	 * </div><br/>
	 * ‘非远程地址’的资源, File.toURI()之后的路径, 使用 loadBitmap() <br/>
	 * ‘远程地址’的资源，开发者自己负责下载，使用loadBitmapFast()
	 * 
	 * @param uri
	 *            的文件名称， 建议通过 File.toURI() 来获取，方便跨平台移植
	 * @param context
	 * @return 获取失败时，无需关心,返回null
	 */
	public static Bitmap loadBitmap(Context context, Uri uri) {
		return uri == null ? null : loadBitmapCommon(context, uri, false);
	}

	/**
	 * 与loadBitmap()相比，速度较快，但获取的Bitmap内存占用较大哦，最好用来加载格式简单的图片，避免内存抖动
	 * 
	 * <div><b>支持的Uri方案:</b>
	 * <ul>
	 * <li><code>“file”</code>
	 * <li><code>“content”</code>
	 * <li><code>“resource”</code>
	 * <li><code>“assets”</code>
	 * <li><code>“http”</code>
	 * <li><code>“https”</code>
	 * </ul>
	 * </div><br/>
	 * <p>
	 * <font color="red">请谨慎使用，此方法的Bitmap内存开销大！！</font>
	 * </p>
	 * 
	 * @param pathName
	 * @param context
	 * @return 获取失败时，无需关心,返回null
	 * @note :Bitmap内存开销大
	 */
	public static Bitmap loadBitmapFast(Context context, File pathName) {
		return pathName == null ? null : loadBitmapFast(context, pathName.getAbsolutePath());
	}

	/**
	 * 与loadBitmap()相比，速度较快，但获取的Bitmap内存占用较大哦，最好用来加载格式简单的图片，避免内存抖动
	 * 
	 * <div><b>支持的Uri方案:</b>
	 * <ul>
	 * <li><code>“file”</code>
	 * <li><code>“content”</code>
	 * <li><code>“resource”</code>
	 * <li><code>“assets”</code>
	 * <li><code>“http”</code>
	 * <li><code>“https”</code>
	 * </ul>
	 * </div><br/>
	 * <p>
	 * <font color="red">请谨慎使用，此方法的Bitmap内存开销大！！</font>
	 * </p>
	 * 
	 * @param pathName
	 * @param context
	 * @return 区域申配了色彩字节，Bitmap内存开销较大。获取失败时，无需关心,返回null
	 * @note :Bitmap内存开销大
	 */

	public static Bitmap loadBitmapFast(Context context, String pathName) {
		return TextUtils.isEmpty(pathName) ? null : loadBitmapFast(context, Uri.parse(pathName));
	}

	/**
	 * 与loadBitmap()相比，速度较快.边缘区域申配了色彩字节，Bitmap内存开销较大。<br/>
	 * <p>
	 * <font color="red">请谨慎使用，此方法的Bitmap内存开销大！！</font>
	 * </p>
	 * 
	 * @param uri
	 * @param context
	 * @return 区域申配了色彩字节，Bitmap内存开销较大。获取失败时，无需关心,返回null
	 * @note :Bitmap内存开销大
	 */
	public static Bitmap loadBitmapFast(Context context, Uri uri) {
		return uri == null ? null : loadBitmapCommon(context, uri, true);
	}

	/**
	 * Single-pass decode at full size. It returns null when the stream cannot be opened, the data
	 * does not decode, or memory runs out.
	 */
	private static Bitmap loadBitmapCommon(Context context, Uri uri, boolean isFast) {
		Bitmap bitmap = null;
		InputStream is = null;
		try {
			is = openInputStream(context, uri);
			if (is == null)
				return bitmap;
			// 根据配置参数获取Bitmap
			bitmap = BitmapFactory.decodeStream(is, null, getOptions(isFast));
		} catch (OutOfMemoryError e) {
			LogManager.e(TAG, "OutOfMemoryError uri = " + uri.toString());
			// This is only a request to the collector; the caller still receives null.
			System.gc();
		} catch (Exception ex) {
			LogManager.e(TAG, "ex=" + ex.toString() + ", uri = " + uri.toString());
		} finally {
			IOUtil.closeInStream(is);
		}
		return bitmap;
	}

	/**
	 * @param pathName
	 *            - 文件路径
	 * @param context
	 * @param mumOfPixels
	 *            - 最大像素（防止大图，占用内存过高）.
	 * @return 获取的Bitmap内存不大，最值采用<font color="green">new BitmapFactory.Options()</font>;
	 */
	public static Bitmap loadBitmap(Context context, File pathName, int mumOfPixels) {
		return pathName == null ? null : loadBitmap(context, pathName.getAbsolutePath(), mumOfPixels);
	}

	/**
	 * @param pathName
	 *            调用File.toString()方式获得的pathName
	 * @param context
	 * @param maxNumOfPixels
	 *            最大像素（防止大图，占用内存过高）
	 * @return 获取的Bitmap内存不大，最值采用<font color="green">new BitmapFacotry.Options()</font>;
	 */
	public static Bitmap loadBitmap(Context context, String pathName, int maxNumOfPixels) {
		return TextUtils.isEmpty(pathName) ? null : loadBitmap(context, Uri.parse(pathName), maxNumOfPixels);
	}

	/**
	 * 
	 * @param uri
	 * @param context
	 * @param maxNumOfPixels
	 *            最大像素（防止大图，占用内存过高）
	 * @return 获取的Bitmap内存不大，最值采用<font color="green">new BitmapFacotry.Options()</font>;
	 */
	public static Bitmap loadBitmap(Context context, Uri uri, int maxNumOfPixels) {
		return uri == null ? null : loadBitmapCommon(context, uri, maxNumOfPixels, false);
	}

	/**
	 * <p>
	 * <font color="red">此方法的Bitmap内存开销大，请慎用！！</font>
	 * </p>
	 * 与loadBitmap(File pathName,Context context,int maxNumOfPixels)相比，速度较快，从放可边缘区域会申配了色彩字节，<br>
	 * Bitmap内存开销较大
	 * 
	 * @param pathName
	 *            调用File.toString()方式获得的pathName
	 * @param context
	 * @param maxNumOfPixels
	 *            最大像素（防止大图，占用内存过高）
	 * @return 获取的Bitmap边缘区域申配了色彩字节，Bitmap内存开销较大
	 * @note :Bitmap内存开销大
	 */
	public static Bitmap loadBitmapFast(Context context, File pathName, int maxNumOfPixels) {
		return pathName == null ? null : loadBitmapFast(context, pathName.getAbsolutePath(), maxNumOfPixels);
	}

	/**
	 * @param pathName
	 *            调用File.toString()方式获得的pathName
	 * @param context
	 * @param maxNumOfPixels
	 *            最大像素（防止大图，占用内存过高）
	 * @return 获取的Bitmap内存不大，最值采用<font color="green">new BitmapFacotry.Options()</font>;失败时返回null
	 * @note :Bitmap内存开销极大
	 */
	public static Bitmap loadBitmapFast(Context context, String pathName, int maxNumOfPixels) {
		return TextUtils.isEmpty(pathName) ? null : loadBitmapFast(context, Uri.parse(pathName), maxNumOfPixels);
	}

	/**
	 * 
	 * @param uri
	 * @param context
	 * @param maxNumOfPixels
	 *            最大像素（防止大图，占用内存过高）
	 * @return 获取的Bitmap内存不大，最值采用<font color="green">new BitmapFacotry.Options()</font>;失败时返回null
	 * @note :Bitmap内存开销极大
	 */
	public static Bitmap loadBitmapFast(Context context, Uri uri, int maxNumOfPixels) {
		return uri == null ? null : loadBitmapCommon(context, uri, maxNumOfPixels, true);
	}

	/**
	 * Two-pass decode. The first pass reads only the size, and the second decodes with
	 * inSampleSize chosen so the result stays near maxNumOfPixels. A maxNumOfPixels of -1 means no
	 * limit.
	 */
	private static Bitmap loadBitmapCommon(Context context, Uri uri, int maxNumOfPixels, boolean isFast) {
		Bitmap bitmap = null;
		InputStream is = null;
		try {
			is = openInputStream(context, uri);
			if (is == null)
				return bitmap;
			// 根据配置参数获取Bitmap
			Options options = getOptions(isFast);
			// 创建一个null的图片值，并设定它的高和宽。
			options.inJustDecodeBounds = true;
			// 获取Bitmap信息，从而得到Bitmap的宽高
			BitmapFactory.decodeStream(is, null, options);
			// 判断Bitmap的尺寸，不允许超过已设定的宽高
			options.inSampleSize = computeInitialSampleSize(options, -1, maxNumOfPixels);
			// This must be reset before the second decode, or that decode only fills in the bounds
			// and returns no bitmap.
			options.inJustDecodeBounds = false;
			// The bounds pass consumed the stream, so the source is opened again from the start.
			// For http and https this downloads the data a second time.
			IOUtil.closeInStream(is);
			is = openInputStream(context, uri);
			// 开始通过InputStream解码一个Bitmap
			if (is == null)
				return bitmap;
			bitmap = BitmapFactory.decodeStream(is, null, options);
		} catch (OutOfMemoryError e) {
			LogManager.e(TAG, "OutOfMemoryError uri = " + uri.toString());
			System.gc();
		} catch (Exception ex) {
			LogManager.e(TAG, "ex=" + ex.toString() + ", uri = " + uri.toString());
		} finally {
			IOUtil.closeInStream(is);
		}

		return bitmap;
	}

	/*************************************************************/
	/***************************saveAsImageFile ******************/
	/*************************************************************/

	public static boolean compress(Bitmap bmp, File destFile, int quality) {
		// The output is always JPEG, so any transparency is lost. destFile is created or
		// overwritten.
		FileOutputStream fos = null;
		// 封装到文件
		try {
			fos = new FileOutputStream(destFile);
			// Bitmap.compress expects a quality from 0 to 100.
			return bmp.compress(Bitmap.CompressFormat.JPEG, quality, fos);
		} catch (OutOfMemoryError e) {
			LogManager.e(TAG, "OutOfMemoryError destFile = " + destFile.toString());
			System.gc();
		} catch (Exception ex) {
			LogManager.e(TAG, "ex=" + ex.toString() + ", uri = " + destFile.getName());
		} finally {
			IOUtil.closeOutStream(fos);
		}
		return false;
	}

	/**
	 * 直接把输入流的数据复制到文件，不解码图片，也没有独立开启线程操作
	 * 
	 * @param uriStr
	 * @param destFile
	 * @return
	 */
	public static boolean saveAsImageFile(Context context, String uriStr, File destFile) {
		// The raw bytes are copied without decoding, so the file keeps the source format.
		if (TextUtils.isEmpty(uriStr) || destFile == null)
			return false;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			is = openInputStream(context, Uri.parse(uriStr));
			if (is == null)
				return false;
			// Opening the file truncates it. If reading fails midway, the partly written file
			// stays and false is returned.
			fos = new FileOutputStream(destFile);
			byte[] b = new byte[1024];
			for (int len = 0; (len = is.read(b)) != -1;) {
				fos.write(b, 0, len);
			}
			return true;
		} catch (Exception e) {
			LogManager.e(TAG, "saveAsImageFile, ex=" + e.toString());
			e.printStackTrace();
		} finally {
			IOUtil.closeInStream(is);
			IOUtil.closeOutStream(fos);
		}
		return false;
	}

	/*************************************************************/
	/*************************loadBitmapByteArray *****************/
	/*************************************************************/
	/**
	 * @param uriStr
	 * @return
	 */
	public static byte[] loadBitmapByteArray(Context context, String uriStr) {
		if (TextUtils.isEmpty(uriStr))
			return null;
		else
			return loadBitmapByteArray(context, Uri.parse(uriStr));
	}

	/**
	 * The whole source is buffered in memory. A null stream from openInputStream throws on read,
	 * is caught below, and yields null.
	 */
	public static byte[] loadBitmapByteArray(Context context, Uri uri) {
		InputStream is = null;
		ByteArrayOutputStream os = null;
		try {
			is = openInputStream(context, uri);
			os = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			for (int len = 0; (len = is.read(b)) != -1;) {
				os.write(b, 0, len);
			}
			return os.toByteArray();
		} catch (OutOfMemoryError e) {
			LogManager.e(TAG, "loadBitmapByteArray, ex=" + e.toString());
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtil.closeInStream(is);
			IOUtil.closeOutStream(os);
		}
		return null;
	}

	/**
	 * 
	 * @param uri
	 * @param maxNumOfPixels
	 * @param quality
	 * @return
	 */
	public static byte[] loadBitmapByteArray(Context context, String uri, int maxNumOfPixels, int quality) {
		return TextUtils.isEmpty(uri) ? null : loadBitmapByteArray(context, Uri.parse(uri), maxNumOfPixels, quality);
	}

	/**
	 * 根据从服务器下载回来的文件,读出相应size的bitmap
	 * 
	 * @param uri
	 * @param context
	 * @param quality
	 * @return 返回 null 表示从服务器下载回来的数据异常(发生了文件损坏)，请不用再犹豫删除之，<br>
	 *         性能保证机制：防止大数据文件在内存中多次传输，造成泄露
	 */
	public static byte[] loadBitmapByteArray(Context context, String uri, int quality) {
		// Here -1 turns off the pixel limit.
		return TextUtils.isEmpty(uri) ? null : loadBitmapByteArray(context, Uri.parse(uri), -1, quality);
	}

	/**
	 * 根据从服务器下载回来的文件,读出相应size的bitmap
	 * 
	 * @param uri
	 * @param context
	 * @param quality
	 * @return 返回 null 表示从服务器下载回来的数据异常(发生了文件损坏)，请不用再犹豫删除之<br>
	 *
	 *         <br>
	 *         性能保证机制：防止大数据文件在内存中多次传输，造成泄露
	 */
	public static byte[] loadBitmapByteArray(Context context, Uri uri, int quality) {
		// Here -1 turns off the pixel limit.
		return uri == null ? null : loadBitmapByteArray(context, uri, -1, quality);
	}

	/**
	 * 加载的位图最大不会超过此像素值，如果 ≤ 0 则使用原图像质量 <br>
	 * 根据从服务器下载回来的文件,读出相应size的bitmap
	 * 
	 * @param uri
	 * @param context
	 * @param maxNumOfPixels
	 * @param quality
	 * @return 返回 null 表示从服务器下载回来的数据异常(发生了文件损坏)，请不用再犹豫删除之
	 */
	public static byte[] loadBitmapByteArray(Context context, Uri uri, int maxNumOfPixels, int quality) {
		Bitmap bitmap = null;
		ByteArrayOutputStream baos = null;
		try {
			// With -1 the bitmap keeps full resolution but is still re-encoded as JPEG, so the
			// bytes differ from the source.
			bitmap = loadBitmapCommon(context, uri, maxNumOfPixels, false);
			// 加载成功
			if (bitmap != null) {
				baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
				// This bitmap never leaves the method, so it is recycled as soon as its JPEG bytes
				// exist.
				bitmap.recycle();
				return baos.toByteArray();
			}
		} catch (OutOfMemoryError e) {
			LogManager.e(TAG, "loadBitmapByteArray() OutOfMemoryError, uri=" + uri.toString());
			System.gc();
		} catch (Exception e) {
			LogManager.e(TAG, "loadBitmapByteArray() ex = " + e.toString() + ", uri=" + uri.toString());
		} finally {
			IOUtil.closeOutStream(baos);
		}
		return null;
	}

	/*************************************************************/
	/*************************** openXXXInputStream **************/
	/*************************************************************/

	/**
	 * 获取此 URI的输入流
	 * 
	 * @param context
	 * @param uri
	 * @return
	 */
	public static InputStream openInputStream(Context context, Uri uri) {
		if (uri == null)
			return null;

		InputStream is = null;
		// A bare path such as /sdcard/a.jpg has no scheme and is opened as a file. This is how the
		// absolute paths from the File overloads arrive. Schemes are compared with equals, so an
		// upper-case "HTTP" falls through. Any unknown scheme returns null.
		final String scheme = uri.getScheme();
		// 加载本地图像
		if (scheme == null || SCHEME_FILE.equals(scheme)) {
			is = openFileInputStream(uri.getPath());
		}
		// http or https
		else if (SCHEME_HTTP.equals(scheme) || SCHEME_HTTPS.equals(scheme)) {
			is = openRemoteInputStream(uri);
		}// 加载 content 图像

		else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			is = openContentInputStream(context, uri);
		} else if (SCHEME_RESOURCE.equals(scheme)) {
			is = openResourceStream(context, uri);
		} else if (SCHEME_ASSETS.equals(scheme)) {
			is = openAssetsStream(context, uri);
		}
		return is;
	}

	/**
	 * 根据文件路径获取
	 * 
	 * @param pathName
	 * @return
	 */
	private static InputStream openFileInputStream(String pathName) {
		InputStream is = null;
		try {
			is = new FileInputStream(pathName);
		} catch (FileNotFoundException e) {
			LogManager.e(TAG, "openFileInputStream ex = " + e.toString() + ", path=" + pathName);
		}
		return is;
	}

	/**
	 * 通过通处理器实现
	 * 
	 * @param context
	 * @param uri
	 * @return
	 */
	private static InputStream openContentInputStream(Context context, Uri uri) {
		InputStream is = null;
		try {
			is = context.getContentResolver().openInputStream(uri);
		} catch (FileNotFoundException e) {
			LogManager.e(TAG, "openContentInputStream ex = " + e.toString() + ", " + uri.toString());
		}
		return is;
	}

	/**
	 * 远程地址
	 * 
	 * @param uri
	 * @return
	 */
	private static InputStream openRemoteInputStream(Uri uri) {
		InputStream is = null;
		try {
			URLConnection conn = new URL(uri.toString()).openConnection();
			// The connect and read timeouts are each 20000 ms. The read timeout applies to each
			// blocking read, not to the whole download.
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			is = (InputStream) conn.getContent();
		} catch (Exception e) {
			LogManager.e(TAG, "openRemoteInputStream ex = " + e.toString() + ", uri=" + uri.toString());
		}
		return is;
	}

	/**
	 * 从Assets加载
	 * 
	 * @param context
	 * @param uri
	 * @return
	 */
	public static InputStream openAssetsStream(Context context, Uri uri) {
		InputStream is = null;
		try {
			is = context.getAssets().open(uri.getPath().substring(1));
		} catch (IOException e) {
			LogManager.e(TAG, "openAssetsStream ex = " + e.toString() + ", uri=" + uri.toString());
		}
		return is;
	}

	/**
	 * 通过默认资源文件加载
	 * 
	 * <p>
	 * 如： resource://234124123422
	 * </p>
	 * 
	 * @param context
	 * @param uri
	 * @return
	 */
	public static InputStream openResourceStream(Context context, Uri uri) {
		// The host must be the resource id in decimal. A NumberFormatException from parsing is not
		// caught here and reaches the caller.
		InputStream is = null;
		try {
			is = context.getResources().openRawResource(Integer.parseInt(uri.getHost()));
		} catch (Resources.NotFoundException e) {
			LogManager.e(TAG, "openResourceStream ex = " + e.toString() + ", uri=" + uri.toString());
		}
		return is;
	}

	public static boolean isRemoteUri(String remoteImage) {
		// This only tests the prefix of the raw string. The "http" prefix alone also matches every
		// https string.
		return !TextUtils.isEmpty(remoteImage) && (remoteImage.startsWith(SCHEME_HTTP) || remoteImage.startsWith(SCHEME_HTTPS));
	}

	public static boolean isRemoteUri(Uri imageUri) {
		return imageUri == null ? false : isRemoteUri(imageUri.toString());
	}

	/**
	 * @param fast
	 *            - true 所获的的Bitmap内存较大，建议只加载格式不太的复杂的图片 <br/>
	 *            - false 所获的的Bitmap内存会有优化，建议加载复杂图片时
	 * @return
	 */
	public static Options getOptions(boolean fast) {
		// Each call builds a new Options object, so callers may change fields on it without
		// affecting other loads.
		Options opts = null;
		if (fast) {
			opts = new BitmapFactory.Options();
			// With inScaled false the pixels stay at their stored size. The purgeable and
			// shareable flags let older Android versions drop pixel memory and re-decode it later;
			// newer versions ignore them.
			opts.inScaled = false;
			opts.inDither = false;
			opts.inJustDecodeBounds = false;
			opts.inPurgeable = true;
			opts.inInputShareable = true;
		} else {
			opts = new BitmapFactory.Options();
		}
		return opts;
	}

	public static Options getDefaultOptions() {
		return new Options();
	}

	/**
	 * 加载速度较快，且所获的的Bitmap内存较大，建议只加载格式不太的复杂的图片，，但会内存抖动较为频繁
	 * 
	 * @return
	 */
	public static Options getFastOptions() {
		// These are the same settings as getOptions(true). Keep the two in step.
		Options opts = new BitmapFactory.Options();
		opts.inScaled = false;
		opts.inDither = false;
		opts.inJustDecodeBounds = false;
		opts.inPurgeable = true;
		opts.inInputShareable = true;

		return opts;
	}

	/*************************************************************/
	/*************************** inner method *********************/
	/*************************************************************/

	/**
	 * @param options
	 *            图片信息配置
	 * @param minSideLength
	 *            最小长度
	 * @param maxNumOfPixels
	 *            最大像素
	 * @return int
	 */
	public static int computeSampleSize(Options options, int minSideLength, int maxNumOfPixels) {
		// Example roundings: up to 8 it goes to the next power of two (3 gives 4, 5 gives 8);
		// above 8 it goes to the next multiple of 8 (9 and 13 give 16, 17 gives 24).
		int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

	/**
	 * @param opts
	 *            图片信息配置
	 * @param minSideLength
	 *            最小长度
	 * @param maxNumOfPixels
	 *            最大像素
	 * @return int
	 */
	private static int computeInitialSampleSize(Options opts, int minSideLength, int maxNumOfPixels) {
		// These are filled by the bounds pass. If that pass could not read the image they are -1,
		// w*h is 1, and the sample comes out as 1.
		double w = opts.outWidth;
		double h = opts.outHeight;
		// Example: 4000x3000 with maxNumOfPixels 1000000 gives ceil(sqrt(12)) = 4, so each side is
		// read at a quarter.
		int lowerBound = (maxNumOfPixels <= 0) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		// Without a side length the upper bound is fixed at 128. A larger pixel-based bound still
		// wins through the check below.
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		// When the bounds do not overlap, the pixel limit takes precedence over the side-length
		// limit.
		if (upperBound < lowerBound) {
			// return the larger one when there is no overlapping zone.
			return lowerBound;
		}
		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}
}
