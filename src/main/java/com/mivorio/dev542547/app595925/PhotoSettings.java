/*
 * Owns the process-wide cache of decoded images. getBitmap answers from the cache when it can. On
 * a miss it starts the supplied ImageLoadTask on the thread pool and returns null, and that task
 * then fills the cache and sets the view itself.
 */
package com.mivorio.dev542547.app595925;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;

/** The app's one image loader: decoded photos are kept in a memory cache by asset path. */
public class PhotoSettings {
    private static PhotoSettings instance;

    /** Filled by ImageLoadTask; sized in kilobytes, an eighth of the heap. */
    final LruCache<String, BitmapDrawable> cache =
            new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected int sizeOf(String path, BitmapDrawable drawable) {
                    // Counts in kilobytes to match the max size. The +1 keeps tiny bitmaps from
                    // costing 0: a 1000-byte bitmap counts as 1, and a 4096-byte one as 4 + 1 = 5.
                    return drawable.getBitmap().getByteCount() / 1024 + 1;
                }
            };

    private PhotoSettings() {
    }

    /**
     * Synchronized so that two threads cannot each create an instance.
     */
    public static synchronized PhotoSettings getInstance(Context context) {
        if (instance == null) {
            instance = new PhotoSettings();
        }
        return instance;
    }

    /** The cached image of the path, or null after starting the task that loads it. */
    public BitmapDrawable getBitmap(String path, ImageLoadTask task) {
        final BitmapDrawable cached = cache.get(path);
        if (cached == null) {
            // The shared pool, rather than AsyncTask's serial executor, lets several pages decode
            // at once. An AsyncTask can be executed only once, so each call needs a new task.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return cached;
    }
}
