package com.eltario.dfnapp.adapter;

import android.widget.TextView;

/**
 * Holds the views of one violation row. Fields are assigned from outside.
 */
final class ViolationHolder {
	public TextView act;// 违章行为
	public TextView area;// 违章地点
	public TextView code;// 违章代码
	public TextView points;// 扣分
	public TextView handled;// 处理状态
	public TextView money;// 罚款金额
	public TextView time;// 违章时间
}
