/*
 * Exercises the Gallery87118 index screen on a 1080x1920 px xxhdpi screen: the toolbar title, the
 * thumbnail grid and its image loading, a tap that opens the detail screen, and the Share and Set
 * as wallpaper context menu actions. Each test gets its own activity, and recycler is read from it
 * once. The wallpaper tests follow the storage permission path: the rationale dialog, the result
 * for request code 2, the export into the public Pictures folder, and then the chooser, the
 * platform picker or a direct set. Screens supplies the menu, dialog and looper steps.
 */
package com.mivorio.dev542547.app595925;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class IndexScreenTest {
    /**
     * Asset behind the first grid entry; setWallpaperOfFirstPhoto acts on child 0, and the
     * exported file must match these bytes exactly.
     */
    private static final String PHOTO_1 = "Gallery87118/gallery_0/photo_1.jpg";

    /**
     * JUnit makes a new instance for every test method, so every test starts from an activity that
     * has just been created, started and resumed by setup().
     */
    private final Gallery87118 activity = Robolectric.buildActivity(Gallery87118.class).setup().get();
    private final RecyclerView recycler = activity.findViewById(R.id.recycler);

    /**
     * Takes a child index, not an adapter position; the two agree here because the first test
     * shows that every entry is laid out as a child.
     */
    private ImageView thumbnail(int position) {
        return recycler.getChildAt(position).findViewById(R.id.thumbnail);
    }

    private void setWallpaperOfFirstPhoto() {
        // The title must equal the menu entry's text exactly, or Screens fails the test.
        Screens.chooseFromContextMenu(activity, recycler.getChildAt(0), "Set as wallpaper");
    }

    /**
     * The folder the app exports wallpapers into; the tests read the file back or check whether it
     * exists.
     */
    private static File exported(String name) {
        return new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Madina Wallpapers"), name);
    }

    /**
     * Grants on the application shadow, so the permission check passes and setting a wallpaper
     * goes straight to the export with no request or rationale.
     */
    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void showsTitleAndSpacedGridOfLoadedThumbnails() {
        assertEquals("Gallery", activity.getSupportActionBar().getTitle().toString());
        // The expected count comes from the resource array that lists the index files.
        final int entries = activity.getResources().getStringArray(R.array.Gallery87118_photo_index_files).length;
        // At this screen size every entry fits, so the number of children equals the number of
        // entries.
        assertEquals(entries, recycler.getChildCount());
        // 1080x1920 px: thumbnails of 360, so 3 columns, spaced by 4dp (12 px).
        assertEquals(3, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
        assertEquals(360, thumbnail(0).getLayoutParams().width);
        assertEquals(12, recycler.getChildAt(1).getLeft() - recycler.getChildAt(0).getRight());

        // Thumbnails decode on background threads, so the test waits until each child has a
        // drawable.
        Screens.idleUntil(() -> Screens.shownThumbnails(recycler) == entries);
        // The decoded bitmap is 96 px wide, while its view is 360 px wide.
        assertEquals(96, ((BitmapDrawable) thumbnail(2).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void tapOpensDetailScreenAtThatPhoto() {
        recycler.getChildAt(1).performClick();

        // getNextStartedActivity pops the intent, so a later call will not see it again.
        final Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery87118_Content.class.getName(), intent.getComponent().getClassName());
        final Gallery87118_Content detail = Robolectric.buildActivity(Gallery87118_Content.class, intent).setup().get();
        // The pager opens at item 1, the index of the tapped child, so the position travels in the
        // intent.
        assertEquals(1, detail.pager.getCurrentItem());
    }

    @Test
    public void sharesThePhotoThroughTheAssetProvider() throws Exception {
        // Child 1 is the second entry, photo_2.
        Screens.chooseFromContextMenu(activity, recycler.getChildAt(1), "Share");

        final Intent send = Screens.chosen(activity);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        final Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.mivorio.dev542547.app595925.provider.FileAssetProvider/Gallery87118/gallery_0/photo_2.jpg", stream.toString());
        // Reading the URI through the content resolver returns the asset's bytes, so the provider
        // serves the files from assets.
        assertArrayEquals(Screens.asset("Gallery87118/gallery_0/photo_2.jpg"), Screens.content(stream));
    }

    @Test
    public void setsWallpaperThroughAttachDataChooserWithExportedPhoto() throws Exception {
        grantStorage();
        setWallpaperOfFirstPhoto();

        final Intent attach = Screens.chosen(activity);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The data is an entry under MediaStore's external images URI, not a file URI.
        assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
        assertArrayEquals(Screens.asset(PHOTO_1), Screens.read(new FileInputStream(exported("wallpaper.jpg"))));

        // A second export takes a new name.
        setWallpaperOfFirstPhoto();
        // wallpaper.jpg exists from the first export, so the second export is written as
        // wallpaper1.jpg.
        assertTrue(exported("wallpaper1.jpg").exists());
    }

    @Test
    public void rationaleRequestsPermissionOnlyOnOk() {
        // The permission is not granted here, so setting a wallpaper shows the rationale dialog
        // first.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);

        setWallpaperOfFirstPhoto();
        Screens.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        // Cancelling the rationale makes no permission request at all.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        setWallpaperOfFirstPhoto();
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        final ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // 2 is the request code that onRequestPermissionsResult answers in the next test.
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
    }

    @Test
    public void permissionResultSetsWallpaperOnlyWhenGranted() {
        // No permission and no rationale, so the activity requests the permission at once.
        setWallpaperOfFirstPhoto();
        final String[] permissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Drops any start that is already queued, so the check after the denial sees only what the
        // result itself starts.
        shadowOf(activity).getNextStartedActivity();

        activity.onRequestPermissionsResult(2, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        // A denial starts nothing and exports no file.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(exported("wallpaper.jpg").exists());

        // The grant is set on the shadow as well as reported in the result, so the real permission
        // state matches what the result says.
        grantStorage();
        activity.onRequestPermissionsResult(2, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_ATTACH_DATA, Screens.chosen(activity).getAction());
    }

    @Test
    public void withoutChooserAppOpensPlatformPickerOrSetsDirectly() {
        grantStorage();
        // With checkActivities on, starting an intent that no activity resolves throws, so the
        // chooser cannot open and the app must fall back.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        setWallpaperOfFirstPhoto();
        final WallpaperManager wallpaperManager = WallpaperManager.getInstance(activity);
        // With no activity to resolve the chooser or the picker, the bitmap is set on the system
        // wallpaper directly.
        assertNotNull(shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM));
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        // Two broadcasts but only one toast is expected, so the activity reacts to a single
        // wallpaper change per set.
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        // One idle delivers the queued broadcasts and the toast.
        Screens.idleUntil(() -> true);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());

        final ComponentName picker = new ComponentName("com.android.wallpaperpicker", "Picker");
        final IntentFilter filter = new IntentFilter(Intent.ACTION_SET_WALLPAPER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(picker);
        // Registering a resolvable ACTION_SET_WALLPAPER activity makes the app open that picker
        // instead of setting the wallpaper itself.
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(picker, filter);
        setWallpaperOfFirstPhoto();
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
