/*
 * Finds the launcher by asking the package manager for the MAIN/LAUNCHER activity in the app's own
 * package, loads that class by name and builds it with the same intent. It then waits on
 * Screens.idleUntil for every adapter item to show an image, and draws the decor view into a
 * bitmap; NATIVE graphics mode makes that drawing produce real pixels.
 */
package com.mivorio.dev542547.app595925;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app as its users do, with Robolectric as the host: the launcher activity from the
 * manifest, through its lifecycle until the thumbnails have loaded. Prints the screen's title and
 * the number of thumbnails shown, and writes a picture of the window to target/start.png.
 * Run: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        final Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first match and throws if the manifest declares no launcher.
        final ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        // asSubclass throws ClassCastException if the class is not an Activity.
        final Class<? extends Activity> launcherClass = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        final Activity activity = Robolectric.buildActivity(launcherClass, launcher).setup().get();

        final RecyclerView recycler = activity.findViewById(R.id.recycler);
        // The count comes from the adapter, so the wait covers every item, and each one is laid
        // out as a child only when the screen fits them all.
        final int entries = recycler.getAdapter().getItemCount();
        Screens.idleUntil(() -> Screens.shownThumbnails(recycler) == entries);
        System.out.println("Title: " + activity.getTitle());
        System.out.println("Thumbnails shown: " + Screens.shownThumbnails(recycler));

        final View window = activity.getWindow().getDecorView();
        // The bitmap has the size the decor view was laid out to during setup.
        final Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // A relative path, so it resolves against the working directory, and the target folder
        // must already exist.
        final File file = new File("target", "start.png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
    }
}
