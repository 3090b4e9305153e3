/*
 * Static steps shared by the tests: each acts through Robolectric shadows and then idles the main
 * looper, so posted work such as a menu action or a dialog click has run before the test asserts.
 * Streams are read through read, which drains and closes them.
 */
package com.mivorio.dev542547.app595925;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.function.BooleanSupplier;

/** What a user does on the screens, and what the tests read back. */
final class Screens {
    private Screens() {
    }

    /** Runs the main looper until a condition holds, while images decode on background threads. */
    static void idleUntil(BooleanSupplier condition) {
        // Ten second deadline. The condition is checked after each idle, so one that already holds
        // returns after one idle without sleeping, and idleUntil(() -> true) is exactly one idle.
        final long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws, which is the only other way out of the loop.
                fail("timed out");
            }
            try {
                // The short sleep lets the background threads finish and post their results for
                // the next idle.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
    }

    /** Long-presses the view and picks the context menu entry with the given title. */
    static void chooseFromContextMenu(Activity activity, View view, String title) {
        activity.openContextMenu(view);
        // The context menu is expected as a platform AlertDialog with a list, and entries are
        // matched by the text of their items, first match wins.
        final ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(list.getAdapter().getItem(i).toString())) {
                shadowOf(list).performItemClick(i);
                // Idling runs the chosen entry's action before the caller checks anything.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no context menu entry " + title);
    }

    /** Clicks a button of the dialog shown last, and lets its action run. */
    static void clickDialogButton(int which) {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // This uses the support library AlertDialog, unlike the context menu's platform dialog;
        // one idle lets the click's action run.
        idleUntil(() -> true);
    }

    /** How many thumbnails of the index show an image. */
    static int shownThumbnails(RecyclerView recycler) {
        int shown = 0;
        for (int i = 0; i < recycler.getChildCount(); i++) {
            // Only laid-out children are counted, not every adapter item.
            if (((ImageView) recycler.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() != null) {
                shown++;
            }
        }
        return shown;
    }

    /** The intent inside the chooser that the activity started last. */
    static Intent chosen(Activity activity) {
        final Intent chooser = shadowOf(activity).getNextStartedActivity();
        // This pops the start, and fails if the last started activity is not a chooser.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * try-with-resources closes the given stream even when a read throws; chunks of 8192 bytes are
     * copied until read returns -1.
     */
    static byte[] read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    static byte[] asset(String path) throws IOException {
        // The path is relative to the root of the app's assets.
        return read(RuntimeEnvironment.getApplication().getAssets().open(path));
    }

    static byte[] content(Uri uri) throws IOException {
        // The resolver passes the URI to the content provider registered for its authority.
        return read(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri));
    }
}
