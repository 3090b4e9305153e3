/*
 * Names the four moments at which InterstitialHelperBase.getState() can ask for the pending action
 * to run. The values 0 to 3 are contiguous, and AdsTest's loop over them relies on that.
 */
package com.mivorio.dev542547.app595925;

/** When an interstitial runs its pending action (InterstitialHelperBase.getState()). */
public final class AdState {
    private AdState() {
    }

    /** Before the ad is shown. */
    public static final int RUN_BEFORE_SHOW = 0;
    /** Right after the show call. */
    public static final int RUN_AFTER_SHOW = 1;
    /** When the ad is closed. */
    public static final int RUN_ON_CLOSE = 2;
    /** When the ad is closed or fails. */
    public static final int RUN_ON_CLOSE_OR_FAILURE = 3;
}
