package com.dorvozo.freight.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Camera photos: where they are written, and how they are decoded, shrunk, turned upright and
 * watermarked for the screens and the uploads.
 */
public class PictureUtil {

	/** Photos are decoded to fit this box (portrait), enough for a screen and an upload. */
	private static final int MAX_WIDTH = 480;
	private static final int MAX_HEIGHT = 800;

	/** Folder the camera writes its photos to; created when missing. */
	public static File getAlbumDir() {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"FreightDriver");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/** Folder for shrunk copies of the photos; created when missing. */
	public static File getAlbumCacheDir() {
		File dir = new File(Environment.getExternalStorageDirectory(), "56Cache");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/** Deletes the file a cancelled capture reserved; a null path or a missing file is ignored. */
	public static void deleteTempFile(String path) {
		if (path == null) {
			return;
		}
		File file = new File(path);
		// The isFile check keeps a directory at that path from being removed.
		if (file.isFile()) {
			file.delete();
		}
	}

	/**
	 * Decodes the image at path shrunk to about 480x800 and turned upright by its EXIF
	 * orientation. Null when the file cannot be decoded.
	 */
	public static Bitmap getSmallBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This is a bounds-only pass that reads the size without pixels. An unreadable file gives
		// a sample size of 1, and the real decode then returns null.
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, MAX_WIDTH, MAX_HEIGHT);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		int degree = readPictureDegree(path);
		if (degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// Filtering smooths the rotated pixels.
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// createBitmap may return the same object, so the source is recycled only when a new
		// bitmap was made.
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}

	/**
	 * Returns a copy of src with mark drawn in its bottom-right corner, 8dp from the edges;
	 * the mark is scaled down when it is wider than half the photo. src itself is not changed.
	 */
	public static Bitmap createWaterMaskImage(Context context, Bitmap src, Bitmap mark) {
		if (src == null) {
			return null;
		}
		// A Canvas needs a mutable bitmap, hence this mutable copy.
		Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
		if (mark == null) {
			return result;
		}
		int w = src.getWidth();
		int h = src.getHeight();
		int markW = mark.getWidth();
		int markH = mark.getHeight();
		if (markW > w / 2) {
			// The height is scaled before the width changes, multiplying first to keep precision.
			// A 300x100 mark on a 480-wide photo becomes 240x80.
			markH = markH * (w / 2) / markW;
			markW = w / 2;
		}
		int margin = DensityUtil.dip2px(context, 8);
		Rect dst = new Rect(w - markW - margin, h - markH - margin, w - margin, h - margin);
		Canvas canvas = new Canvas(result);
		// The mark is stretched to fill dst.
		canvas.drawBitmap(mark, null, dst, null);
		return result;
	}

	/**
	 * Has the media scanner index the file at path so it shows in the gallery; for a folder,
	 * each file in it.
	 */
	public static void galleryAddPic(Context context, String path) {
		if (path == null) {
			return;
		}
		File file = new File(path);
		List<String> paths = new ArrayList<String>();
		if (file.isDirectory()) {
			// Only files directly in the folder are scanned, not subfolders.
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					if (child.isFile()) {
						paths.add(child.getAbsolutePath());
					}
				}
			}
		} else if (file.isFile()) {
			paths.add(file.getAbsolutePath());
		}
		if (!paths.isEmpty()) {
			// The scan is given the application context rather than the caller's context.
			MediaScannerConnection.scanFile(context.getApplicationContext(),
					paths.toArray(new String[paths.size()]), null, null);
		}
	}

	/** The largest power of two that keeps the decoded image at least reqWidth x reqHeight. */
	static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Example: a 3264x2448 photo is compared with an 800x480 box. Sample size 4 gives 816x612,
		// while 8 would give 408 and fall short, so the result is 4.
		int width = options.outWidth;
		int height = options.outHeight;
		if (width > height) {
			// compare landscape images with a landscape box
			int t = reqWidth;
			reqWidth = reqHeight;
			reqHeight = t;
		}
		int inSampleSize = 1;
		// Doubling stops once the next halving would fall below the box, so the result never drops
		// under it. Unknown bounds give 1.
		while (width / (inSampleSize * 2) >= reqWidth && height / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	private static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			// Any other orientation, mirrored ones included, and any read error give 0, so the
			// image is not turned.
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}
}
