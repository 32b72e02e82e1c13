/*
 * Binds insurance extension records to list rows. Each HashMap supplies duration and type names,
 * extension fee, customer, plate, status, dealer and phone as String values. getView inflates a
 * row once, keeps its views in an InsureExtendHolder tag and rebinds them for each position. An
 * empty fee or status shows "--", and status codes map to fixed labels. setItems and addItems
 * replace or extend the list and then call notifyDataSetChanged.
 */
package com.eltario.dfnapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltario.dfnapp.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 基本信息列表适配器 <BR>
 * 
 */
public final class InsureExtendAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private int layoutResId;
    // 列表数据源
    private ArrayList items;

    public InsureExtendAdapter(Context context, ArrayList items) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.layoutResId = R.layout.bussiness_insure_extend_lv_item;
        this.items = items;
    }

    /**
     * The old list object is cleared before the reference moves to the new one, so anyone holding
     * the old list sees it emptied.
     */
    public void setItems(ArrayList items) {
        this.items.clear();
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Appends in place to the current list.
     */
    public void addItems(ArrayList items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
    	// Treats a null list as empty.
    	return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
    	return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only new rows are inflated and looked up; recycled ones reuse the holder in their tag.
        if (convertView == null) {
            // 获取更新视图
            convertView = this.inflater.inflate(this.layoutResId, null);

            InsureExtendHolder holderView = new InsureExtendHolder();
            holderView.duration = (TextView) convertView.findViewById(R.id.base_info_insure_duration);
            holderView.insureType = (TextView) convertView
                    .findViewById(R.id.base_info_insure_type);
            holderView.fee = (TextView) convertView.findViewById(R.id.base_info_monney);
            holderView.name = (TextView) convertView
                    .findViewById(R.id.base_info_name);
            holderView.plateNumber = (TextView) convertView
                    .findViewById(R.id.base_info_plate_number);
            holderView.state = (TextView) convertView
                    .findViewById(R.id.base_info_state);
            holderView.store = (TextView) convertView
                    .findViewById(R.id.base_info_store);
            holderView.telephone = (TextView) convertView
                    .findViewById(R.id.base_info_tel);
            
            convertView.setTag(holderView);
        }
        
        //更新视图组件数据
        InsureExtendHolder holderView = (InsureExtendHolder) convertView.getTag();
        // Each value is cast to String, so a non-String value throws ClassCastException.
        HashMap item = (HashMap) items.get(position);

        holderView.duration.setText((String) item.get("EXTEND_TIME_NAME"));
        holderView.insureType.setText((String) item.get("EXTEND_TYPE_NAME"));
        
        // Example: "1200" is shown as is, while null or zero-length shows "--".
        String extendFee = (String) item.get("EXTEND_FEE");
        if (TextUtils.isEmpty(extendFee)) {
            holderView.fee.setText("--");
        } else {
            holderView.fee.setText(extendFee);
        }
      
        holderView.name.setText((String) item.get("CUST_NAME"));
        holderView.plateNumber.setText((String) item.get("CAR_NO"));
        
        // Only "0", "1", "-1" and empty values set the text; any other code leaves whatever the
        // recycled row last displayed.
        String status = (String) item.get("STATUS");
        if (TextUtils.isEmpty(status)) {
            holderView.state.setText("--");
        } else if ("0".equals(status)) {
            holderView.state.setText("待报价");
        } else if ("1".equals(status)) {
            holderView.state.setText("已报价");
        }else if ("-1".equals(status)) {
            holderView.state.setText("作废");
        }
        holderView.store.setText((String) item.get("DLR_NAME"));
        holderView.telephone.setText((String) item.get("CUST_TEL"));
        
        
        return convertView;
    }
}
