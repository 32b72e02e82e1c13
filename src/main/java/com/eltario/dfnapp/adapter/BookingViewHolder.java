package com.eltario.dfnapp.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * @ClassName: BookingViewHolder
 * @Description: (保养维修预约列表项代理类)
 */
final class BookingViewHolder {
    /**
     * Holds the views of one booking row. There is no constructor, so every field is assigned from
     * outside.
     */
    public TextView  customerName;// 预约人
    public TextView  carNo;// 车牌号
    public TextView  dlrName;// 经销商
    public TextView  dlrTel;// 经销商联系电话
    public ImageView rightArrow;// 联系电话右边的箭头
    public TextView  bookingStatus;// 预约状态
    public TextView  bookingBill;// 预约单号
    public TextView  des;// 故障描述
    public TextView  backFactoryTime;// 预计回厂时间
    public Button    cancelButton;// 取消预约
}
