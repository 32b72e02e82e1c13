/*
 * Lists dealers as PinyinItem objects, each wrapping a HashMap of dealer fields, and is the
 * SectionIndexer for a "#" plus a–z fast-scroll index matched against each item's pinyin. getView
 * builds contact text from the hotline fields according to the type given at construction, tags
 * the contact TextView with a list of {SEVICE_TYPE, SEVICE_TEL} maps and tags the name TextView
 * with the dealer map. onClick, set on both row buttons, finds those tagged views again through
 * the button's grandparent and uses them to open the map screen or to dial. Type 3 is rescue mode:
 * only the help hotline is listed and the call button dials it directly.
 */
package com.eltario.dfnapp.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.eltario.dfnapp.R;
import com.eltario.dfnapp.dial.CallClickListener;
import com.eltario.dfnapp.model.PinyinItem;
import com.eltario.dfnapp.util.CompareUtils;
import com.eltario.dfnapp.util.Navigator;
import com.eltario.dfnapp.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * @ClassName: DlrInfoAdapter
 * @Description: (经销商信息适配器)
 */
public final class DlrInfoAdapter extends BaseAdapter implements View.OnClickListener, SectionIndexer {

    private LayoutInflater          inflater;
    private int                     layoutRes;
    private ArrayList               items;
    private Context                 context;
    /**
     * A value of 3 selects rescue mode in getView and onClick; every other value takes the
     * sale/service path. It is also passed along with the map intent.
     */
    private int                     type;                                   // 标识符
    // 字母
    private String                  indexLetters = "#abcdefghijklmnopqrstuvwxyz";


