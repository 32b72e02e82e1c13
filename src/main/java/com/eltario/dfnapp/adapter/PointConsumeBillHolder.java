package com.eltario.dfnapp.adapter;

import android.widget.TextView;

/**
 * Holds the views of one consumption bill row. Fields are assigned from outside.
 */
final class PointConsumeBillHolder {
	public TextView billTime;// 消费时间
	public TextView usePvPoint;// 使用厂家积分
	public TextView useDlrPoint;// 使用经销商积分
	public TextView useCardBalance;// 使用卡余额
	public TextView billTotal;// 消费总额
	public TextView pvPointAdd;// 厂家积分变动
	public TextView dlrPointAdd;// 经销商积分变动
	public TextView businessType;// 业务类型
}
