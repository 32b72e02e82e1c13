/*
 * Caches the views of one dealer row, found once per inflated row and reused through the view tag.
 */
package com.eltario.dfnapp.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class DealerHolder {
    /**
     * 代理商名称 
     */
    public TextView nameView;
    /**
     * 代理商地址 
     */
    public TextView addressView;
    /**
     * 代理商联系电话
     */
    public TextView phoneView;

    /**
     * 快修闪修代理
     */
    public ImageView adjustmentsView;
}
