/*
 * Carries an audio item's url and title through a Parcel so it can travel in an Intent.
 * writeToParcel writes url and then title, and the private Parcel constructor reads them back in
 * that same order, so the two must always change together. CREATOR is how the platform rebuilds an
 * instance.
 */
package com.mivorio.dev542547.app595925;

import android.os.Parcel;
import android.os.Parcelable;

/** An item the audio player plays, carried in its broadcasts. */
public class AudioItem implements Parcelable {
    private final String url;
    private final String title;

    public AudioItem(String url, String title) {
        this.url = url;
        this.title = title;
    }

    private AudioItem(Parcel in) {
        url = in.readString();
        title = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(title);
    }

    public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            return new AudioItem(in);
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
