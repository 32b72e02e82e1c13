/*
 * Holds the four text views and two buttons of one rental company row, looked up once per inflated
 * row.
 */
package com.eltario.dfnapp.adapter;

import android.widget.Button;
import android.widget.TextView;

final class CarRentalDlrHolder {
    /**
     * 代租公司名称 
     */
    public TextView name;
    /**
     * 代租公司营业时间 
     */
    public TextView businessTime;
    /**
     * 代租公司联系电话
     */
    public TextView telephone;
    /**
     * 代租公司地址
     */
    public TextView address;

    /**
     * 显示在地图中
     */
    public Button showInMapButton;
    /**
     * 呼叫代租公司按钮
     */
    public Button callButton;
}
