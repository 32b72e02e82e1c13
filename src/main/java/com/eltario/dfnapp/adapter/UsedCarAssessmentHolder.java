package com.eltario.dfnapp.adapter;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds the views of one used car appraisal row, including both the cancel area and its button.
 */
final class UsedCarAssessmentHolder {
	public TextView customerName;// 客户姓名
	public TextView carNo;// 车牌号
	public TextView contactTel;// 联系电话
	public TextView dlrTel;// 经销商
	public TextView mileage;// 行驶里程
	public TextView expectPrice;// 期望价格
	public TextView insureValidity;// 商业险有效期
	public TextView estimatedTime;// 预约时间
	public TextView confirmationStatus;// 确认状态
	public LinearLayout cancelBookingLayout;// 取消预约区域
	public Button cancelBookingButton;// 取消预约按钮
}
