/*
 * Shows a grid of photo thumbnails, named in a string-array resource of asset files, and lets the
 * user open, share or set each photo as wallpaper. onCreate sizes square cells from the screen,
 * attaches PhotoAdapter to the RecyclerView, and registers a receiver that shows a toast once a
 * wallpaper change this activity requested is broadcast. Taps reach onPhotoClick through
 * PhotoClickListener, which opens the detail activity. Long-press menus carry the adapter position
 * as the item id and the action as the group id. Wallpaper requests first obtain the storage
 * permission, with pendingPhotoIndex keeping the photo across the permission callback, then either
 * stream the asset into WallpaperManager or export it, register it with MediaStore and offer a
 * set-as chooser; sharing hands out a FileAssetProvider content URI.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery87118 extends MivorioActivity
        implements PhotoClickListener {
    // feature availability options
    private static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
    /**
     * Read both by the activity and by the static view holder, which builds menu entries only for
     * enabled actions.
     */
    private static boolean shareEnabled = true;

    // variables for determining whether this activity was started from an
    // appropriate parent activity
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    /**
     * -1 means nothing is selected yet; onCreate replaces it with the default index.
     */
    int selectedIndex = -1;

    private int restoreIndex = -1;

    // variable to check if a wallpaper has been set by this activity, used to give
    // user feedback when the wallpaper was set successfully
    private boolean wallpaperPending = false;

    // receiver notified when the device wallpaper has been changed
    private final WallpaperSetReceiver wallpaperReceiver = new WallpaperSetReceiver();

    // receives the WALLPAPER_CHANGED action and shows a confirmation if this
    // activity set the wallpaper
    final class WallpaperSetReceiver extends BroadcastReceiver {
        /**
         * Only the enclosing activity's field creates an instance, so each receiver is tied to one
         * activity's wallpaperPending flag.
         */
        private WallpaperSetReceiver() {
            super();
        }

        @Override
        public final void onReceive(final Context context, final Intent intent) {
            // The flag keeps wallpaper changes made elsewhere from producing a toast. It is
            // cleared after the first toast, so each request gives at most one confirmation.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    // layout members
    private int thumbnailSize = 0;
    /**
     * Computed in onCreate together with thumbnailSize, so that this many square cells fill the
     * screen width.
     */
    private int columnCount = 0;
    private int layoutType = 1;  //0 = LinearLayout, 1 = GridLayout

    // Member variables
    protected RecyclerView recycler;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Stays null if the layout has no recycler view, because onCreate only builds it inside that
     * check.
     */
    PhotoAdapter adapter;

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery87118_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // register a broadcast receiver that receives the WALLPAPER_CHANGED intent
        // notifying when the wallpaper has been changed
        final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy. Unregistering a receiver that was never
        // registered throws IllegalArgumentException, so the two calls must stay paired.
        registerReceiver(wallpaperReceiver, filter);

        // The field starts at -1, so on a fresh instance this branch always runs.
        if (selectedIndex == -1) {
            selectedIndex = IndexDefaults.getDefaultIndex(this);
        }

        setToolbarTitle(R.string.Gallery87118_activity_title);

        recycler = findViewById(R.id.recycler);
        if (recycler != null) {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Starts from a third of the shorter screen side, rounds the column count up, then
            // spreads the width evenly over the columns so the cells fill the row exactly.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;
            // Example: portrait 1080x1920 gives min(360, 640) = 360, 1080/360 = 3 columns and
            // 360-pixel cells. Landscape 1920x1080 gives 360, 1920/360 = 5 < 5.33, so 6 columns
            // and 1920/6 = 320-pixel cells.
            if (columnCount < ((double) display.getWidth() / thumbnailSize)) columnCount++;
            thumbnailSize = display.getWidth() / columnCount;

            // The item count comes from a fixed resource array, so content changes never resize
            // the RecyclerView itself.
            recycler.setHasFixedSize(true);

            // Define the layout to be used for the RecyclerView
            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    // Uses the column count computed above, so each cell is thumbnailSize wide.
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recycler.setLayoutManager(layoutManager);

            // Create a new adapter and set it
            adapter = new PhotoAdapter(Gallery87118.this, thumbnailSize, Gallery87118.this);
            // Spacing is added only in grid mode, matching the grid layout manager chosen above.
            if (layoutType == 1) {
                //Add some spacing if we are using the grid layout.
                recycler.addItemDecoration(new SpacingDecoration(this, 4.0f));
            }
            recycler.setAdapter(adapter);
        }

        // Initialize banner advertising
        BannerAdLoader.loadBanner(Gallery87118.this, findViewById(R.id.contentAdLayout), AdConfig.Position.BOTTOM_ANCHOR);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Mirrors the registration in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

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

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // Repeats the banner load from onCreate when the base class calls this delayed-load hook.
        BannerAdLoader.loadBanner(Gallery87118.this, findViewById(R.id.contentAdLayout), AdConfig.Position.BOTTOM_ANCHOR);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // The item id holds the adapter position that PhotoViewHolder.onCreateContextMenu passed
        // to menu.add.
        final int photoIndex = item.getItemId();
        // The adapter has no position while the menu was built during a layout change.
        if (photoIndex != RecyclerView.NO_POSITION) {
            // Group 1 means wallpaper and group 3 means share, matching the groups that menu.add
            // uses. Group 2 is consumed without any action, and any other group goes to the base
            // class.
            switch (item.getGroupId()) {
                // wallpaper
                case 1:
                    if (wallpaperEnabled) {
                        // The request code and photo are saved before any prompt, so
                        // onRequestPermissionsResult can resume the same photo after the user
                        // answers.
                        permissionRequestCode = 2;
                        pendingPhotoIndex = photoIndex;
                        if (ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // When a rationale is due, the dialog asks for the permission only on
                            // OK. Cancel leaves the wallpaper unset.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            ActivityCompat.requestPermissions(Gallery87118.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    permissionRequestCode);
                                        }
                                    }
                                };
                                new AlertDialog.Builder(this).setMessage(message)
                                        .setPositiveButton(android.R.string.ok, listener)
                                        .setNegativeButton(android.R.string.cancel, listener).create().show();
                                break;
                            }
                            // Covers the first request and the case where the rationale is no
                            // longer shown, for example after "don't ask again"; it uses the same
                            // code 2.
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                            break;
                        }
                        // The permission is already held, so the wallpaper is set immediately.
                        setWallpaper(pendingPhotoIndex);
                    }
                    break;

                case 2:
                    break;

                // share
                case 3:
                    if (shareEnabled) {
                        // Sharing writes no file, because the URI is served from assets by
                        // FileAssetProvider, so it needs no storage permission.
                        setShareImage(photoIndex);
                    }
                    break;

                default:
                    return super.onContextItemSelected(item);
            }
        } else {
            return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 2 belongs to the wallpaper flow; other codes go to the base class.
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // grantResults can be empty when the request is interrupted. A denial does nothing and
        // shows no message.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setWallpaper(pendingPhotoIndex);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    // Permission request code that is needed to request permission at runtime
    int permissionRequestCode;

    // photo index waiting for the storage permission
    private int pendingPhotoIndex;

    /**
     * Maps a position to an asset path through the full-size file array, e.g. entry "p1.jpg" gives
     * "Gallery87118/gallery_0/p1.jpg". The adapter's positions come from a separate thumbnail
     * array, so the two arrays must line up, and an index beyond this array throws. Callers
     * compare the result with "" before using it.
     */
    private String getPhotoAssetPath(int photoIndex) {
        final Resources res = getResources();
        String[] photoFileNames = res.getStringArray(R.array.Gallery87118_photo_files);

        String fileName = photoFileNames[photoIndex];
        if (fileName != "") {
            return "Gallery87118/gallery_0/" + fileName;
        }
        return "";
    }

    /**
     * Streams the asset straight into WallpaperManager only before Gingerbread, and only when
     * WallpaperSupport does not ask for the intent. Every other case goes through
     * setWallpaperViaIntent.
     */
    private void setWallpaper(int photoIndex) {
        if (wallpaperEnabled) {
            // older devices set the wallpaper directly from the asset
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.useSetAsIntent()) {
                String assetPath = getPhotoAssetPath(photoIndex);
                if (assetPath != "") {
                    try {
                        // Set before setStream so that the WALLPAPER_CHANGED broadcast it triggers
                        // finds the flag. It is reset on failure so later changes show no toast.
                        wallpaperPending = true;
                        InputStream is = getResources().getAssets().open(assetPath);
                        WallpaperManager.getInstance(this).setStream(is);
                        is.close();
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                // Returns so that the intent path does not also run after a direct set.
                return;
            }
            setWallpaperViaIntent(photoIndex);
        }
    }

    private void setWallpaperViaIntent(int photoIndex) {
        if (wallpaperEnabled) {
            String assetPath = getPhotoAssetPath(photoIndex);
            if (assetPath != "") {
                Uri uri = exportPhotoFile(photoIndex, wallpaperEnabled);
                if (uri == null) {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }
                uri = getMediaStoreUri(this, new File(uri.getPath()));
                if (uri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(uri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // Lets the app picked in the chooser read and write the MediaStore entry.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // Required if the chooser is ever started from a non-activity context; here it
                    // also starts the chooser in a new task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException e) {
                        // No app can handle the chooser. A fallback screen is shown if
                        // WallpaperSupport provides one; otherwise the asset is streamed directly,
                        // as in the pre-Gingerbread path.
                        if (WallpaperSupport.hasFallback()) {
                            WallpaperSupport.showFallback(this);
                        } else {
                            try {
                                if (assetPath != "") {
                                    try {
                                        // Same pending-flag handling as in setWallpaper, so the
                                        // receiver shows its toast only for this change.
                                        wallpaperPending = true;
                                        InputStream is = getResources().getAssets().open(assetPath);
                                        WallpaperManager.getInstance(this).setStream(is);
                                        is.close();
                                        getActivityTitleForAnalytics();
                                    } catch (IOException e1) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException npe) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks up an image row whose DATA column equals the absolute path. A match with _ID 42 gives
     * the external images URI followed by "/42". Without a match, a new row is inserted if the
     * file exists, and null is returned otherwise. The cursor is closed on both branches.
     */
    private static Uri getMediaStoreUri(Context context, File file) {
        String filePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            return Uri.withAppendedPath(baseUri, String.valueOf(id));
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    private Uri exportPhotoFile(int photoIndex, boolean isWallpaper) {
        String assetPath = getPhotoAssetPath(photoIndex);
        File exportFile = null;
        Uri exportUri = null;
        if (assetPath != "") {
            Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null) {
                String assetFileName = assetUri.getLastPathSegment();
                // The extension keeps its dot, so "p1.jpg" gives ".jpg".
                String assetFileExt = assetFileName.substring(assetFileName.lastIndexOf("."));
                String exportFileName;
                String exportFileExt;
                if (isWallpaper) {
                    if (assetFileName == null || "".equals(assetFileName)) {
                        exportFileName = "wallpaper";
                        exportFileExt = ".jpg";
                    } else {
                        exportFileExt = assetFileName.substring(assetFileName.lastIndexOf("."));
                        exportFileName = "wallpaper";
                    }
                } else {
                    if (assetFileName == null || "".equals(assetFileName)) {
                        exportFileName = "image";
                        exportFileExt = ".jpg";
                    } else {
                        exportFileName = assetFileName;
                        exportFileExt = assetFileExt;
                    }
                }

                File path;
                // From Froyo onward the public Pictures directory comes from the API; older builds
                // assemble the same location by hand. Both branches end in the same subfolder
                // name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    path = new File(
                            Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_PICTURES
                            ),
                            File.separator + "Madina Wallpapers"
                    );
                } else {
                    path = new File(
                            Environment.getExternalStorageDirectory() + File.separator
                                    + "Pictures" + File.separator
                                    + "Madina Wallpapers"
                    );
                }

                if (!path.exists()) {
                    // mkdirs also creates any missing parent directories.
                    path.mkdirs();
                }

                String exportFilePath = path.getAbsolutePath();
                if (exportFilePath != null) {
                    // Picks the first file name in the folder that is not taken, so earlier
                    // exports are never overwritten.
                    exportFilePath = uniqueFilePath(exportFilePath, exportFileName, exportFileExt);
                }

                if (exportFilePath != null) {
                    exportUri = Uri.parse(exportFilePath);
                    if (exportUri != null) {
                        exportFile = new File(exportUri.getPath());
                    }
                }

                if (exportFile != null) {
                    try {
                        AssetFileDescriptor afd = getResources().getAssets().openFd(assetPath);
                        copyAssetToFile(afd, exportFile);
                        // Asks the media scanner to index the new file, so gallery apps and the
                        // MediaStore lookup can find it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, exportUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A null URI tells setWallpaperViaIntent that the export failed, and it
                        // then shows the failure toast.
                        exportUri = null;
                    }
                }
            }
        }

        return exportUri;
    }

    private static String uniqueFilePath(String exportDir, String targetFileName, String targetFileExt) {
        int fileNr = 0;
        File file = new File(exportDir, targetFileName + targetFileExt);
        while (file.exists()) {
            file = new File(exportDir, targetFileName + ++fileNr + targetFileExt);
        }

        return "file://" + exportDir + File.separator + file.getName();
    }

    /**
     * Copies the asset's byte range in 8 KB chunks through buffered streams and closes both
     * streams in finally. Errors are logged and rethrown, so exportPhotoFile can clear its URI.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File outFile) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            byte[] buffer = new byte[8 * 1024];
            int bytesRead;
            inputStream = new BufferedInputStream(afd.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(outFile));

            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw ioe;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
                throw ioe;
            }
        }
    }

    /**
     * The asset path follows "/" in a content URI for FileAssetProvider, whose code strips the
     * leading slash and opens this same asset. For example "/Gallery87118/gallery_0/p1.jpg"
     * becomes "Gallery87118/gallery_0/p1.jpg". An empty asset path starts nothing.
     */
    private void setShareImage(final int photoIndex) {
        Intent shareIntent = null;

        if (shareEnabled) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            String shareImagePath = getPhotoAssetPath(photoIndex);
            if (shareImagePath != "") {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev542547.app595925.provider.FileAssetProvider/" + shareImagePath));
                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            } else {
                shareIntent = null;
            }
        }

        if (shareIntent != null) {
            startActivity(shareIntent);
        }
    }

    // Implementation of classes used with the Recycler adapter.
    public final static class PhotoAdapter extends RecyclerView.Adapter {

        private final LayoutInflater inflater;
        /**
         * Shared loader returned by PhotoSettings.getInstance; it returns a bitmap immediately
         * when it has one.
         */
        private PhotoSettings imageLoader = null;
        int filesArrayId;
        Resources resources;
        /**
         * Thumbnail file names; an item's position in this array is also the index used for the
         * full-size array and the detail screen.
         */
        String[] files;
        private PhotoClickListener listener;
        private int thumbnailSize;

        /**
         * Each cell forwards taps to the PhotoClickListener and builds the long-press menu whose
         * item ids carry its position.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoClickListener listener;

            public PhotoViewHolder(View itemView, int thumbnailSize, PhotoClickListener listener) {
                super(itemView);
                this.listener = listener;
                itemView.setOnClickListener(this);
                // set up context menu (only if one of wallpaper or share are enabled)
                if (wallpaperEnabled || shareEnabled) {
                    // The menu listener is attached only when at least one action is enabled, so a
                    // menu with only a header never appears.
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Makes the thumbnail a square of the column width that the activity computed.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View view) {
                if (listener != null) {
                    // getAdapterPosition can be NO_POSITION during a layout change; it is passed
                    // to the listener unchanged.
                    int position = getAdapterPosition();
                    listener.onPhotoClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes the item id, and the group ids 1 and 3 are what
                // onContextItemSelected switches on.
                final int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }

        public PhotoAdapter(Context context, int thumbnailSize, PhotoClickListener listener) {
            // Thumbnails come from a different array than the full-size files used by
            // getPhotoAssetPath.
            filesArrayId = R.array.Gallery87118_photo_index_files;

            inflater = LayoutInflater.from(context);

            imageLoader = PhotoSettings.getInstance(context);

            resources = context.getResources();
            files = resources.getStringArray(filesArrayId);

            this.thumbnailSize = thumbnailSize;
            this.listener = listener;
        }

        @Override
        public final int getItemCount() {
            return files.length;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(itemView, thumbnailSize, listener);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
            if (photoViewHolder != null && photoViewHolder.thumbnail != null) {
                // The path is set as the view's tag before the lookup and cleared only when a
                // bitmap comes back at once, so the tag stays on views whose image was not
                // returned immediately.
                String path = "Gallery87118/gallery_0/" + files[position];
                ImageLoadTask task = new ImageLoadTask(photoViewHolder.thumbnail, path);
                photoViewHolder.thumbnail.setTag(path);

                BitmapDrawable image = imageLoader.getBitmap(path, task);
                if (image != null) {
                    photoViewHolder.thumbnail.setImageDrawable(image);
                    photoViewHolder.thumbnail.setTag(null);
                }
            }
        }
    }

    @Override
    public final void onPhotoClick(int position) {
        try {
            // the detail activity is looked up by name
            Class clazz = Class.forName("com.mivorio.dev542547.app595925.Gallery87118_Content");

            // The detail class is loaded by name at run time. If it is missing,
            // ClassNotFoundException is swallowed and the tap does nothing.
            Intent intent = new Intent(this, clazz);
            // CLEAR_TOP reuses a detail activity already in the back stack instead of stacking
            // another one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Passes the tapped position under "index_position"; it follows the thumbnail array's
            // order.
            intent.putExtra("index_position", position);
            NavigationHelper.launch(this, intent);
        } catch (ClassNotFoundException e) {
        }
    }
}
