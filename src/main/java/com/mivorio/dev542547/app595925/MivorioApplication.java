/*
 * Sets up app-wide state when the process starts. It stores itself for getInstance() and builds
 * the single AdNetworkInterstitial that getInterstitialHelper() returns. It also fills
 * InterstitialHelperBase's static fields and registers that class's audio receiver with the local
 * broadcast manager.
 */
package com.mivorio.dev542547.app595925;

import android.app.Application;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import adnetwork.AdNetworkInterstitial;

/**
 * The app's Application: reachable from anywhere through getInstance(), it holds the one
 * interstitial helper and registers the audio receiver.
 */
public class MivorioApplication extends Application {
    private static MivorioApplication instance;
    private InterstitialHelperBase interstitialHelper;

    public static MivorioApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance() returns null until this line runs. NavigationHelper.launch,
        // DeviceCapabilities and WallpaperSupport.hasFallback therefore depend on onCreate having
        // run first.
        instance = this;
        interstitialHelper = new AdNetworkInterstitial();

        // These fields are static, so every InterstitialHelperBase shares the values set once
        // here.
        InterstitialHelperBase.appContext = this;
        InterstitialHelperBase.broadcastManager = LocalBroadcastManager.getInstance(this);
        InterstitialHelperBase.audioReceiver = new InterstitialHelperBase.AudioServiceReceiver();
        // The receiver compares the action itself, so the filter names the same action.
        InterstitialHelperBase.broadcastManager.registerReceiver(InterstitialHelperBase.audioReceiver, new IntentFilter(""));
    }

    public InterstitialHelperBase getInterstitialHelper() {
        return interstitialHelper;
    }
}