    public DlrInfoAdapter(Context context, ArrayList items, int type) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.layoutRes = R.layout.dlrinfo_listitem;
        this.items = items;
        this.type = type;

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the PinyinItem, which getPositionForSection casts to.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getPositionForSection(int section) {
        // Searches from the requested section down to section 0 and returns the first item whose
        // pinyin's first character CompareUtils.compare matches with that section; an empty
        // section falls back to the next lower one. E.g. section 3 ('c') with no 'c' dealers tries
        // 'b', then 'a', then digits, and finally returns 0. Every pinyin must be non-empty, since
        // charAt(0) is read.
        for (int i = section; i >= 0; i--) {
            for (int j = 0; j < getCount(); j++) {
                PinyinItem item = (PinyinItem) getItem(j);
                // Section 0 is "#": it matches pinyin that starts with any digit 0 to 9.
                if (i == 0) {
                    for (int k = 0; k <= 9; k++) {
                        String pinyin = String.valueOf(item.getPinyin().charAt(0));
                        if (CompareUtils.compare(pinyin, String.valueOf(k))) {
                            return j;
                        }
                    }
                } else {
                    String pinyin = String.valueOf(item.getPinyin().charAt(0));
                    if (CompareUtils.compare(pinyin, String.valueOf(indexLetters.charAt(i)))) {
                        return j;
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Always 0, so the fast scroller maps every position to the "#" section.
        return 0;
    }

    @Override
    public Object[] getSections() {
        // Returns the 27 one-character strings of indexLetters, in the order whose indexes
        // getPositionForSection reads.
        String[] sections = new String[indexLetters.length()];
        for (int i = 0; i < indexLetters.length(); i++) {
            sections[i] = String.valueOf(indexLetters.charAt(i));
        }
        return sections;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DealerViewHolder dealerViewHolder = null;

        if (convertView == null) {
            convertView = inflater.inflate(layoutRes, null);
            dealerViewHolder = new DealerViewHolder();
            dealerViewHolder.nameText = (TextView) convertView.findViewById(R.id.dlr_name);
            dealerViewHolder.addrText = (TextView) convertView.findViewById(R.id.dlr_addr);
            dealerViewHolder.connectTelText = (TextView) convertView
                    .findViewById(R.id.dlr_connettel);
            dealerViewHolder.showInMapButton = (Button) convertView.findViewById(R.id.showinmap);
            dealerViewHolder.callDlrButton = (Button) convertView.findViewById(R.id.calldlr);

            // 快速调整经销商信息
            dealerViewHolder.quickAdjustImage = (ImageView) convertView
                    .findViewById(R.id.quick_adjustments);

            // Listeners are attached only when a view is inflated; onClick finds its row through
            // the view tree, not by position.
            dealerViewHolder.showInMapButton.setOnClickListener(this);
            dealerViewHolder.callDlrButton.setOnClickListener(this);
            convertView.setTag(dealerViewHolder);
        } else {
            dealerViewHolder = (DealerViewHolder) convertView.getTag();
        }
        PinyinItem dlrListItem = (PinyinItem) items.get(position);
        HashMap map = dlrListItem.getData(); // 经销商信息
        dealerViewHolder.nameText.setText((CharSequence) map.get("DLR_SHORT_NAME")); // 经销商名称
        dealerViewHolder.nameText.setTag(map); // 将整个集合传给前台
        dealerViewHolder.addrText.setText((CharSequence) map.get("CONTACT_ADDR")); // 经销商地址

        // 若返回的字段“QUICK_ADJUSTMENTS”不为空且等于1时，显示快速调整图标
        if (!StringUtils.isBlank((String) map.get("QUICK_ADJUSTMENTS"))
                && "1".equals(map.get("QUICK_ADJUSTMENTS").toString().trim())) {
            // Shown only when QUICK_ADJUSTMENTS, trimmed, equals "1"; e.g. " 1 " shows the icon,
            // "0" or blank hides it. Both branches set visibility because rows are recycled.
            dealerViewHolder.quickAdjustImage.setVisibility(View.VISIBLE);
        } else {
            dealerViewHolder.quickAdjustImage.setVisibility(View.GONE);
        }

        String salLabel = context.getResources().getString(R.string.sale_lable);
        String serviceLabel = context.getResources().getString(R.string.service_lable);
        String saveLabel = context.getResources().getString(R.string.save_lable);
        StringBuffer contactTelText = new StringBuffer();// 经销商，救援中心，销售电话
        List mapList = new ArrayList();// 把电话内容传给按钮
        // 救援（标识符为3）
        if (type == 3) {
            // 若无救援电话，显示“--”
            if (StringUtils.isBlank((String) map.get("HELP_HOT_LINE"))) {
                contactTelText.append(saveLabel + "--");
            } else {
                // The help number is stored with SEVICE_TYPE 3, but onClick checks rescue mode
                // before looking at the type.
                contactTelText.append(saveLabel + (String) map.get("HELP_HOT_LINE") + ";");
                Map dlrTelMap = new HashMap();
                dlrTelMap.put("SEVICE_TYPE", 3);
                dlrTelMap.put("SEVICE_TEL", map.get("HELP_HOT_LINE"));
                mapList.add(dlrTelMap);
            }

        } else if (!StringUtils.isBlank((String) map.get("SALE_HOT_LINE"))
                && StringUtils.isBlank((String) map.get("SE_HOT_LINE"))) {
            // 若售后电话是空，只显示销售电话
            contactTelText.append(salLabel + (String) map.get("SALE_HOT_LINE") + ";");
            // Sale numbers are stored with SEVICE_TYPE 3, which onClick labels with the sale
            // label; service numbers use 1.
            Map dlrTelMap = new HashMap();
            dlrTelMap.put("SEVICE_TYPE", 3);
            dlrTelMap.put("SEVICE_TEL", map.get("SALE_HOT_LINE"));
            mapList.add(dlrTelMap);

        } else if (!StringUtils.isBlank((String) map.get("SALE_HOT_LINE"))
                && !StringUtils.isBlank((String) map.get("SE_HOT_LINE"))) {
            // 销售和售后都不为空，都显示出来
            contactTelText.append(salLabel + (String) map.get("SALE_HOT_LINE") + ";" + "\n");
            Map dlrTelMap = new HashMap();
            dlrTelMap.put("SEVICE_TYPE", 3);
            dlrTelMap.put("SEVICE_TEL", map.get("SALE_HOT_LINE"));
            mapList.add(dlrTelMap);
            contactTelText.append(serviceLabel + (String) map.get("SE_HOT_LINE") + ";");
            Map dlrTelMap2 = new HashMap();
            dlrTelMap2.put("SEVICE_TYPE", 1);
            dlrTelMap2.put("SEVICE_TEL", map.get("SE_HOT_LINE"));
            mapList.add(dlrTelMap2);
        } else if (StringUtils.isBlank((String) map.get("SALE_HOT_LINE"))
                && !StringUtils.isBlank((String) map.get("SE_HOT_LINE"))) {
            contactTelText.append(serviceLabel + (String) map.get("SE_HOT_LINE") + ";");
            Map dlrTelMap2 = new HashMap();
            dlrTelMap2.put("SEVICE_TYPE", 1);
            dlrTelMap2.put("SEVICE_TEL", map.get("SE_HOT_LINE"));
            mapList.add(dlrTelMap2);
        } else if (StringUtils.isBlank((String) map.get("SALE_HOT_LINE"))
                && StringUtils.isBlank((String) map.get("SE_HOT_LINE"))) {
            // With both numbers blank, the list stays empty, so the call button shows the
            // no-service-number toast.
            contactTelText.append(salLabel + "--" + "\n");
            contactTelText.append(serviceLabel + "--");

        }

        // 存放集合，为拨号做准备
        dealerViewHolder.connectTelText.setTag(mapList);
        // A fresh list is tagged on every bind, so a recycled row never keeps a previous dealer's
        // numbers.
        dealerViewHolder.connectTelText.setText(contactTelText.toString());

        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.showinmap:
                // Relies on the button's grandparent being the row RelativeLayout that holds
                // dlr_name; moving the buttons in the layout breaks this cast.
                RelativeLayout rl_Parent = (RelativeLayout) v.getParent().getParent();
                TextView dlrName = (TextView) rl_Parent.findViewById(R.id.dlr_name);
                Map map = (HashMap) dlrName.getTag();
                // Either coordinate empty shows a toast; a missing key would throw on toString.
                if (map.get("LONGITUDE").toString().equals("")
                        || map.get("LATITUDE").toString().equals("")) {
                    Navigator.showToastResource(context, R.string.dlr_no_lon_lat_info);
                } else {
                    // openDlrShowInMap
                    Intent intent = new Intent();
                    // The dealer map and the adapter's type travel as extras under these keys to
                    // the map screen.
                    intent.putExtra("intentextra_nametag", (HashMap) dlrName.getTag());
                    intent.putExtra("intentextra_nametag2", type);
                    // 跳转handler 公用类
                    Navigator.openDlrShowInMap(context, intent);
                }
                break;
            case R.id.calldlr:
                RelativeLayout rl_Parent1 = (RelativeLayout) v.getParent().getParent();
                TextView dlrConTel = (TextView) rl_Parent1.findViewById(R.id.dlr_connettel);
                // 要为拨号做准备
                ArrayList dlrList = null;
                // getView always sets a list as this tag, so the toast path here is reached only
                // for a view this adapter did not bind.
                if (dlrConTel.getTag() != null) {
                    dlrList = (ArrayList) dlrConTel.getTag();
                } else {
                    Navigator.showToastResource(context, R.string.dlr_no_servicetel_info);
                    break;
                }
                if (dlrList != null && dlrList.size() > 0) {
                    String[] calldlrstrs = new String[dlrList.size()];
                    for (int i = 0; i < dlrList.size(); i++) {
                        Map map1 = (HashMap) dlrList.get(i);
                        // In rescue mode the first stored number is dialed at once and the method
                        // returns without a dialog; getView stores at most one number in that
                        // mode.
                        if (type == 3) {
                            // 单独处理救援
                            calldlrstrs[i] = map1.get("SEVICE_TEL").toString();
                            Navigator.dialPhone(context, calldlrstrs[i]);
                            return;
                        } else if (Integer.parseInt(map1.get("SEVICE_TYPE").toString()) == 1) {
                            String serviceLabelstr = context.getResources().getString(R.string.service_lable);
                            calldlrstrs[i] = serviceLabelstr + map1.get("SEVICE_TEL");
                        } else if (Integer.parseInt(map1.get("SEVICE_TYPE").toString()) == 2) {
                            String saveLabelstr = context.getResources().getString(R.string.save_lable);
                            calldlrstrs[i] = saveLabelstr + map1.get("SEVICE_TEL");
                        } else if (Integer.parseInt(map1.get("SEVICE_TYPE").toString()) == 3) {
                            String sailLabelstr = context.getResources().getString(R.string.sale_lable);
                            calldlrstrs[i] = sailLabelstr + map1.get("SEVICE_TEL");
                        }
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.dlrcontextmenu_title);
                    // 为所有的单列表添加点击（就是调用者）
                    // 后面不用再添加消除对话框
                    builder.setSingleChoiceItems(calldlrstrs, 0,
                            new CallClickListener(context, calldlrstrs));
                    AlertDialog alertdialog = builder.create();
                    alertdialog.show();
                } else {
                    Navigator.showToastResource(context, R.string.dlr_no_servicetel_info);
                }
                break;
        }

    }

}
