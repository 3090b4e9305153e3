/*
 * Robolectric tests of the ad wiring. They check that opening a photo goes through the
 * interstitial and leaves a new banner on the index, and that InterstitialHelperBase runs a
 * pending action exactly when its state allows. They also check that Glide is configured to decode
 * ARGB_8888, and that the audio receiver clears awaitingAudioItem on a Paused broadcast.
 */
package com.mivorio.dev542547.app595925;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

import adnetwork.AdNetworkBanner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Fails unless the ad layout holds exactly one child, then returns that child.
     */
    private static View banner(Activity activity) {
        final LinearLayout layout = activity.findViewById(R.id.contentAdLayout);
        assertEquals(1, layout.getChildCount());
        return layout.getChildAt(0);
    }

    @Test
    public void openingPhotoRunsThroughInterstitialAndReloadsBanner() {
        final Gallery87118 index = Robolectric.buildActivity(Gallery87118.class).setup().get();
        final View first = banner(index);
        assertTrue(first instanceof AdNetworkBanner);

        // assertNotSame shows that the index built a new banner after the tap instead of keeping
        // the first one.
        index.onPhotoClick(0);
        final Intent started = shadowOf(index).getNextStartedActivity();
        assertEquals(Gallery87118_Content.class.getName(), started.getComponent().getClassName());
        assertNotSame(first, banner(index));

        // Built from the very intent the index started, so the detail screen sees the parent extra
        // that NavigationHelper added.
        final Gallery87118_Content detail = Robolectric.buildActivity(Gallery87118_Content.class, started).setup().get();
        assertTrue(banner(detail) instanceof AdNetworkBanner);
    }

    /** An interstitial whose state and ad the test sets. */
    static final class TestInterstitial extends InterstitialHelperBase {
        /**
         * Fixed per instance, so each run sees one state and one outcome; isReady, shouldShow and
         * showAd all report adShown.
         */
        final int state;
        final boolean adShown;

        TestInterstitial(int state, boolean adShown) {
            this.state = state;
            this.adShown = adShown;
        }

        @Override protected int getState() { return state; }
        @Override protected boolean isReady() { return adShown; }
        @Override protected boolean isLoading() { return false; }
        @Override protected void load() { }
        @Override protected boolean shouldShow(Activity activity) { return adShown; }
        @Override protected boolean showAd(Activity activity) { return adShown; }
    }

    /** Runs of the action: after the show call, then after the close or failure callback. */
    private static int[] runs(int state, boolean adShown, boolean closed) {
        // A one-element array, because the lambda can change state only through an effectively
        // final reference.
        final int[] count = new int[1];
        final TestInterstitial interstitial = new TestInterstitial(state, adShown);
        // An activity that is built but not created is enough, since TestInterstitial's overrides
        // ignore it.
        interstitial.showInterstitial(Robolectric.buildActivity(Activity.class).get(), () -> count[0]++);
        // Captured before the callback, so the result separates runs at show time from runs caused
        // by close or failure. For example, {0, 1} means the action waited for the callback.
        final int afterShow = count[0];
        if (closed) {
            interstitial.onAdClosed();
        } else {
            interstitial.onAdFailed();
        }
        return new int[]{afterShow, count[0]};
    }

    @Test
    public void interstitialRunsItsActionOnceWhenItsStateSays() {
        // A missing ad runs the action at once, in every state.
        for (int state = AdState.RUN_BEFORE_SHOW; state <= AdState.RUN_ON_CLOSE_OR_FAILURE; state++) {
            // Index 0 is the count right after showInterstitial returns.
            assertEquals(1, runs(state, false, true)[0]);
        }
        // With an ad shown, RUN_BEFORE_SHOW has run by the time show returns. RUN_AFTER_SHOW ends
        // with one run even after a failure, so the failure does not repeat it. RUN_ON_CLOSE
        // waits, runs on close and stays at 0 on failure, while RUN_ON_CLOSE_OR_FAILURE waits and
        // then runs on failure.
        assertEquals(1, runs(AdState.RUN_BEFORE_SHOW, true, true)[0]);
        assertEquals(1, runs(AdState.RUN_AFTER_SHOW, true, false)[1]);
        assertEquals(0, runs(AdState.RUN_ON_CLOSE, true, true)[0]);
        assertEquals(1, runs(AdState.RUN_ON_CLOSE, true, true)[1]);
        assertEquals(0, runs(AdState.RUN_ON_CLOSE, true, false)[1]);
        assertEquals(0, runs(AdState.RUN_ON_CLOSE_OR_FAILURE, true, false)[0]);
        assertEquals(1, runs(AdState.RUN_ON_CLOSE_OR_FAILURE, true, false)[1]);
    }

    @Test
    public void glideDecodesArgb8888() throws Exception {
        // getDecodeFormat is not public, so reflection reads it from the Glide instance built for
        // the test application.
        final Method decodeFormat = Glide.class.getDeclaredMethod("getDecodeFormat");
        decodeFormat.setAccessible(true);
        assertEquals(DecodeFormat.PREFER_ARGB_8888, decodeFormat.invoke(Glide.get(RuntimeEnvironment.getApplication())));
    }

    @Test
    public void audioReceiverStopsAwaitingOnPaused() {
        final LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        // Set by hand so that only the receiver can clear it. sendBroadcastSync delivers before
        // returning, so each assertion sees the receiver's effect at once: Playing leaves the flag
        // set, and only Paused clears it.
        InterstitialHelperBase.awaitingAudioItem = true;
        broadcasts.sendBroadcastSync(new Intent("").putExtra("", AudioService.PlaybackState.Playing.name()));
        assertTrue(InterstitialHelperBase.awaitingAudioItem);
        broadcasts.sendBroadcastSync(new Intent("").putExtra("", AudioService.PlaybackState.Paused.name()));
        assertFalse(InterstitialHelperBase.awaitingAudioItem);
    }
}
