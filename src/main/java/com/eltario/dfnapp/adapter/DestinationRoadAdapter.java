/*
 * Shows route points from a list of RankedInfo objects: the item's own getCount picks waypoint or
 * destination, getRank picks which waypoint icon, and getCode gives the displayed name. Row views
 * from destination_road_listitem are cached in a RoadViewHolder tag. getItem returns null and
 * every id is 0, so row data lives only in the list passed in.
 */
package com.eltario.dfnapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltario.dfnapp.R;
import com.eltario.dfnapp.model.RankedInfo;

import java.util.ArrayList;

/**
 * @ClassName: DestinationRoadAdapter
 * @Description: (道路点位与目的地适配器)
 */
public final class DestinationRoadAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private int            layoutRes;
    private ArrayList      items;
    private Context        context;

    public DestinationRoadAdapter(Context context, ArrayList items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.layoutRes = R.layout.destination_road_listitem;
        this.items = items;
    }

    @Override
    public int getCount() {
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
        RoadViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(layoutRes, null);

            viewHolder = new RoadViewHolder();

            viewHolder.typeFlag = (ImageView) convertView.findViewById(R.id.type_flag);
            viewHolder.roadType = (TextView) convertView.findViewById(R.id.road_type);
            viewHolder.pathName = (TextView) convertView.findViewById(R.id.pathname);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RoadViewHolder) convertView.getTag();
        }

        // RankedInfo.getCount here is a type code for the point, not the adapter's row count.
        RankedInfo monitorRouteImpl = (RankedInfo) items.get(position);
        // 为1时为途经点
        if (monitorRouteImpl.getCount() == 1) {
            // Ranks 1 to 5 map to icons a to e; e.g. rank 3 shows icon_passstation_c. Any other
            // rank sets no icon on this row.
            switch (monitorRouteImpl.getRank()) {
                case 1:
                    viewHolder.typeFlag.setImageResource(R.drawable.icon_passstation_a);
                    break;
                case 2:
                    viewHolder.typeFlag.setImageResource(R.drawable.icon_passstation_b);
                    break;
                case 3:
                    viewHolder.typeFlag.setImageResource(R.drawable.icon_passstation_c);
                    break;
                case 4:
                    viewHolder.typeFlag.setImageResource(R.drawable.icon_passstation_d);
                    break;
                case 5:
                    viewHolder.typeFlag.setImageResource(R.drawable.icon_passstation_e);
                    break;
            }
            viewHolder.roadType.setText(R.string.passstation_lable);
        } else if (monitorRouteImpl.getCount() == 2) {
            // 为2时为目的地
            viewHolder.typeFlag.setImageResource(R.drawable.icon_destination);
            viewHolder.roadType.setText(R.string.destination_lable);

        }
        // The name is set for every row, including type codes other than 1 and 2, which set
        // neither icon nor label.
        viewHolder.pathName.setText(monitorRouteImpl.getCode());

        return convertView;
    }

}
