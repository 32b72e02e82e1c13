package com.eltario.dfnapp.adapter;

import android.widget.TextView;

/**
 * Holds the views of one repair history row. The fee fields are separate views with no total
 * computed here.
 */
final class FixHistoryHolder {
	public TextView fixTime;// 维修时间
	public TextView deliveryTime;// 交车时间
	public TextView dlr;// 经销商
	public TextView fixStatus;// 维修状态
	public TextView workitemFee;// 工时费
	public TextView sparePartsFee;// 配件费
	public TextView othersFee;// 其他费用
	public TextView receiptTotal;// 单据合计
}
