/*
 * Caches the views of one extended-warranty quote row, including duration and type, so its adapter
 * can refill them without new lookups; it holds no logic.
 */
package com.eltario.dfnapp.adapter;

import android.widget.TextView;

final class InsureExtendHolder {
    /**
     * 延保期限
     */
    public TextView duration;
    /**
     * 延保类型
     */
    public TextView insureType;
    /**
     * 延保费用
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
