/*
 * Reads, writes, copies and deletes files and folders, and parses the dnaControlInfo JSON. Write
 * paths go through makeParent first, and copy(File, File) opens the streams and hands them to
 * copy(InputStream, OutputStream). readControlCodeFile and readQueryDeviceCodeFile share
 * readControlInfo, which reads through getStringByFile. Errors are printed and turned into null or
 * a silent return, except in saveBytesToFile, copyDirectiory and copy, which throw IOException.
 */
package com.norvidor.commonapp.common;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * File helpers. Writers create missing parent folders; most helpers swallow their exceptions
 * because their callers have no try block.
 */
public class FileUtils {

	/**
	 * The whole file as UTF-8 text, or null when it is missing or unreadable.
	 */
	public static String getStringByFile(String path) {
		File file = new File(path);
		// Returns null both for a missing path and for a folder.
		if (!file.isFile()) {
			return null;
		}
		try {
			return new String(readBytes(file), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void saveStringToFile(String content, String path) {
		try {
			// Any earlier file content is replaced; a write error is only logged.
			saveBytesToFile(content.getBytes("UTF-8"), new File(path));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Writes the bitmap as PNG. */
	public static void saveBitmapToFile(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return;
		}
		File file = new File(path);
		makeParent(file);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	public static void saveBytesToFile(byte[] data, File file) throws IOException {
		makeParent(file);
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
			out.flush();
		} finally {
			// Closed even when the write fails.
			out.close();
		}
	}

	public static void copyFile(File src, File dst) {
		try {
			copy(src, dst);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the folder with everything under it; existing files are replaced.
	 */
	public static void copyDirectiory(String srcDir, String dstDir) throws IOException {
		File src = new File(srcDir);
		File dst = new File(dstDir);
		dst.mkdirs();
		// listFiles is null when src is missing or not a folder, which leaves only an empty dst.
		File[] files = src.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Each entry keeps its name under dst, and subfolders recurse, so the whole tree is
			// copied depth first.
			File target = new File(dst, file.getName());
			if (file.isDirectory()) {
				copyDirectiory(file.getAbsolutePath(), target.getAbsolutePath());
			} else {
				copy(file, target);
			}
		}
	}

	/** Deletes the file, or the folder with everything under it. */
	public static void deleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		// Children go first because a folder is deleted only once it is empty; failed deletes are
		// ignored.
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File child : files) {
					deleteFile(child);
				}
			}
		}
		file.delete();
	}

	public static boolean checkFileExist(String path) {
		return path != null && new File(path).exists();
	}

	/** The last path segment of the url, extension included, without query. */
	public static String getFileNameByUrl(String url) {
		String name = url;
		int end = name.indexOf('?');
		if (end >= 0) {
			name = name.substring(0, end);
		}
		return name.substring(name.lastIndexOf('/') + 1);
	}

	/**
	 * Reads the control codes of a DNA device from its dnaControlInfo file, a JSON object
	 * {"query": "<hex>", "control": {"<state key>": "<hex>", ...}}. Returns state key to hex
	 * code, or null when the file is missing or unreadable.
	 */
	public static HashMap<String, String> readControlCodeFile(String path) {
		JSONObject info = readControlInfo(path);
		if (info == null) {
			return null;
		}
		JSONObject control = info.optJSONObject("control");
		// A file without a control object counts as unreadable.
		if (control == null) {
			return null;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		Iterator<String> keys = control.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, control.optString(key));
		}
		return map;
	}

	/**
	 * The hex state query code from the same dnaControlInfo file, or null.
	 */
	public static String readQueryDeviceCodeFile(String path) {
		JSONObject info = readControlInfo(path);
		// has is checked because optString gives an empty string for a missing key, which callers
		// could not tell from a real code.
		if (info == null || !info.has("query")) {
			return null;
		}
		return info.optString("query");
	}

	private static JSONObject readControlInfo(String path) {
		String text = getStringByFile(path);
		if (text == null) {
			return null;
		}
		try {
			// Malformed JSON is logged and treated like a missing file.
			return new JSONObject(text);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Copies the file, making the target's folder when missing. */
	public static void copy(File src, File dst) throws IOException {
		makeParent(dst);
		// The input opens before the output, so a missing src throws without creating dst,
		// although its parent folder may already have been made.
		InputStream in = new FileInputStream(src);
		OutputStream out = null;
		try {
			out = new FileOutputStream(dst);
			copy(in, out);
		} finally {
			// Both streams are closed whether or not the copy failed; close errors are only
			// logged.
			close(in);
			close(out);
		}
	}

	/** Writes everything left in the stream to out; neither is closed. */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int count;
		// read returns -1 at the end of the stream, which ends the loop.
		while ((count = in.read(buffer)) > 0) {
			out.write(buffer, 0, count);
		}
	}

	private static byte[] readBytes(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	public static void makeParent(File file) {
		File parent = file.getParentFile();
		// The result of mkdirs is not checked; a failure shows up when the file is opened.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
	}

	private static void close(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
