package com.elrotro.freight.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * App folders, on external storage when it is mounted (so other apps — the camera, the package
 * installer — can reach the files), else in internal storage. Folders are created on demand.
 */
public class FileUtils {

	/**
	 * @param subFolder a folder inside the cache dir, or null for the cache dir itself
	 */
	public static String getStorageCacheDir(Context context, String subFolder) {
		File dir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// getExternalCacheDir can still return null while storage is mounted, so the internal
			// dir stays the fallback.
			dir = context.getExternalCacheDir();
		}
		if (dir == null) {
			dir = context.getCacheDir();
		}
		return ensureDir(dir, subFolder);
	}

	public static String getStorageCacheFilePath(Context context, String folder, String fileName) {
		return new File(getStorageCacheDir(context, folder), fileName).getAbsolutePath();
	}

	/**
	 * @param subFolder a folder inside the files dir, or null for the files dir itself
	 */
	public static String getStorageFilesDir(Context context, String subFolder) {
		File dir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = context.getExternalFilesDir(null);
		}
		if (dir == null) {
			dir = context.getFilesDir();
		}
		return ensureDir(dir, subFolder);
	}

	/**
	 * Turns a picked image's uri into a file:// uri whose getPath() is a readable file: a file uri
	 * as it is, a media uri by its _data column, any other content uri by copying it into the
	 * cache dir. Null when the image cannot be read.
	 */
	public static Uri imageUri2Path(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		// A uri without a scheme is taken as a plain file path.
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			return uri.getPath() == null ? null : Uri.fromFile(new File(uri.getPath()));
		}
		// Other schemes, such as http, are not handled.
		if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			return null;
		}

		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = null;
		try {
			cursor = resolver.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				String path = index >= 0 ? cursor.getString(index) : null;
				// The _data path may be missing or unreadable to this app; then the stream is
				// copied instead.
				if (path != null && new File(path).canRead()) {
					return Uri.fromFile(new File(path));
				}
			}
		} catch (RuntimeException e) {
			// the provider has no _data column: copy the stream below
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// Always the same name, so each pick overwrites the previous copy and an earlier returned
		// uri then shows the new image.
		File out = new File(getStorageCacheDir(context, null), "picked_image");
		InputStream in = null;
		OutputStream os = null;
		try {
			in = resolver.openInputStream(uri);
			if (in == null) {
				return null;
			}
			os = new FileOutputStream(out);
			byte[] buf = new byte[8192];
			int n;
			// read(byte[]) blocks until at least one byte arrives or the stream ends, so > 0 stops
			// the loop only at the end.
			while ((n = in.read(buf)) > 0) {
				os.write(buf, 0, n);
			}
			return Uri.fromFile(out);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			closeQuietly(in);
			closeQuietly(os);
		}
	}

	private static String ensureDir(File dir, String subFolder) {
		// An empty subFolder is treated like null.
		if (subFolder != null && subFolder.length() > 0) {
			dir = new File(dir, subFolder);
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	private static void closeQuietly(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}
}
