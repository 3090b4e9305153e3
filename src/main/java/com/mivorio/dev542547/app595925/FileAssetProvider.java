/*
 * Serves files bundled in the app's assets to other apps through content URIs, where the URI path
 * without its leading slash is the asset path. query returns a one-row cursor with display name,
 * MIME type, a data column and, when the asset length can be read, its size. openAssetFile and
 * openTypedAssetFile return a descriptor opened directly from the AssetManager that onCreate
 * stores. The write methods change nothing, and openFile returns null.
 */
package com.mivorio.dev542547.app595925;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        // query and both open methods read this field, so they depend on onCreate having run
        // first.
        mAssetManager = getContext().getAssets();
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // The same type is reported for every URI, and query reuses it for its MIME column.
        return "image/jpeg";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Strips the leading '/', so "/Gallery87118/gallery_0/p1.jpg" becomes
        // "Gallery87118/gallery_0/p1.jpg", the relative name AssetManager expects.
        String path = uri.getPath().substring(1);
        long fileSize = 0;
        if (path != null) {
            // openFd works only for assets stored uncompressed in the package. On an IOException
            // the size stays 0.
            try (AssetFileDescriptor fd = mAssetManager.openFd(path)) {
                if (fd != null) {
                    fileSize = fd.getLength();
                }
            } catch (IOException e) {
                // Ignore
            }
        }

        String[] columns;
        // A size of 0 means the length is unknown, so the SIZE column is left out instead of
        // reporting zero bytes.
        if (fileSize == 0) {
            columns = new String[]{
                    OpenableColumns.DISPLAY_NAME,
                    DocumentsContract.Document.COLUMN_MIME_TYPE,
                    MediaStore.MediaColumns.DATA
            };
        } else {
            columns = new String[]{
                    OpenableColumns.DISPLAY_NAME,
                    OpenableColumns.SIZE,
                    DocumentsContract.Document.COLUMN_MIME_TYPE,
                    MediaStore.MediaColumns.DATA
            };
        }
        final MatrixCursor result = new MatrixCursor(columns);
        if (fileSize == 0) {
            // Values must follow the column order chosen above. DATA gets the last path segment,
            // so ".../gallery_0/p1.jpg" gives "p1.jpg" in both name columns.
            result.addRow(new Object[]{
                    uri.getLastPathSegment(),
                    getType(uri),
                    uri.getLastPathSegment(),
            });
        } else {
            result.addRow(new Object[]{
                    uri.getLastPathSegment(),
                    fileSize,
                    getType(uri),
                    uri.getLastPathSegment(),
            });
        }
        return result;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        String path = uri.getPath().substring(1);
        if (path == null) {
            throw new FileNotFoundException(buildOpenError(uri));
        }

        try {
            // The caller receives the open descriptor and is responsible for closing it.
            return mAssetManager.openFd(path);
        } catch (IOException e) {
            // The IOException is rethrown as FileNotFoundException because that is the only
            // checked exception this override may declare.
            throw new FileNotFoundException(buildOpenError(uri));
        }
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        // Behaves exactly like openAssetFile; mimeTypeFilter and opts are never consulted.
        String path = uri.getPath().substring(1);
        if (path == null) {
            throw new FileNotFoundException(buildOpenError(uri));
        }

        try {
            return mAssetManager.openFd(path);
        } catch (IOException e) {
            throw new FileNotFoundException(buildOpenError(uri));
        }
    }

    private static String buildOpenError(Uri uri) {
        // Builds the localized error text through the application singleton, because this static
        // helper has no provider context.
        return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // No ParcelFileDescriptor is produced here; content comes only from the two
        // asset-descriptor methods above.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Nothing is stored, so delete, insert and update report that no rows changed.
        return 0;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    private AssetManager mAssetManager;
}
