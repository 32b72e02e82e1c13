/*
 * Holds the views of one car-rental booking row, so an adapter can look them up once per row view
 * and reuse them; it is plain public fields with no behaviour.
 */
package com.eltario.dfnapp.adapter;

import android.widget.LinearLayout;
import android.widget.TextView;

final class CarRentalBookingHolder {
    /**
     * 车型名称
     */
    public TextView vehicleName;
    /**
     * 订单状态
     */
    public TextView orderStatus;
    /**
     * 取车门店
     */
    public TextView getStore;
    /**
     * 还车门店
     */
    public TextView returnStore;
    /**
     * 订单号
     */
    public TextView orderNo;
    /**
     * 取车时间
     */
    public TextView getTime;
    /**
     * 还车时间
     */
    public TextView returnTime;
    /**
     * 预付费用
     */
    public TextView preFee;
    /**
     * 实际费用
     */
    public TextView factFee;
    /**
     * 取消预约区域
     */
    public LinearLayout cancelLayout;
}
