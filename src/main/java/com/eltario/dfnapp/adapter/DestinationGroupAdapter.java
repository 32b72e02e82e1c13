/*
 * Shows a list of GroupItem objects, one pathName TextView per row from
 * destination_group_listitem, cached in a GroupViewHolder tag. The GroupItem itself is set as that
 * TextView's tag so a click handler can get the group back from the view, since getItem returns
 * null and every id is 0.
 */
package com.eltario.dfnapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltario.dfnapp.R;
import com.eltario.dfnapp.model.GroupItem;

import java.util.ArrayList;

/**
 * @ClassName: DestinationGroupAdapter
 * @Description: (目的地组及条目适配器)
 */
public final class DestinationGroupAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private int            layoutRes;
    private ArrayList      items;
    private Context        context;

    public DestinationGroupAdapter(Context context, ArrayList items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.layoutRes = R.layout.destination_group_listitem;
        this.items = items;
    }

    @Override
    public int getCount() {
        // The list must be non-null; it is read here without a check.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupViewHolder groupViewHolder = null;

        if (convertView == null) {
            convertView = inflater.inflate(layoutRes, null);

            groupViewHolder = new GroupViewHolder();
            groupViewHolder.pathName = (TextView) convertView.findViewById(R.id.pathname);

            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }

        // Every element must be a GroupItem or the cast throws ClassCastException.
        GroupItem groupHolder = (GroupItem) items.get(position);
        groupViewHolder.pathName.setText(groupHolder.getPathName());
        groupViewHolder.pathName.setTag(groupHolder);
        return convertView;
    }
}
