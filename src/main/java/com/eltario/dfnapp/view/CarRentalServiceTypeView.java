/*
 * Builds one horizontal row for an optional rental service: a check box taking the spare width, a
 * description text and a hidden info button. Ticking or unticking edits the selected-services list
 * passed in by the caller, which is shared rather than copied. The info button opens a dialog
 * showing the item's description.
 */
package com.eltario.dfnapp.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltario.dfnapp.dialog.GenericDialog;
import com.eltario.dfnapp.model.ServiceItem;
import com.eltario.dfnapp.util.DensityUtil;

import java.util.ArrayList;

/**
 * 租车附加服务项（精品、增值、保险服务）：勾选时把服务项（一份）加入已选服务列表，
 * 取消勾选时移出；可显示说明按钮，点击查看服务项说明。
 */
public class CarRentalServiceTypeView extends LinearLayout
		implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	/** 已选服务列表 */
	private final ArrayList selectedServices;

	/** 本项服务 */
	private final ServiceItem serviceItem;

	/** 服务名称（勾选框） */
	private final CheckBox nameCheck;

	/** 价格等描述 */
	private final TextView describeText;

	/** 说明按钮 */
	private final ImageView describeButton;

	public CarRentalServiceTypeView(Context context, ArrayList selectedServices,
			ServiceItem serviceItem) {
		super(context);
		this.selectedServices = selectedServices;
		this.serviceItem = serviceItem;

		int padding = DensityUtil.dpToPx(context, 8);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(padding, 0, padding, 0);

		nameCheck = new CheckBox(context);
		nameCheck.setOnCheckedChangeListener(this);
		// Width 0 with weight 1 lets the check box fill whatever the text and button leave.
		addView(nameCheck, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

		describeText = new TextView(context);
		describeText.setPadding(padding, 0, padding, 0);
		addView(describeText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		describeButton = new ImageView(context);
		describeButton.setImageResource(android.R.drawable.ic_menu_info_details);
		describeButton.setOnClickListener(this);
		describeButton.setVisibility(View.GONE);
		addView(describeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 设置服务名称。
	 */
	public void setServiceName(String name) {
		nameCheck.setText(name);
	}

	/**
	 * 设置服务描述（价格、保额）。
	 */
	public void setServiceDescribe(String describe) {
		describeText.setText(describe);
	}

	/**
	 * 显示说明按钮。
	 */
	public void showDescribeButton() {
		describeButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			// Every tick resets the quantity to one, so a count changed earlier is lost if the box
			// is unticked and ticked again; setChecked from code triggers this too.
			serviceItem.setCount(1); // 默认一份
			selectedServices.add(serviceItem);
		} else {
			// ArrayList.remove(Object) drops only the first element equal to the item, so a list
			// holding it twice keeps one copy.
			selectedServices.remove(serviceItem);
		}
	}

	@Override
	public void onClick(View v) {
		GenericDialog.showMessage(getContext(), "服务说明", serviceItem.getServiceDesc()).show();
	}
}
