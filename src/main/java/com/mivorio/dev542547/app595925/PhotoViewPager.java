/*
 * A ViewPager that carries one extra package-visible field, currentTarget. Its two constructors
 * let it be created both from code and from a layout.
 */
package com.mivorio.dev542547.app595925;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/** The detail screen's pager. */
public class PhotoViewPager extends ViewPager {
    /** The view a gesture is aimed at; cleared when another page is selected. */
    View currentTarget;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
