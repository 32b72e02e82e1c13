/*
 * Keeps the three text views of one city row, found once when the row is inflated.
 */
package com.eltario.dfnapp.adapter;

import android.widget.TextView;

final class CityHolder {
    /**
     * 城市名称
     */
    public TextView cityName;

    /**
     * 地区名称(省)
     */
    public TextView province;

    /**
     * 区域编码
     */
    public TextView areaCode;

}
