/*
 * Holds app icon bitmaps in one process-wide LRU cache whose limit is counted in bytes, because
 * sizeOf reports each bitmap's byte count. Once the total passes an eighth of the heap limit (32
 * MB for a 256 MB heap), the least recently used icons are evicted.
 */
package com.transsion.applock.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * 图标缓存类
 */
public class IconCache {

    private static LruCache<String, Bitmap> cache;
    private static IconCache instance;

    private IconCache() {
        createCache();
    }

    public static synchronized IconCache getInstance() {
        if (instance == null) {
            instance = new IconCache();
        }
        return instance;
    }

    /**
     * The cache is static, so calling this again drops every stored icon.
     */
    public void createCache() {
        // 获取可用内存最大值
        int maxMemory = (int) (Runtime.getRuntime().maxMemory());
        // 设置缓存为最大可用内存的8分之一
        int cacheSize = maxMemory / 8;
        cache = new LruCache<String, Bitmap>(cacheSize) {
            // 计算一个缓存对象的大小
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmapSize(key, bitmap);
            }

            protected int bitmapSize(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
    }

    public void putIcon(String key, Bitmap value) {
        if (getIcon(key) == null) {
            cache.put(key, value);
        }
    }

    public Bitmap getIcon(String key) {
        // LruCache rejects a null key with an exception, so null is answered here instead.
        if (key == null) {
            return null;
        }

        return cache.get(key);
    }
}
