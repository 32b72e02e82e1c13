/*
 * Opens the description of a tapped car-activity list row in the web view screen. It reads the row
 * map from the owning CarActivity's adapter and passes its ACTIVITYDESC text, with a title
 * resource, to Navigator.openWebView.
 */
package com.eltario.dfnapp.activity.carrental;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.WebViewActivity;
import com.eltario.dfnapp.util.Navigator;

import java.util.HashMap;

/**
 * 汽车活动列表单击监听器
 * 
 */
final class CarActivityItemClickListener implements AdapterView.OnItemClickListener {

    /**
     * Owning screen. Its adapter, context and application fields are read on every click.
     */
    final CarActivity activity;

    CarActivityItemClickListener(final CarActivity buyCarActivity) {
        this.activity = buyCarActivity;
    }

    @Override
    public final void onItemClick(final AdapterView parent, final View view, final int position,
            final long id) {

      if (this.activity.adapter != null) {
         int totalNum = this.activity.adapter.getCount();

         // List positions run one ahead of adapter rows. With 3 rows, positions 1 to 3 map to rows
         // 0 to 2, and position 0 is ignored.
         if (position > 0 && position <= totalNum) {
            
            HashMap activityMap = this.activity.adapter.getMap(position - 1);
            if (activityMap != null) {

                Intent intentActivity = new Intent(); 
                intentActivity.setClass(this.activity.context, WebViewActivity.class);
                intentActivity.putExtra("intentextra_nametag", R.string.car_activity_item_title);
                intentActivity.putExtra("intentextra_nametag2", 2);
                // Each row map must hold ACTIVITYDESC, because its string form becomes the message
                // the web view receives.
                intentActivity.putExtra("intentextra_msg", activityMap.get("ACTIVITYDESC").toString());
                Navigator.openWebView(this.activity.application, this.activity.context, intentActivity);
            
            } 
            
         }
        }

    }

}
