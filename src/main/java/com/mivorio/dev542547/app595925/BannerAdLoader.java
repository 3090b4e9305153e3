/*
 * Puts a fresh ad network banner into a screen's layout and remembers that screen. When an
 * interstitial finishes, onInterstitialDone asks the same screen, through onDelayedAdLoad, to load
 * its banner again.
 */
package com.mivorio.dev542547.app595925;

import android.view.Gravity;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

import adnetwork.AdNetworkBanner;

/** Puts the ad network's banner into a screen, and loads it again when an interstitial is done. */
public final class BannerAdLoader {
    /**
     * Held weakly so that a finished screen can still be garbage collected. It starts empty, so
     * calling onInterstitialDone before any loadBanner does nothing.
     */
    private static WeakReference<MivorioActivity> screen = new WeakReference<MivorioActivity>(null);

    private BannerAdLoader() {
    }

    /** Replaces what the layout holds with a banner at the position, and keeps the screen. */
    public static void loadBanner(MivorioActivity activity, LinearLayout layout, AdConfig.Position position) {
        // The screen is remembered even when layout is null.
        screen = new WeakReference<MivorioActivity>(activity);
        if (layout != null) {
            // Clearing first leaves the layout holding only the new banner.
            layout.removeAllViews();
            if (position == AdConfig.Position.BOTTOM_ANCHOR) {
                layout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            }
            layout.addView(new AdNetworkBanner(activity));
        }
    }

    /** The last screen that loaded a banner loads it again. */
    public static void onInterstitialDone() {
        final MivorioActivity activity = screen.get();
        if (activity != null) {
            activity.onDelayedAdLoad();
        }
    }
}
