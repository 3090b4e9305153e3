/*
 * Stand-in for the ad network's interstitial: the network is a service that is not rebuilt here.
 * It never has an ad ready, so showAd gives false and InterstitialHelperBase runs the pending
 * action at once.
 */
package adnetwork;

import android.app.Activity;

import com.mivorio.dev542547.app595925.AdState;
import com.mivorio.dev542547.app595925.InterstitialHelperBase;

public class AdNetworkInterstitial extends InterstitialHelperBase {
    @Override
    protected int getState() {
        return AdState.RUN_ON_CLOSE_OR_FAILURE;
    }

    @Override
    protected boolean isReady() {
        return false;
    }

    @Override
    protected boolean isLoading() {
        return false;
    }

    @Override
    protected void load() {
    }

    @Override
    protected boolean shouldShow(Activity activity) {
        return isReady();
    }

    @Override
    protected boolean showAd(Activity activity) {
        return shouldShow(activity);
    }
}
