/*
 * Shows dealers with a first-character fast-scroll index and a tappable phone number. Elements are
 * PinyinItem objects: getPinyin drives section lookup, and getData gives the HashMap bound into
 * the row. The row layout comes from the caller, so it must contain the four view ids read in
 * getView. The adapter itself listens for clicks on every row's phone view and dials the text that
 * view shows.
 */
package com.eltario.dfnapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.eltario.dfnapp.R;
import com.eltario.dfnapp.model.PinyinItem;
import com.eltario.dfnapp.util.CompareUtils;
import com.eltario.dfnapp.util.Navigator;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 代理列表适配器 <BR>
 * 
 * 
 */
public final class DealerListAdapter extends BaseAdapter implements
        View.OnClickListener, SectionIndexer {

    // 字母表
    private String indexChars = "#abcdefghijklmnopqrstuvwxyz";
    // 上下文
    private LayoutInflater inflater;
    private Context context;
    private int layoutResId;
    // 列表数据源
    private ArrayList items;

    /**
     * resId is inflated for every row, and a layout lacking dlr_name, dlr_addr, dlr_connettel or
     * quick_adjustments makes getView fail on a null view.
     */
    public DealerListAdapter(Context context, ArrayList items, int resId) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        layoutResId = resId;
    }

        @Override
        public int getCount() {
        return items.size();
    }

        @Override
        public Object getItem(int position) {
        return items.get(position);
    }

        @Override
        public long getItemId(int position) {
        return position;
    }

    //////////////////////SectionIndexer///////////////////
 /*下面三个方法是SectionIndexer接口方法的实现，用于为界面上
 *部的代理快速查找索引功能提供数据支持。<br>
 * 索引表为 "#abcdefghijklmnopqrstuvwxyz"，其中 "#" 对应以数字开头的数据。*/

      // 获取索引对应的在集合中的位置
      @Override
      public int getPositionForSection(int section) {
        // Searches from the requested section down to 0 and returns the first row whose pinyin
        // starts with that section's character; section 0 means a digit 0 to 9. For example,
        // section 2 ("b") with no "b" entries returns the first "a" row. The method returns 0 when
        // nothing matches.
        for (int i = section; i >= 0; i--) {
            for (int j = 0; j < getCount(); j++) {
                // A pinyin of length zero makes charAt(0) throw StringIndexOutOfBoundsException.
                PinyinItem user = (PinyinItem) getItem(j);
                if (i == 0) {
                    for (int k = 0; k <= 9; k++) {
                        if (CompareUtils.compare(
                                String.valueOf(user.getPinyin().charAt(0)),
                                String.valueOf(k))) {
                            return j;
                        }
                    }
                } else {
                    if (CompareUtils.compare(
                            String.valueOf(user.getPinyin().charAt(0)),
                            String.valueOf(indexChars.charAt(i)))) {
                        return j;
                    }
                }
            }
        }
        return 0;
    }

          @Override
          public int getSectionForPosition(int position) {
        // All positions map to section 0.
        return 0;
    }

           @Override
           public Object[] getSections() {
        // Builds 27 one-character strings, "#" then "a" to "z", matching the section numbers
        // searched above.
        String[] sections = new String[indexChars.length()];
        for (int i = 0; i < indexChars.length(); i++) {
            sections[i] = String.valueOf(indexChars.charAt(i));
        }
        return sections;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // 获取更新视图
            convertView = this.inflater.inflate(this.layoutResId, null);
            DealerHolder holderView = new DealerHolder();
            holderView.nameView = (TextView) convertView
                    .findViewById(R.id.dlr_name);
            holderView.addressView = (TextView) convertView
                    .findViewById(R.id.dlr_addr);
            holderView.phoneView = (TextView) convertView
                    .findViewById(R.id.dlr_connettel);
            // The listener is set once on inflation; onClick needs no position because it reads
            // the number straight from the clicked view.
            holderView.phoneView.setOnClickListener(this);
            holderView.adjustmentsView = (ImageView) convertView
                    .findViewById(R.id.quick_adjustments);
            convertView.setTag(holderView);
        }

        //更新视图组件数据
        DealerHolder dlrHolderView = (DealerHolder) convertView.getTag();
        HashMap item = ((PinyinItem) items.get(position)).getData();
        dlrHolderView.nameView.setText(item.get("DLR_SHORT_NAME").toString());
        // The row's map is kept on the name view as its tag.
        dlrHolderView.nameView.setTag(item);
        dlrHolderView.addressView.setText(item.get("CONTACT_ADDR").toString());
        dlrHolderView.phoneView.setText(item.get("SE_HOT_LINE").toString());
        // The value is trimmed, so " 1 " also counts: "1" shows the quick-repair mark and "0"
        // hides it. The else branch is needed because a recycled row may still show the mark from
        // an earlier item.
        if ("1".equals(item.get("QUICK_ADJUSTMENTS").toString().trim())) {
            dlrHolderView.adjustmentsView.setVisibility(View.VISIBLE);
        } else {
            dlrHolderView.adjustmentsView.setVisibility(View.GONE);
        }
        return convertView;
    }

      @Override
    public void onClick(View v) {
        // The number is the text that getView set from SE_HOT_LINE.
        String phoneNumber = ((TextView) v).getText().toString();
        //调用拨号服务，拨打电话
        Navigator.dialPhone(context, phoneNumber);
    }

}
