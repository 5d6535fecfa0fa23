/*
 * Keeps one shared helper for the requested width. The helper decodes drawable resources, shrunk
 * by powers of two while the result stays at least that wide, into a memory cache keyed by
 * resource id, and sets them on image views. Asking for a different width replaces the helper, and
 * with it its cache.
 */
package com.midenia.hpt.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * Decodes drawable thumbnails scaled down towards a width and keeps them for reuse in lists.
 */
public class ListBitmapHelper {
    /**
     * This is the single shared helper, and it is replaced only inside the synchronized
     * getInstance.
     */
    private static ListBitmapHelper instance;

    private final Context context;
    private final int width;
    /**
     * The budget is 4 MiB counted in bitmap bytes through sizeOf, so the least recently used
     * bitmaps are dropped once the total passes it.
     */
    private final LruCache<Integer, Bitmap> cache = new LruCache<Integer, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(Integer key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };

    private ListBitmapHelper(Context context, int width) {
        // The helper is held for as long as the instance lives, so it keeps the application
        // context rather than the caller's.
        this.context = context.getApplicationContext();
        this.width = width;
    }

    public static synchronized ListBitmapHelper getInstance(Context context, int width) {
        if (instance == null || instance.width != width) {
            instance = new ListBitmapHelper(context, width);
        }
        return instance;
    }

    /**
     * Resource id 0 (no such drawable) clears the image.
     */
    public void loadBitmap(int resId, ImageView imageView) {
        if (resId == 0) {
            imageView.setImageDrawable(null);
            return;
        }
        Bitmap bitmap = cache.get(resId);
        if (bitmap == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(context.getResources(), resId, options);
            options.inSampleSize = 1;
            // For example, with outWidth 1000 and width 200: 1000/2 is at least 200, giving 2;
            // 1000/4 = 250 is at least 200, giving 4; 1000/8 = 125 is below 200, so it stops at 4,
            // about 250 wide. A width of 0 or less means no shrinking.
            while (width > 0 && options.outWidth / (options.inSampleSize * 2) >= width) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
            // If the decode fails, the image is cleared and nothing is cached.
            if (bitmap == null) {
                imageView.setImageDrawable(null);
                return;
            }
            cache.put(resId, bitmap);
        }
        imageView.setImageBitmap(bitmap);
    }
}
