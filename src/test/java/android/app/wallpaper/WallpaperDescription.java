/*
 * Host stand-in: Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class, which
 * the SDK 35 android-all jar lacks, so WallpaperManager cannot load without it. The app never
 * uses it.
 */
package android.app.wallpaper;

/**
 * Needs no members, since only the class's name has to resolve when WallpaperManager loads.
 */
public final class WallpaperDescription {
}
