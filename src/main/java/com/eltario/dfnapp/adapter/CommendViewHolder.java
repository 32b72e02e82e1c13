package com.eltario.dfnapp.adapter;

import android.widget.TextView;

/**
 * @ClassName: CommendViewHolder
 * @Description: (推荐用车列表项代理类)
 */
final class CommendViewHolder {
    /**
     * Holds the views of one referral row. All fields are assigned from outside.
     */
    public TextView name;// 被推荐人
    public TextView gender;// 性别
    public TextView carType;// 车型
    public TextView carSeries;// 车系
    public TextView pvPoint;// 到车点数
    public TextView dlrPoint;// 提车点数
    public TextView commendTime;// 推荐时间
    public TextView deliveryTime;// 交车时间
}
