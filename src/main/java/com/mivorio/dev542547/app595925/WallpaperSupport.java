/*
 * Decides how a photo becomes wallpaper. useSetAsIntent always says to offer the photo through a
 * chooser, while hasFallback and showFallback cover opening the platform's own wallpaper picker
 * when one exists.
 */
package com.mivorio.dev542547.app595925;

import android.app.Activity;
import android.content.Intent;

/** How the app hands a photo to the platform as wallpaper. */
public final class WallpaperSupport {
    private WallpaperSupport() {
    }

    /** The app offers the photo through an ATTACH_DATA chooser rather than setting it itself. */
    public static boolean useSetAsIntent() {
        return true;
    }

    /** True when the platform's own wallpaper picker is there. */
    public static boolean hasFallback() {
        // resolveActivity returns null when no installed activity handles ACTION_SET_WALLPAPER.
        // Calling showFallback only when this is true avoids an ActivityNotFoundException from
        // startActivity.
        return new Intent(Intent.ACTION_SET_WALLPAPER)
                .resolveActivity(MivorioApplication.getInstance().getPackageManager()) != null;
    }

    /** Opens the platform's wallpaper picker. */
    public static void showFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
