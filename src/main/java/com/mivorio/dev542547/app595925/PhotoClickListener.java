/*
 * Receives the position of a tapped photo in the index's list.
 */
package com.mivorio.dev542547.app595925;

/** Told when a photo of the index is tapped. */
public interface PhotoClickListener {
    void onPhotoClick(int position);
}
