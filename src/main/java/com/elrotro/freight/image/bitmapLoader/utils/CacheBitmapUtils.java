/*
 * Maps cache file names to paths inside the images folder from FileUtils and forwards reads,
 * writes and deletes to BitmapUtils. saveBitmap returns nothing, so callers cannot tell whether a
 * write succeeded.
 */
package com.elrotro.freight.image.bitmapLoader.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elrotro.freight.utils.FileUtils;

import java.io.File;

public class CacheBitmapUtils {

    private static final String IMAGE_FOLDER = "images";

    public static void saveBitmap(Context context, String fileName,
                                  Bitmap bitmap) {

        String filePath = getFilePath(context, fileName);
        BitmapUtils.saveBitmap(filePath, bitmap);

    }

    public static Bitmap getBitmap(Context context, String fileName) {

        Bitmap bitmap = null;

        String filePath = getFilePath(context, fileName);
        File file = new File(filePath);
        if (file.exists()) {
            // Decodes at full size, unlike the width/height overload, which downsamples.
            bitmap = BitmapFactory.decodeFile(filePath);
        }
        return bitmap;

    }

    public static Bitmap getBitmap(Context context, String fileName, int width,
                                   int height) {
        String filePath = getFilePath(context, fileName);
        return BitmapUtils.getBitmap(filePath, width, height);

    }

    public static void deleteFile(Context context, String fileName) {
        String filePath = getFilePath(context, fileName);
        BitmapUtils.deleteFile(filePath);
    }

    public static void empty(Context context) {
        File dir = new File(FileUtils.getStorageCacheDir(context, IMAGE_FOLDER));

        if (dir.exists()) {
            if (dir.isDirectory()) {
                // Each direct child is removed before the folder itself, because File.delete only
                // removes an empty directory.
                for (String child : dir.list()) {
                    new File(dir, child).delete();
                }
            }
            dir.delete();

        }

    }

    /**
     * Every method here resolves names through this, so changing the folder or the helper moves
     * the whole file cache.
     */
    public static String getFilePath(Context context, String fileName) {

        String filePath = FileUtils.getStorageCacheFilePath(context,
                IMAGE_FOLDER, fileName);
        return filePath;
    }

}
