/*
 * Robolectric tests that reach the detail screen the way a user does, by tapping a thumbnail on
 * the index. They check the page content, the captions toggle across pages and across recreation,
 * and Up navigation. They also check sharing through the file provider and the wallpaper entries
 * under permission and device restrictions. Screens supplies the helpers for waiting, choosers,
 * dialogs and assets.
 */
package com.mivorio.dev542547.app595925;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DetailScreenTest {
    /** Opens the detail screen from the index by tapping a thumbnail, as a user does. */
    private static ActivityController<Gallery87118_Content> openFromIndex(int position) {
        // setup() takes the index through create, start and resume, so its list exists before the
        // tap. The started intent then builds the detail screen with the parent extra.
        final Gallery87118 index = Robolectric.buildActivity(Gallery87118.class).setup().get();
        index.onPhotoClick(position);
        return Robolectric.buildActivity(Gallery87118_Content.class, shadowOf(index).getNextStartedActivity()).setup();
    }

    private static View page(Gallery87118_Content activity, int position) {
        // Goes through the adapter's weak references, so the position must still hold a live
        // fragment with a view, or this throws.
        return activity.pagerAdapter.fragmentReferences.get(position).get().getView();
    }

    private static int captionVisibility(Gallery87118_Content activity, int position) {
        return page(activity, position).findViewById(R.id.caption_panel).getVisibility();
    }

    private static Menu optionsMenu(Gallery87118_Content activity) {
        // A fresh RoboMenu on each call, so every lookup sees only what onCreateOptionsMenu adds
        // for the current state.
        final Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    @Test
    public void pageShowsPhotoTitleAndCaption() {
        final Gallery87118_Content activity = openFromIndex(2).get();
        final View page = page(activity, 2);
        assertEquals("Blue", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals("A blue placeholder photo", ((TextView) page.findViewById(R.id.caption)).getText().toString());
        // The photo decodes on AsyncTask's thread pool, so the test waits until the drawable is
        // set rather than asserting at once.
        Screens.idleUntil(() -> ((android.widget.ImageView) page.findViewById(R.id.photo)).getDrawable() != null);

        activity.pager.setCurrentItem(0);
        // The always-true condition only lets queued work run, so that page 0 exists before it is
        // read.
        Screens.idleUntil(() -> true);
        assertEquals("Red", ((TextView) page(activity, 0).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void captionToggleReachesLivePagesAndSurvivesRecreation() {
        // Opened at position 1, so pages 0 and 2 are live neighbours; the menu toggle must hide
        // the captions on all three pages, not just the current one.
        ActivityController<Gallery87118_Content> controller = openFromIndex(1);
        assertEquals(View.VISIBLE, captionVisibility(controller.get(), 1));

        shadowOf(controller.get()).clickMenuItem(R.id.captions);
        assertEquals(View.GONE, captionVisibility(controller.get(), 1));
        assertEquals(View.GONE, captionVisibility(controller.get(), 0));
        assertEquals(View.GONE, captionVisibility(controller.get(), 2));

        // recreate() rebuilds the activity and its fragments from saved state. The hidden captions
        // must come back through the fragments' arguments, and one more toggle must show them
        // again.
        controller = controller.recreate();
        Screens.idleUntil(() -> true);
        assertEquals(View.GONE, captionVisibility(controller.get(), 1));
        shadowOf(controller.get()).clickMenuItem(R.id.captions);
        assertEquals(View.VISIBLE, captionVisibility(controller.get(), 1));
    }

    @Test
    public void upShowsWhenOpenedFromIndexAndReturns() {
        final Gallery87118 index = Robolectric.buildActivity(Gallery87118.class).setup().get();
        // The index is started directly, with no parent extra, so its Up flag must stay off and
        // the masked display options are 0.
        assertEquals(0, index.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

        final Gallery87118_Content detail = openFromIndex(0).get();
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP, detail.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        // Up finishes the detail screen rather than starting the index again.
        shadowOf(detail).clickMenuItem(android.R.id.home);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void sharesCurrentPhotoThroughFileProvider() throws Exception {
        final Gallery87118_Content activity = openFromIndex(1).get();
        shadowOf(activity).clickMenuItem(R.id.share);

        // The shared intent must grant read access to a content uri from the .provider authority.
        // For the page opened at position 1, its bytes must equal asset photo_2.jpg.
        final Intent send = Screens.chosen(activity);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        final Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.mivorio.dev542547.app595925.provider", stream.getAuthority());
        assertArrayEquals(Screens.asset("Gallery87118/gallery_0/photo_2.jpg"), Screens.content(stream));
    }

    @Test
    public void longPressSetsCurrentPhotoAsWallpaper() {
        // With the storage permission granted beforehand, the context-menu entry goes straight to
        // the ATTACH_DATA chooser that useSetAsIntent calls for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final Gallery87118_Content activity = openFromIndex(2).get();
        Screens.chooseFromContextMenu(activity, page(activity, 2), "Set as wallpaper");

        final Intent attach = Screens.chosen(activity);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertNotNull(attach.getData());
    }

    @Test
    public void wallpaperOptionShowsRationaleBeforeRequest() {
        // With a rationale due, tapping the entry must show a dialog and request nothing. Only the
        // dialog's positive button issues the request, and it uses request code 2.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        final Gallery87118_Content activity = openFromIndex(0).get();
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        assertNull(shadowOf(activity).getLastRequestedPermission());

        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void restrictedDeviceHasNoWallpaperEntries() {
        // With setting disallowed, isWallpaperRestricted is true from N on, so neither menu may
        // offer the wallpaper entry.
        shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication())).setIsSetWallpaperAllowed(false);
        // Opened directly: the index reads the restriction once, when its class is first used.
        final Gallery87118_Content activity = Robolectric.buildActivity(Gallery87118_Content.class).setup().get();

        assertNull(optionsMenu(activity).findItem(R.id.set_as_wallpaper));
        assertNotNull(optionsMenu(activity).findItem(R.id.share));
        // The page's context menu appears as a dialog list, which must hold exactly one entry,
        // Share.
        activity.openContextMenu(page(activity, 0));
        final android.widget.ListAdapter entries = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        assertEquals(1, entries.getCount());
        assertEquals("Share", entries.getItem(0).toString());
    }
}
