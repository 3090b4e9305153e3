/*
 * Always returns 0, whatever the context, so an index screen opens on the first photo.
 */
package com.mivorio.dev542547.app595925;

import android.content.Context;

/** The photo an index screen starts on. */
public final class IndexDefaults {
    private IndexDefaults() {
    }

    /** The first photo. */
    public static int getDefaultIndex(Context context) {
        return 0;
    }
}
