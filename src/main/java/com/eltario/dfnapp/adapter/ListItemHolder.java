/*
 * Caches a list row's title, time and status texts and its arrow image for reuse.
 */
package com.eltario.dfnapp.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * @ClassName: ListItemHolder
 */
final class ListItemHolder {
    public TextView  titleText;
    public TextView  timeText;
    public TextView  statusText;
    public ImageView arrowImage;
}
