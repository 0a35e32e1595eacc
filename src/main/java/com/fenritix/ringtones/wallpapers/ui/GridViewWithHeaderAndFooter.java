package com.fenritix.ringtones.wallpapers.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The wallpaper grid of the layouts; the screens keep their headers and footers beside it.
 */
public class GridViewWithHeaderAndFooter extends GridView {

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
