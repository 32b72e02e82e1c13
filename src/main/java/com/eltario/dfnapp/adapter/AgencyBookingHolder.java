/*
 * Caches the six TextViews of one agency booking row, found once on inflation and reused through
 * the view tag.
 */
package com.eltario.dfnapp.adapter;

import android.widget.TextView;

final class AgencyBookingHolder {
    /**
     * 预约状态
     */
    public TextView status;

    /**
     * 服务类型
     */
    public TextView agent;

    /**
     * 经销商
     */
    public TextView dealer;

    /**
     * 业务费用
     */
    public TextView buFee;

    /**
     * 手续费用
     */
    public TextView formalityFee;

    /**
     * 预计完成时间 
     */
    public TextView expectFinishDate;
}
