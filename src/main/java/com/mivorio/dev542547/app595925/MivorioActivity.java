/*
 * Common base of the app's screens. onCreate applies the detail theme overrides, lets the subclass
 * set its layout through setContentView(), and then either shows the Up arrow when
 * isParentReachable() is true or hides the bar when the toolbar is disabled. Subclasses answer
 * those questions through the abstract hooks. ParentChecker gives a ready answer for
 * isParentReachable() based on the extra that NavigationHelper writes.
 */
package com.mivorio.dev542547.app595925;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import java.util.Arrays;

/**
 * Base of the app's screens: sets the content and the action bar, shows Up when the screen was
 * started from one of its parents, and gives detail screens their theme overrides.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    /** Tells whether the activity that started a screen is one of the screen's parents. */
    public static class ParentChecker {
        /**
         * True when the class NavigationHelper recorded in the intent is named by
         * getParentClassNamesArray(). The style names the navigation style; this app has only
         * "material".
         */
        public boolean isReachable(MivorioActivity activity, String style) {
            final String parentClassName = activity.getIntent().getStringExtra(NavigationHelper.EXTRA_PARENT_CLASS);
            // False whenever the intent was built without NavigationHelper, because the extra is
            // then null. The style argument does not affect the result.
            return parentClassName != null && Arrays.asList(activity.getParentClassNamesArray()).contains(parentClassName);
        }
    }

    protected abstract boolean isParentReachable();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean isDetailActivity();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    /** Sets the screen's layout. */
    protected abstract void setContentView();

    /**
     * Only read when isDetailActivity() is true; a detail screen can override it to pick other
     * overrides.
     */
    protected int getDetailOverridesResId() {
        // The app has no background image.
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate and before setContentView, so the views inflated
        // afterwards pick up the overridden attributes.
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        setContentView();

        // Null when the theme gives no action bar and no toolbar was set; in that case both
        // branches are skipped.
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (isToolbarEnabled()) {
                actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
            } else {
                actionBar.hide();
            }
        }
    }

    protected void setToolbarTitle(int titleResId) {
        setTitle(titleResId);
    }

    /** Called when an interstitial is done, so the screen can load its banner again. */
    public void onDelayedAdLoad() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up returns to the parent that started this screen.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
