/*
 * Stores bitmaps as files in the image cache folder, one file per URL and requested size, named
 * from StringUtils.md5 of the URL. A lookup first tries the exact-size file. Failing that, it
 * falls back to the full file stored under the bare hashed URL and decodes it downsampled to the
 * requested size. That result is written back as a sized file, so the next lookup hits directly.
 * All disk work goes through CacheBitmapUtils.
 */
package com.elrotro.freight.image.bitmapLoader.cache;

import android.content.Context;
import android.graphics.Bitmap;

import com.elrotro.freight.image.bitmapLoader.utils.CacheBitmapUtils;
import com.elrotro.freight.utils.StringUtils;

/**
 * 文件缓存是以图片URL的MD5值作为文件名缓存图片<br>
 * 获取的时候以URL的MD5值和尺寸作为文件名获取<br>
 * 如果以上不存在，则以URL的MD5值获取原始文件，然后根据需要的图片大小进行适当缩放<br>
 * 如果还不存在则返回null
 */
public class FileCache extends BitmapCache {

    private Context mApplicationContext;

    public FileCache(Context context) {
        // Keeps the application context, which outlives any Activity that was passed in.
        this.mApplicationContext = context.getApplicationContext();

    }

    @Override
    public void clearAll() {
        CacheBitmapUtils.empty(mApplicationContext);
    }

    @Override
    public Bitmap getBitmap(String url, int width, int height) {

        // 对于这个尺寸缓存文件名
        String cacheFileName = getCacheFileName(url, width, height);

        // 从该文件获取缓存位图
        Bitmap bitmap = CacheBitmapUtils.getBitmap(mApplicationContext,
                cacheFileName);

        // 如果Bitmap存在，则返回
        if (bitmap != null)
            return bitmap;

        // 获取原始图片文件名
        String originCacheFileName = getCacheFileName(url);

        // 从该文件按所需尺寸获取适当的缓存位图
        bitmap = CacheBitmapUtils.getBitmap(mApplicationContext,
                originCacheFileName, width, height);

        // 如果获取的Bitmap存在，则缓存该尺寸的Bitmap
        if (bitmap != null) {
            // Writes the scaled result back under its sized name; for width 200 and height 100 the
            // file name is the hash followed by "_size_200x100".
            cacheBitmap(url, width, height, bitmap);
        }

        return bitmap;
    }

    @Override
    public void cacheBitmap(String url, int width, int height, Bitmap bitmap) {

        // 获取该尺寸Bitmap的缓存文件名
        String cacheFileName = getCacheFileName(url, width, height);

        // 保存该尺寸Bitmap到文件
        CacheBitmapUtils.saveBitmap(mApplicationContext, cacheFileName, bitmap);
    }

    @Override
    public void clearBitmap(String url, int width, int height) {

        String cacheFileName = getCacheFileName(url, width, height);
        CacheBitmapUtils.deleteFile(mApplicationContext, cacheFileName);

    }

    private String getCacheFileName(String url, int width, int height) {
        return new StringBuilder().append(StringUtils.md5(url)).append("_size_")
                .append(width).append("x").append(height).toString();

    }

    /**
     * Names the unsized original that getBitmap falls back to; cacheBitmap in this class only ever
     * writes sized names.
     */
    public static String getCacheFileName(String url) {
        return StringUtils.md5(url);
    }

}
