/*
 * Caches the views of one insurance-renewal quote row, so its adapter can refill them without
 * repeated lookups; it carries no logic.
 */
package com.eltario.dfnapp.adapter;

import android.widget.TextView;

final class InsureContinueHolder {
    /**
     * 续保费用
     */
    public TextView fee;
    /**
     * 客户姓名
     */
    public TextView name;
    /**
     * 车牌号
     */
    public TextView plateNumber;
    /**
     * 续保类型
     */
    public TextView insureType;
    /**
     * 报价状态
     */
    public TextView state;
    /**
     * 经销商
     */
    public TextView store;
    /**
     * 联系电话
     */
    public TextView telephone;
}
