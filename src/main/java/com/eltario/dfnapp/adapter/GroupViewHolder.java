package com.eltario.dfnapp.adapter;

import android.widget.TextView;

/**
 * @ClassName: GroupViewHolder
 * @Description: (目的组代理类)
 */
final class GroupViewHolder {
    /**
     * Path name view of one group row, kept in the row tag.
     */
    public TextView pathName;
}
