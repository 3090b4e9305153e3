/*
 * Decides, by asking WallpaperManager, whether the wallpaper options should be offered. From N on,
 * the device counts as restricted when it has no wallpaper support or when policy forbids apps to
 * set one. On M, only missing support counts, and below M nothing is restricted.
 */
package com.mivorio.dev542547.app595925;

import android.app.WallpaperManager;
import android.os.Build;

/** What this device allows the app to do. */
public final class DeviceCapabilities {
    private DeviceCapabilities() {
    }

    /** True on a device that takes no wallpaper from an app. */
    public static boolean isWallpaperRestricted() {
        final WallpaperManager wallpaperManager = WallpaperManager.getInstance(MivorioApplication.getInstance());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return !wallpaperManager.isWallpaperSupported() || !wallpaperManager.isSetWallpaperAllowed();
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !wallpaperManager.isWallpaperSupported();
    }
}
