/*
 * Caches the icon, type label and name views that DestinationRoadAdapter fills in each route-point
 * row.
 */
package com.eltario.dfnapp.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * @ClassName: RoadViewHolder
 * @Description: (道路点位代理类)
 */
final class RoadViewHolder {
    public ImageView typeFlag;
    public TextView  roadType;
    public TextView  pathName;
}
