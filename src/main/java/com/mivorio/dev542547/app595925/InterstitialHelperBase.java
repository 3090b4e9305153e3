/*
 * Base class for interstitial ad helpers. Subclasses supply the state constant and the actual
 * display, while showInterstitial and the closed and failed callbacks decide when the caller's
 * pending action runs. Each path also tells BannerAdLoader the interstitial is done. The action
 * sits in one field and is cleared after it runs, so each action set runs at most once. The static
 * fields hold audio data that the nested receiver updates from playback broadcasts.
 */
package com.mivorio.dev542547.app595925;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

public abstract class InterstitialHelperBase {
    static Context appContext;
    static AudioItem lastAudioItem;
    static boolean awaitingAudioItem;
    static LocalBroadcastManager broadcastManager;
    /**
     * Set by showInterstitial and cleared by runPendingAction once it has run.
     */
    private Runnable pendingAction;
    boolean enabled = true;
    static AudioServiceReceiver audioReceiver;

    protected abstract int getState();
    protected abstract boolean isReady();
    protected abstract boolean isLoading();
    protected abstract void load();
    protected abstract boolean shouldShow(@NonNull Activity activity);
    protected abstract boolean showAd(@NonNull Activity activity);

    public String getPlacementName() {
        return "developer_forgot_about_this_one";
    }

    /**
     * With RUN_BEFORE_SHOW, the action runs before showAd. With RUN_AFTER_SHOW, it runs right
     * after showAd. If showAd returns false, the action runs at once in any state, and a second
     * call finds the field already null.
     */
    public final boolean showInterstitial(@NonNull Activity activity, Runnable action) {
        pendingAction = action;
        // Run the action before the ad when configured to do so.
        if (getState() == AdState.RUN_BEFORE_SHOW) {
            runPendingAction();
            BannerAdLoader.onInterstitialDone();
        }
        boolean shown = showAd(activity);
        if (!shown || getState() == AdState.RUN_AFTER_SHOW) {
            runPendingAction();
            BannerAdLoader.onInterstitialDone();
        }
        return shown;
    }

    private void runPendingAction() {
        if (null != pendingAction) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    protected void onAdPrepared() { }

    /**
     * RUN_ON_CLOSE and RUN_ON_CLOSE_OR_FAILURE run the action here; onAdFailed runs it only for
     * the latter. The banner notice is sent either way.
     */
    protected final void onAdClosed() {
        if (getState() == AdState.RUN_ON_CLOSE || getState() == AdState.RUN_ON_CLOSE_OR_FAILURE) {
            runPendingAction();
        }
        BannerAdLoader.onInterstitialDone();
    }

    protected final void onAdFailed() {
        if (getState() == AdState.RUN_ON_CLOSE_OR_FAILURE) {
            runPendingAction();
        }
        BannerAdLoader.onInterstitialDone();
    }
    /**
     * On a Paused broadcast while awaitingAudioItem is set, stores the item carried by the intent
     * and clears the flag, so only the first such broadcast is kept. The other states are ignored.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent) {
                if ("".equals(intent.getAction())) {
                    AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(intent.getStringExtra(""));
                    switch (playbackState) {
                        case Paused:
                            if (awaitingAudioItem) {
                                lastAudioItem = intent.getParcelableExtra("");
                                awaitingAudioItem = false;
                            }
                            break;
                        case Preparing:
                            break;
                        case Playing:
                            break;
                        case Stopped:
                            break;
                    }
                }
            }
        }
    }
}
