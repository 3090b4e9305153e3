/*
 * Tests the app's asset content provider through the ContentResolver. A query returns an asset's
 * display name, byte size and MIME type, and the opened stream holds its exact bytes. A missing
 * asset yields a cursor without a size column and a FileNotFoundException whose message names the
 * uri.
 */
package com.mivorio.dev542547.app595925;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;

@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {
    /**
     * The authority ends in .FileAssetProvider, unlike the .provider authority the share intent
     * uses; the rest of the uri is the asset path.
     */
    private static final String BASE = "content://com.mivorio.dev542547.app595925.provider.FileAssetProvider/";
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void servesAssetWithNameSizeAndType() throws Exception {
        final String path = "Gallery87118/gallery_0/photo_3.jpg";
        final Uri uri = Uri.parse(BASE + path);
        final byte[] photo = Screens.asset(path);

        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("photo_3.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(photo.length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
            assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex("mime_type")));
        }
        assertArrayEquals(photo, Screens.read(resolver.openTypedAssetFileDescriptor(uri, "image/*", null).createInputStream()));
    }

    @Test
    public void missingAssetIsFileNotFoundNamingTheUri() throws Exception {
        final Uri uri = Uri.parse(BASE + "Gallery87118/gallery_0/none.jpg");
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            // getColumnIndex returns -1 for a column the cursor lacks, so the provider must leave
            // SIZE out for a missing file.
            assertEquals(-1, cursor.getColumnIndex(OpenableColumns.SIZE));
        }
        try {
            resolver.openAssetFileDescriptor(uri, "r");
            fail();
        } catch (FileNotFoundException e) {
            assertEquals("Unable to open file: " + uri, e.getMessage());
        }
    }
}
