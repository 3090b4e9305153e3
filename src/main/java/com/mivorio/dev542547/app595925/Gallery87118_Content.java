/*
 * Shows the bundled photos in a swipeable pager and lets the user toggle captions, share the
 * current photo or set it as wallpaper, from the options menu or the context menu. The photo asset
 * names, titles and captions come from three parallel string arrays, and the pager adapter builds
 * one viewer fragment per entry. The adapter keeps weak references to live fragments so caption
 * changes reach them without creating new pages. Sharing copies the asset into private storage and
 * sends a provider Uri. Setting a wallpaper first asks for storage write permission, then either
 * streams the asset to WallpaperManager or exports it to the public pictures folder and opens an
 * attach-data chooser.
 */
package com.mivorio.dev542547.app595925;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery87118_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * One checker instance is shared by every instance of this activity.
     */
    private static ParentChecker parentChecker = new ParentChecker();

    int selectedIndex = -1;
    /**
     * When true, onCreate moves the pager to the page given by the "index_position" extra.
     */
    private boolean restoreIndexFromIntent = true;
    /**
     * Computed once when the instance is built; it gates the wallpaper menu item, the wallpaper
     * context item and both wallpaper paths.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;

    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

    /**
     * Set true just before a direct WallpaperManager.setStream and cleared on IOException or by
     * the receiver after its toast. Only a wallpaper set by this activity therefore produces the
     * success toast.
     */
    private boolean wallpaperPending = false;
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    /**
     * Field initializers run in declaration order, so captionsEnabled already holds its value when
     * this copies it.
     */
    private boolean captionsVisible = captionsEnabled;
    /**
     * Assigned in onCreate before the adapter exists, and handed to every fragment that getItem
     * creates.
     */
    private PhotoSettings displayHelper = null;

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    // Use the pinned variants of the detail overrides in place of the unpinned ones.
    @Override
    protected int getDetailOverridesResId() {
        // Maps each unpinned style to its pinned counterpart. For example, UnpinnedNoImage becomes
        // PinnedNoImage, and any other id passes through unchanged.
        final int resId = super.getDetailOverridesResId();
        if (R.style.DetailOverrides_UnpinnedWithBackgroundImage == resId)
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        else if (R.style.DetailOverrides_UnpinnedNoImage == resId)
            return R.style.DetailOverrides_PinnedNoImage;
        return resId;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery87118_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery87118_activity_title);

        // A recreated activity takes the saved caption flag, defaulting to visible if the key is
        // absent. A fresh start hides captions only when captions are disabled.
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        else {
            if (!captionsEnabled)
                captionsVisible = false;
        }

        // Must run before the adapter is created, because getItem passes this helper to each new
        // fragment.
        displayHelper = PhotoSettings.getInstance(this);

        final IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);
        // The 16dp gap between pages is converted to pixels for the current screen; at density 2.0
        // it becomes 32px.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
        if (restoreIndexFromIntent) {
            final Bundle extras = getIntent().getExtras();
            // A missing bundle or missing extra yields -1, which leaves the pager on its default
            // first page. The jump is instant, with no scroll animation.
            int selectedIndex = (extras != null) ? extras.getInt("index_position", -1) : -1;
            if (selectedIndex != -1) {
                pager.setCurrentItem(selectedIndex, false);
            }
        }

        // The same banner load is repeated in onDelayedAdLoad.
        BannerAdLoader.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.Position.BOTTOM_ANCHOR);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate, so the receiver lives exactly as long
        // as the activity.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        BannerAdLoader.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.Position.BOTTOM_ANCHOR);
    }

    /**
     * Copies the asset into the app's private files directory under a millisecond timestamp name
     * that keeps the extension (e.g. "12345.jpg"), then shares it as a content Uri. Each call
     * writes a new copy. Returns null when sharing is off, the index has no path, or the copy or
     * Uri lookup throws; a throw also shows a failure toast.
     */
    private Intent createShareIntent(int index) {
        if (shareEnabled) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");

            String sourceUriPath = getPhotoAssetPath(index);
            if (sourceUriPath != "") {
                Uri fileUri = null;

                // The extension keeps its dot and is taken from the last "."; for example,
                // "a.b.png" gives ".png".
                String fileExtension = sourceUriPath.substring(sourceUriPath.lastIndexOf("."));
                String filename = System.currentTimeMillis() + fileExtension;
                File outputFile = new File(getFilesDir(), filename);
                try {
                    InputStream assetStream = getAssets().open(sourceUriPath);
                    byte buffer[] = new byte[1024];
                    int length = 0;
                    FileOutputStream fos = new FileOutputStream(outputFile);
                    // Copies in 1 KB chunks until read returns 0 or -1.
                    while ((length = assetStream.read(buffer, 0, buffer.length)) > 0) { fos.write(buffer, 0, length); }
                    fos.close();
                    assetStream.close();

                    // The authority is the package name plus ".provider". The read grant added
                    // next lets the receiving app open this Uri.
                    fileUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", outputFile);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);

                    return shareIntent;
                }
                catch (Exception e) {
                    Toast.makeText(this, R.string.failed_to_share, Toast.LENGTH_LONG).show();
                }
            }
        }

        return null;
    }

    /**
     * Wraps the share intent in a chooser titled with share_using. Returns null when sharing is
     * off or the copy failed, and both callers check for null before startActivity.
     */
    private Intent createShareChooser(int index) {
        if (shareEnabled) {
            Intent intent = createShareIntent(index);
            if (intent != null) {
                return Intent.createChooser(intent, getString(R.string.share_using));
            }
        }

        return null;
    }

    /**
     * For an index inside the array with a non-empty entry, returns "Gallery87118/gallery_0/" plus
     * that entry. Anything else returns "", for example -1, or 10 in a 10-entry array. Every
     * caller treats "" as "no photo".
     */
    private String getPhotoAssetPath(final int index) {
        Resources resources = getResources();
        final String[] filePaths = resources.getStringArray(R.array.Gallery87118_photo_files);
        return (index >= 0 && index < filePaths.length && filePaths[index] != "")
            ? "Gallery87118/gallery_0/" + filePaths[index] : "";
    }


    /**
     * The bounds check lets callers pass position + 1 past the last page. instantiateItem returns
     * the fragment the adapter already holds, or creates one if it holds none.
     */
    private void setFragmentCaptionState(final int index, final boolean visible, final boolean animate) {
        if (index >= 0 && index < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, index);
            if (fragment != null) {
                fragment.setCaptionVisible(visible, animate);
            }
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a drag, both the page leaving and the page entering get the current caption state
        // without animation. On the last page, position + 1 equals getCount and is skipped.
        setFragmentCaptionState(position, captionsVisible, false);
        setFragmentCaptionState(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageSelected(int position) {
        // Cleared on every page change, before the newly selected page's captions are synced.
        pager.currentTarget = null;

        setFragmentCaptionState(position, captionsVisible, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the options menu from XML
        MenuInflater inflater = getMenuInflater();
        // Items for disabled features are removed after inflation. The share item is added in code
        // instead.
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            // Given the id R.id.share so the share case in onOptionsItemSelected handles it.
            final MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (null != shareItem) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.captions:
                // Flips the shared flag. The current page animates the change, while the other
                // live pages switch instantly.
                captionsVisible = !captionsVisible;
                int currentItem = pager.getCurrentItem();
                setFragmentCaptionState(currentItem, captionsVisible, true);
                // Update the other pages that are still alive without creating new ones.
                for (int i = 0; i < pagerAdapter.getCount(); ++i) {
                    Fragment fragment = null;
                    // Positions that were never created, or whose reference was cleared by
                    // destroyItem or collected, give null here and are skipped.
                    WeakReference<Fragment> fragmentReference = pagerAdapter.fragmentReferences.get(i);
                    if (fragmentReference != null) {
                        fragment = fragmentReference.get();
                    }
                    PhotoViewerFragment photoFragment = (PhotoViewerFragment) fragment;
                    if (i != currentItem && photoFragment != null) {
                        photoFragment.setCaptionVisible(captionsVisible, false);
                    }
                }
                return true;
            case R.id.share:
                // Null when sharing is off or the copy failed; in the copy case a toast has
                // already been shown.
                Intent shareChooser = createShareChooser(pager.getCurrentItem());
                if (shareChooser != null) {
                    startActivity(shareChooser);
                }
                return true;
            case R.id.set_as_wallpaper:
                setAsWallpaper();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Holds the request code 2 that onRequestPermissionsResult matches to continue the wallpaper
     * flow.
     */
    private int permissionRequestCode;

    private void setAsWallpaper() {
        permissionRequestCode = 2;
        // If the permission is already granted, the wallpaper is set at once. Otherwise a
        // rationale dialog or a direct request follows, and onRequestPermissionsResult finishes
        // the job.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Only the positive button starts the request; cancel leaves the
                                // wallpaper unchanged.
                                ActivityCompat.requestPermissions(Gallery87118_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                break;
                            default:
                                break;
                        }
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            setWallpaper(pager.getCurrentItem());
        }
    }

    private void showPermissionRationale(String rationale, DialogInterface.OnClickListener onClickListener) {
        // Both buttons share one listener, which tells them apart by the which argument.
        new AlertDialog.Builder(this).setMessage(rationale).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case 2:
                // An empty result array, from an interrupted request, or a denial does nothing.
                // The page used is the one current when the result arrives.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaper(pager.getCurrentItem());
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            // The two items are told apart by group id (1 for wallpaper, 3 for share), since both
            // have item id 0.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int currentItem = pager.getCurrentItem();
        // Groups 1 and 3 match the items added in onCreateContextMenu; any other group falls
        // through to the superclass.
        if (currentItem != -1) {
            switch (item.getGroupId()) {
                case 1: {
                    if (wallpaperEnabled) {
                        setAsWallpaper();
                    }
                    return true;
                }
                case 2: {
                    return true;
                }
                case 3: {
                    if (shareEnabled) {
                        Intent shareIntent = createShareChooser(currentItem);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    return true;
                }
            }
        }

        return super.onContextItemSelected(item);
    }

    private void setWallpaper(final int index) {
        if (wallpaperEnabled) {
            // The direct WallpaperManager path runs only below Gingerbread when
            // WallpaperSupport.useSetAsIntent() is false. Every other case goes through the
            // attach-data chooser.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.useSetAsIntent())
            {
                String assetPath = getPhotoAssetPath(index);
                if (assetPath != "") {
                    try {
                        // The flag is raised before setStream so the wallpaper-changed broadcast
                        // that follows shows the success toast.
                        wallpaperPending = true;
                        InputStream assetStream = getResources().getAssets().open(assetPath);
                        WallpaperManager.getInstance(Gallery87118_Content.this).setStream(assetStream);
                        assetStream.close();
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(Gallery87118_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else {
                setWallpaperViaIntent(index);
            }
        }
    }

    /**
     * Retrieves a content provider Uri for a file path.
     *
     * @param ctx A Context
     * @param file The target file
     * @return The Uri
     */
    private static Uri getMediaStoreUri(Context ctx, File file)
    {
        Uri mediaStoreUri = null;
        String filePath = file.getAbsolutePath();
        // Finds the MediaStore image row whose DATA column equals the absolute path. The first
        // match's _ID is appended to the external images Uri; for example, id 42 gives
        // .../images/media/42.
        Cursor cursor = ctx.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{ BaseColumns._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{ filePath }, null);

        if (cursor != null && cursor.moveToFirst()) {
            int idColumnIndex =
                    cursor.getColumnIndex(BaseColumns._ID);
            int id = cursor.getInt(idColumnIndex);
            mediaStoreUri =
                    Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            String.valueOf(id));
        }
        else if (file.exists()) {
            // When no row exists but the file does, a row holding only the path is inserted. The
            // result is null when neither applies.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            mediaStoreUri =
                    ctx.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        // The cursor is closed after either branch, including when it matched no row.
        if (cursor != null) {
            cursor.close();
        }

        return mediaStoreUri;
    }

    private void setWallpaperViaIntent(int index) {
        if (wallpaperEnabled) {
            String assetPath = getPhotoAssetPath(index);
            if (assetPath != "") {
                // wallpaperEnabled is true here, so the export is named "wallpaper" plus the
                // asset's extension.
                Uri sourceUri = exportPhotoFile(index, wallpaperEnabled);
                if (sourceUri == null) {
                    Toast.makeText(Gallery87118_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }
                Uri uri = getMediaStoreUri(this, new File(sourceUri.getPath()));
                if (uri != null) {
                    final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(uri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // The chooser is started with NEW_TASK, and the grants on the inner intent let
                    // the chosen app read and write the image Uri.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException ex) {
                        // When no app handles ATTACH_DATA, the fallback screen is shown if one
                        // exists; otherwise the asset is streamed straight to WallpaperManager, as
                        // in setWallpaper.
                        if (WallpaperSupport.hasFallback()) {
                            WallpaperSupport.showFallback(this);
                        }
                        else {
                            try {
                                if (assetPath != "") {
                                    try {
                                        wallpaperPending = true;
                                        InputStream assetStream = getResources().getAssets().open(assetPath);
                                        WallpaperManager.getInstance(Gallery87118_Content.this).setStream(assetStream);
                                        assetStream.close();
                                        getActivityTitleForAnalytics();
                                    } catch (IOException e) {
                                        wallpaperPending = false;
                                        Toast.makeText(Gallery87118_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException ignore) { }
                        }
                    }
                }
            }
        }
    }

    private Uri exportPhotoFile(int index, boolean useNameAsWallpaper) {
        Uri destUri = null;
        final String sourceUriPath = getPhotoAssetPath(index);
        File destFile = null;
        if (sourceUriPath != "") {
            Uri sourceUri = Uri.parse(sourceUriPath);
            if (sourceUri != null) {
                String filename;
                String fileExtension;

                String photoName = sourceUri.getLastPathSegment();
                // The extension keeps its dot; for example, "sunset.jpg" gives ".jpg".
                fileExtension = photoName.substring(photoName.lastIndexOf("."));
                // With useNameAsWallpaper, the base name is "wallpaper" and the extension is kept,
                // so "sunset.jpg" is saved as "wallpaper.jpg", or with a numbered suffix if that
                // name exists. Otherwise the last path segment itself becomes the base name.
                if (useNameAsWallpaper) {
                    if (photoName != null && !"".equals(photoName)) {
                        fileExtension = photoName.substring(photoName.lastIndexOf("."));
                        filename = "wallpaper";
                    }
                    else {
                        filename = "wallpaper";
                        fileExtension = ".jpg";
                    }
                }
                else {
                    if (photoName != null && !"".equals(photoName)) {
                        filename = photoName;
                    }
                    else {
                        filename = "image";
                        fileExtension = ".jpg";
                    }
                }

                File outputDir;
                // From Froyo onward the public Pictures directory comes from the platform. Older
                // builds compose the same Pictures path by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    outputDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Madina Wallpapers");
                }
                else {
                    outputDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Madina Wallpapers");
                }
                // Creates the subfolder and any missing parents on first export.
                if (!outputDir.exists()) {
                    outputDir.mkdirs();
                }

                String destPath = outputDir.getAbsolutePath();
                if (destPath != null) {
                    destPath = uniqueFilePath(destPath, filename, fileExtension);
                }
                if (destPath != null) {
                    destUri = Uri.parse(destPath);
                    if (destUri != null) {
                        destFile = new File(destUri.getPath());
                    }
                }
            }
        }

        if (null != destFile) {
            try {
                // AssetManager.openFd works only for assets stored uncompressed in the APK. A
                // compressed asset throws an IOException here, the file is neither copied nor
                // scanned, and null is returned.
                AssetFileDescriptor afd = getResources().getAssets().openFd(sourceUriPath);
                copyAssetToFile(afd, destFile);
                // The scan request is asynchronous. If the row is not there yet, getMediaStoreUri
                // inserts one for the existing file.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destUri));
            } catch (IOException e) {
                e.printStackTrace();
                // A failed open or copy returns null, which makes setWallpaperViaIntent show the
                // failure toast.
                destUri = null;
            }
        }

        return destUri;
    }

    // Appends 1, 2, ... to the file name until no file of that name exists.
    private static String uniqueFilePath(String path, String filename, String fileExtension) {
        String name = filename + fileExtension;
        File file = new File(path, name);
        for (int suffix = 0; file.exists(); file = new File(path, name)) {
            suffix++;
            name = filename + suffix + fileExtension;
        }

        return "file://" + path + File.separator + name;
    }

    /**
     * Copies in 8 KB buffered chunks until end of stream. Errors are logged and rethrown so
     * exportPhotoFile can return null.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File destFile) throws IOException {
        final int BUFFER_SIZE = 8192;
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destFile));

            int bytesRead;
            while ((bytesRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (null != in) { in.close(); }
                // Closing the buffered output also writes out any bytes still held in its buffer.
                if (null != out) { out.close(); }
            } catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    /**
     * ACTION_WALLPAPER_CHANGED arrives for any wallpaper change. The toast appears only when this
     * activity raised the pending flag, and clearing the flag limits it to one toast per set. The
     * chooser path raises the flag only in its direct fallback.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            // Uses the same "CaptionState" key that onCreate and onRestoreInstanceState read.
            savedInstanceState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Runs after onStart and reads the same key, defaulting to visible, so pages created
            // from here on use the restored value.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * The lifecycle overrides from here to onBackPressed only call through to the superclass.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The page count is the length of the photo_files array. The titles and captions arrays are
     * read at the same position, so each must be at least as long as photo_files.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keyed by page position. Weak references let destroyed or collected fragments drop out
         * without the map holding them.
         */
        Map<Integer, WeakReference<Fragment>> fragmentReferences = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public final int getCount() {
            Resources resources = getResources();
            final String[] filePaths = resources.getStringArray(R.array.Gallery87118_photo_files);
            return filePaths.length;
        }

        @Override
        public final Fragment getItem(final int position) {
            Resources resources = getResources();
            if (null == resources)
                return null;
            final String[] filePaths = resources.getStringArray(R.array.Gallery87118_photo_files);
            final String[] titles = resources.getStringArray(R.array.Gallery87118_photo_titles);
            final String[] captions = resources.getStringArray(R.array.Gallery87118_photo_captions);
            // Each new page starts with the activity's current caption state.
            return (null != filePaths && null != titles && null != captions)
                ? PhotoViewerFragment.newInstance("Gallery87118/gallery_0/" + filePaths[position], titles[position], captions[position], captionsVisible, displayHelper)
                : null;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The reference is cleared but its entry stays in the map, so later lookups get null
            // from it.
            WeakReference<Fragment> fragmentReference = fragmentReferences.get(position);
            if (null != fragmentReference) {
                fragmentReference.clear();
            }
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the fragment it already holds for this position, or creates
            // one through getItem. Any older reference for the position is cleared and replaced.
            Object object = super.instantiateItem(container, position);
            if (null != object) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) object;
                WeakReference<Fragment> fragmentReference = fragmentReferences.get(position);
                if (null != fragmentReference) {
                    fragmentReference.clear();
                }
                fragmentReferences.put(position, new WeakReference<Fragment>(fragment));
            }
            return object;
        }
    }
}
