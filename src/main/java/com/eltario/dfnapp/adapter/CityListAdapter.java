/*
 * Shows a city list and lets a fast-scroll index jump into it by first character. Each list
 * element is a SortedItem: getName feeds the index lookup, and getData supplies the HashMap shown
 * in the row. getSections exposes one section per character of indexChars, and
 * getPositionForSection maps a section back to the first matching row. getSectionForPosition gives
 * no reverse mapping.
 */
package com.eltario.dfnapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.eltario.dfnapp.R;
import com.eltario.dfnapp.model.SortedItem;
import com.eltario.dfnapp.util.CompareUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 城市列表适配器 <BR>
 * <BR>城市列表包含几个功能：
 * <BR>1.显示城市列表
 * <BR>2.提供按首字母快速索引功能
 * <BR>
 */
public final class CityListAdapter extends BaseAdapter implements SectionIndexer {

    // 字母表
    private String indexChars = "#abcdefghijklmnopqrstuvwxyz";
    // 上下文
    private LayoutInflater inflater;
    private Context context;
    private int layoutResId;
    // 列表数据源
    private ArrayList items;

    public CityListAdapter(Context context,  ArrayList items) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.layoutResId = R.layout.amapcity_listitem;
        this.items = items;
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
      /*下面三个方法是SectionIndexer接口方法的实现，用于为城市列
 *表界面的城市快速查找索引功能提供数据支持。<br>
 * 索引表为 "#abcdefghijklmnopqrstuvwxyz"，其中 "#" 对应以数字开头的数据。*/

          @Override
    public int getPositionForSection(int section) {
        // Walks from the requested section back toward section 0 and, for each section, scans rows
        // in order for the first name whose first character matches; section 0 matches a leading
        // digit 0 to 9. Example: asking for "c" (section 3) with no name starting with "c" falls
        // back to "b", then "a", then digits. It returns 0 if nothing matches at all.
        for (int i = section; i >= 0; i--) {
            // Each step is a full pass over the list, so one lookup may take up to 27 passes.
            for (int j = 0; j < getCount(); j++) {
                // A name of length zero makes charAt(0) throw StringIndexOutOfBoundsException.
                SortedItem user = (SortedItem) getItem(j);
                if (i == 0) {
                    for (int k = 0; k <= 9; k++) {
                        if (CompareUtils.compare(
                                String.valueOf(user.getName().charAt(0)),
                                String.valueOf(k))) {
                            return j;
                        }
                    }
                } else {
                    if (CompareUtils.compare(
                            String.valueOf(user.getName().charAt(0)),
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
        // Every position reports section 0.
        return 0;
    }

    @Override
    public Object[] getSections() {
        // indexChars has 27 characters, giving sections "#" and "a" through "z"; their indices are
        // the section numbers getPositionForSection receives.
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
            CityHolder holderView = new CityHolder();
            holderView.cityName = (TextView) convertView
                    .findViewById(R.id.city_name);
            holderView.province = (TextView) convertView
                    .findViewById(R.id.province);
            holderView.areaCode = (TextView) convertView
                    .findViewById(R.id.citycode);
            convertView.setTag(holderView);
        }

        //更新视图组件数据
        CityHolder cityHolderView = (CityHolder) convertView.getTag();
        // Binding uses the SortedItem's data map rather than its name, and CITY_NAME,
        // PROVINCE_NAME and AREA_CODE must all hold non-null values.
        HashMap item = ((SortedItem) items.get(position)).getData();
        cityHolderView.cityName.setText(
        		item.get("CITY_NAME").toString());
        // Keeps the row map on the city name view so it can be read back from the view.
        cityHolderView.cityName.setTag(item);
        cityHolderView.province.setText(
        		item.get("PROVINCE_NAME").toString());
        cityHolderView.areaCode.setText(
        		item.get("AREA_CODE").toString());

        return convertView;
    }
}
