package com.eltario.dfnapp.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 
 * @ClassName: DealerViewHolder
 * @Description: (经销商代理类)
 */
final class DealerViewHolder {
    /**
     * Views of one dealer row, found once and kept in the row tag for reuse.
     */
    public TextView  nameText;// 经销商名称
    public TextView  addrText;// 经销商地址
    public TextView  connectTelText;// 经销商联系电话
    public Button    showInMapButton;// 在地图中显示
    public Button    callDlrButton;// 呼叫经销商
    public ImageView quickAdjustImage;// 是否开放快速调整（为1时显示快调标识）
}
