/*
 * Loads one asset image for one ImageView. doInBackground opens and decodes the image on a worker
 * thread and stores it in the shared PhotoSettings cache. onPostExecute then hands it to the view
 * on the main thread. PhotoSettings.getBitmap starts this task only on a cache miss.
 */
package com.mivorio.dev542547.app595925;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an asset off the main thread and caches it. The image is set on the view only while the
 * view's tag still equals the path, since a recycled view may show another photo by then.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {
    private final ImageView imageView;
    private final String path;
    private final AssetManager assets;
    private final Resources resources;
    private final PhotoSettings photoSettings;

    public ImageLoadTask(ImageView imageView, String path) {
        this.imageView = imageView;
        this.path = path;
        assets = imageView.getContext().getAssets();
        resources = imageView.getResources();
        photoSettings = PhotoSettings.getInstance(imageView.getContext());
    }

    @Override
    protected BitmapDrawable doInBackground(Void... params) {
        // try-with-resources closes the stream whether or not decoding succeeds. A missing asset
        // throws IOException and yields null, so the view keeps whatever it already shows.
        try (InputStream stream = assets.open(path)) {
            final Bitmap bitmap = BitmapFactory.decodeStream(stream);
            // decodeStream returns null for data it cannot decode; that case is neither cached nor
            // shown.
            if (bitmap == null) {
                return null;
            }
            final BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
            // Cached even when the view has since moved on to another path, so the next request
            // for this path is a hit.
            photoSettings.cache.put(path, drawable);
            return drawable;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        if (drawable != null && path.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
        }
    }
}
