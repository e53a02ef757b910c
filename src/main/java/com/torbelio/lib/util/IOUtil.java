/*
 * Stream and file helpers that swallow every exception. Failures are logged through LogManager and
 * turn into a null result or a silent no-op, so callers must check for null.
 */
package com.torbelio.lib.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * 流与文件的读写工具，失败时记录日志并返回null或不做任何事
 */
public class IOUtil {

	private static final String TAG = "IOUtil";

	/**
	 * 关闭输入流，null时不做任何事
	 */
	public static void closeInStream(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (Exception e) {
				LogManager.e(TAG, "closeInStream ex = " + e);
			}
		}
	}

	/**
	 * 关闭输出流，null时不做任何事
	 */
	public static void closeOutStream(OutputStream os) {
		if (os != null) {
			try {
				os.close();
			} catch (Exception e) {
				LogManager.e(TAG, "closeOutStream ex = " + e);
			}
		}
	}

	/**
	 * 读取文件的全部字节
	 * 
	 * @return 读取失败返回null
	 */
	public static byte[] getFileBytes(String path) {
		InputStream is = null;
		try {
			is = new FileInputStream(path);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Reads 8 KB at a time until read returns -1, so files of any length are gathered.
			byte[] buffer = new byte[8192];
			int len;
			while ((len = is.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			// An empty file yields a zero-length array, not null; null means the read failed.
			return baos.toByteArray();
		} catch (Exception e) {
			LogManager.e(TAG, "getFileBytes ex = " + e);
			return null;
		} finally {
			// Runs on success and failure alike, so an opened file handle is always released.
			closeInStream(is);
		}
	}

	/**
	 * 序列化对象到文件，覆盖原文件
	 */
	public static void writeObj(Object obj, File file) {
		ObjectOutputStream oos = null;
		try {
			// FileOutputStream truncates an existing file, so a failed write leaves it empty or
			// partly written.
			oos = new ObjectOutputStream(new FileOutputStream(file));
			oos.writeObject(obj);
		} catch (Exception e) {
			LogManager.e(TAG, "writeObj ex = " + e);
		} finally {
			// Closing the object stream also flushes and closes the file stream under it.
			closeOutStream(oos);
		}
	}

	/**
	 * 从文件反序列化对象
	 * 
	 * @return 读取失败返回null
	 */
	public static Object readObj(File file) {
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(new FileInputStream(file));
			// A stored null and a failed read both return null, so null alone does not tell them
			// apart.
			return ois.readObject();
		} catch (Exception e) {
			LogManager.e(TAG, "readObj ex = " + e);
			return null;
		} finally {
			closeInStream(ois);
		}
	}
}
