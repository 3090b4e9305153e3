/*
 * Holds the banner placement choices that BannerAdLoader.loadBanner checks for.
 */
package com.mivorio.dev542547.app595925;

/** Where ads are placed. */
public final class AdConfig {
    private AdConfig() {
    }

    public enum Position {
        /** At the bottom of the screen, below the content. */
        BOTTOM_ANCHOR
    }
}
