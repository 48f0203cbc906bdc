/*
 * Writes bitmaps to files as full-quality JPEG and reads them back downsampled so the decoded
 * image fits within a requested width and height. Reading takes two passes. The first is a
 * bounds-only decode that learns the stored dimensions. Size.getScale then turns those into an
 * inSampleSize, which the decoder rounds down to a power of two. Failures are printed, not thrown.
 * A missing or undecodable file yields null.
 */
package com.elrotro.freight.image.bitmapLoader.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    public static boolean saveBitmap(String filePath, Bitmap bitmap) {
        boolean result = true;

        File file = new File(filePath);
        try {
            // createNewFile returns false when the file already exists, which is not treated as
            // failure; the stream below then overwrites it.
            file.createNewFile();
        } catch (IOException e) {
            result = false;
            e.printStackTrace();
        }

        if (result) {
            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(file);
                // JPEG drops any alpha channel; quality 100 keeps the encoding as little lossy as
                // JPEG allows.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                result = false;
            } catch (IOException e) {
                e.printStackTrace();
                result = false;
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // False means the file could not be created or written; callers see no exception either
        // way.
        return result;

    }

    public static Bitmap getBitmap(String filePath, int width, int height) {

        Bitmap bitmap = null;

        File file = new File(filePath);

        if (file.exists()) {
            Size bitmapSize = getBitmapSize(filePath);

            // A file that is not a decodable image leaves outWidth and outHeight at -1, so null is
            // returned without a second decode.
            if (bitmapSize.getWidth() > 0 && bitmapSize.getHeight() > 0) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = bitmapSize.getScale(width, height);
                options.inJustDecodeBounds = false;
                options.inPurgeable = true;
                options.inInputShareable = true;
                options.inDither = false;
                bitmap = BitmapFactory.decodeFile(filePath, options);
            }

        }

        return bitmap;

    }

    private static Size getBitmapSize(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // 如果inJustDecodeBounds设置为true，返回的Bitmap为null，但是options的outHeight、outWidth会被设置
        BitmapFactory.decodeFile(filePath, options);
        Size size = new Size(options.outWidth, options.outHeight);
        return size;
    }

    private static class Size {
        private int width;
        private int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        /**
         * Example: a 1000x600 image requested at 300x300 gives ceil(3.33)=4 and ceil(2)=2, so 4.
         * Taking the larger factor keeps both sides within the request, and a request larger than
         * the image gives 1.
         */
        public int getScale(int width, int height) {
            int widthInSampleSize = (int) Math.ceil((float) this.width / width);
            int heightInSampleSize = (int) Math.ceil((float) this.height
                    / height);
            int scale = Math.max(widthInSampleSize, heightInSampleSize);
            if (scale < 1)
                scale = 1;
            return scale;
        }
    }

    public static void deleteFile(String filePath) {
        File file = new File(filePath);
        file.delete();
    }

}
