/*
 * Keeps decoded bitmaps in memory in an LruCache, keyed by a hash of URL, width and height, so one
 * URL can hold several sizes. The budget is an eighth of the VM's maximum heap, counted in bitmap
 * bytes. Least recently used entries are dropped first once the budget is exceeded. Reads, writes
 * and removals lock on the LruCache instance.
 */
package com.elrotro.freight.image.bitmapLoader.cache;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.elrotro.freight.utils.StringUtils;

public class MemCache extends BitmapCache {

    private LruCache<String, Bitmap> mCache;

    public MemCache() {
        // 使用最大可用内存的1/8作为缓存大小
        long maxMemory = Runtime.getRuntime().maxMemory();
        // Example: a 256 MB max heap gives a 32 MB budget; the units match because sizeOf also
        // returns bytes.
        int memCacheSize = (int) (maxMemory / 8);
        mCache = new LruCache<String, Bitmap>(memCacheSize) {
            @SuppressLint("NewApi")
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                int size = bitmap.getByteCount();
                return size;
            }

            @Override
            protected void entryRemoved(boolean evicted, String key,
                                        Bitmap oldValue, Bitmap newValue) {
            }

        };
    }

    @Override
    public void clearAll() {
        if (mCache.size() > 0) {
            mCache.evictAll();
        }

    }

    @Override
    public Bitmap getBitmap(String url, int width, int height) {

        String key = getKey(url, width, height);
        synchronized (mCache) {
            Bitmap queryBitmap = mCache.get(key);
            return queryBitmap;
        }
    }

    @Override
    public void cacheBitmap(String url, int width, int height, Bitmap bitmap) {

        String key = getKey(url, width, height);
        synchronized (mCache) {
            // An existing entry for the key is kept, so a second put with a different bitmap is
            // ignored; this get also refreshes that entry's recency.
            if (mCache.get(key) == null) {
                mCache.put(key, bitmap);
            }

        }

    }

    @Override
    public void clearBitmap(String url, int width, int height) {

        String key = getKey(url, width, height);
        synchronized (mCache) {
            mCache.remove(key);
        }

    }

    @SuppressLint("DefaultLocale")
    private String getKey(String url, int width, int height) {
        String text = String
                .format("url:%s;width:%d;height%d", url, width, height);
        return StringUtils.md5(text);
    }

}
