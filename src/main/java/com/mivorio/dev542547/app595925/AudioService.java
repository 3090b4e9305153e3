/*
 * Lists the player's states; broadcasts carry them as the enum's name() strings.
 */
package com.mivorio.dev542547.app595925;

/** The audio player's states, as its broadcasts name them. */
public final class AudioService {
    private AudioService() {
    }

    public enum PlaybackState {
        Preparing,
        Playing,
        Paused,
        Stopped
    }
}
