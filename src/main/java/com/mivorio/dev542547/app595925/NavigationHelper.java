/*
 * Opens app screens only by way of the interstitial helper, which decides when the supplied
 * Runnable runs. The start can therefore happen before the ad shows or only once it closes, as the
 * helper's AdState value chooses.
 */
package com.mivorio.dev542547.app595925;

import android.app.Activity;
import android.content.Intent;

/** Starts the app's screens through the interstitial rules, recording which screen started them. */
public final class NavigationHelper {
    /** The class name of the launching activity, read by MivorioActivity.ParentChecker. */
    public static final String EXTRA_PARENT_CLASS = "parent_class";

    private NavigationHelper() {
    }

    public static void launch(final Activity activity, final Intent intent) {
        // Written before the helper can defer the action, so the intent carries the extra whenever
        // it is finally started.
        intent.putExtra(EXTRA_PARENT_CLASS, activity.getClass().getName());
        MivorioApplication.getInstance().getInterstitialHelper().showInterstitial(activity, new Runnable() {
            @Override
            public void run() {
                activity.startActivity(intent);
            }
        });
    }
}
