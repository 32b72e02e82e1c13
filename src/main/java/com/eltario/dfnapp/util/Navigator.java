/*
 * Static helpers that move between screens and show common prompts. Each open method sets an
 * explicit Intent to one activity class, starts it, and then applies the swip_in/swip_stay
 * transition. Most of them cast the Context to Activity, so they need an Activity context. The
 * show methods build a two-button GenericDialog through showWithButtons, pass each button a label
 * and a listener, and show it. The class keeps no state, and every member is a static method. The
 * brand-news and web-view openers first check Wi-Fi and ask for confirmation when it is off.
 */
package com.eltario.dfnapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.AccountPhoneUpdateActivity;
import com.eltario.dfnapp.activity.AgencyBookingInfoActivity;
import com.eltario.dfnapp.activity.AgencybookingActivity;
import com.eltario.dfnapp.activity.BrandNewsActivity;
import com.eltario.dfnapp.activity.CarWikiActivity;
import com.eltario.dfnapp.activity.CareFixBookingFragmentActivity;
import com.eltario.dfnapp.activity.CareFixBookingInfoActivity;
import com.eltario.dfnapp.activity.ChargePileActivity;
import com.eltario.dfnapp.activity.CustomerVerifyActivityCase2;
import com.eltario.dfnapp.activity.DlrIndexableActivity;
import com.eltario.dfnapp.activity.DlrSearchActivity;
import com.eltario.dfnapp.activity.DlrShowInMapActivity;
import com.eltario.dfnapp.activity.GuideActivity;
import com.eltario.dfnapp.activity.MainTabFragmentActivity;
import com.eltario.dfnapp.activity.ParkingGuideFragmentActivity;
import com.eltario.dfnapp.activity.UrgentSaveActivity;
import com.eltario.dfnapp.activity.UsedCarAssessmentActivity;
import com.eltario.dfnapp.activity.UsedCarAssessmentInfoActivity;
import com.eltario.dfnapp.activity.ViolationCityActivity;
import com.eltario.dfnapp.activity.ViolationResultActivity;
import com.eltario.dfnapp.activity.WebViewActivity;
import com.eltario.dfnapp.activity.carrental.CarRentalBookingSearchActivity;
import com.eltario.dfnapp.activity.carrental.CarRentalDlrPickUpActivity;
import com.eltario.dfnapp.activity.carrental.CarRentalMainActivity;
import com.eltario.dfnapp.activity.carrental.CarRentalPriceQueryActivity;
import com.eltario.dfnapp.activity.carwings.CarWingsActivity;
import com.eltario.dfnapp.activity.carwings.carposition.CarPositionSetPasswordActivity;
import com.eltario.dfnapp.activity.carwings.tripassistant.AMapCityPickupActivity;
import com.eltario.dfnapp.activity.carwings.tripassistant.CarwingsHelpActivity;
import com.eltario.dfnapp.activity.carwings.tripassistant.CarwingsSettingActivity;
import com.eltario.dfnapp.activity.nyanbao.BussinessInsureContinueActivity;
import com.eltario.dfnapp.activity.nyanbao.BussinessInsureContinueEnquiryActivity;
import com.eltario.dfnapp.activity.nyanbao.BussinessInsureExtendActivity;
import com.eltario.dfnapp.activity.nyanbao.BussinessInsureExtendEnquiryActivity;
import com.eltario.dfnapp.activity.nyanbao.NyanBaoActivity;
import com.eltario.dfnapp.dialog.GenericDialog;
import com.lorrirex.common.update.UpdateInfo;

import java.util.Arrays;
import java.util.List;

/**
 * 页面之间导航助手类，主要功能是方便开发起见，统一小的页面之间跳转方式，如果有跳转相关的修改，只需要在这个类中更改即可
 * 
 */
public final class Navigator {
	/***
	 * 行程助手提示对话框
	 */
	public static void showWifiSettingsDialog(Context context) {
		// The first button uses LogoutClickListener, which marks the trip-assistant help as shown
		// so the prompt is not repeated. The second uses HelpClickListener, which opens the help
		// page. Each listener dismisses the dialog after acting.
		GenericDialog.showWithButtons(
				context,
				context.getResources().getString(R.string.notwifinetword_title),
				context.getResources().getString(R.string.tripassistant_dialog_msg),
				context.getResources().getString(R.string.notipsagain), new LogoutClickListener(context),
				context.getResources().getString(R.string.checkcarwingssetting), new HelpClickListener(context)).show();
	}

	/*** 发送成功，需要在车机上按照帮助指引操作 */
	public static void showSendSuccessDialog(Context context) {
		// The message is an inline HTML string with a coloured span rather than a string resource.
		// Its confirm button gets a DismissListener and its second button a ShowSettingsListener
		// built with the context.
		GenericDialog.showWithButtons(
				context,
				context.getResources().getString(R.string.notwifinetword_title),
				"<html><body>发送成功！<font color='#ff2c56'>您还需要在车载机上按照帮助指引操作！</font></body></html>",
				context.getResources().getString(R.string.sure), new DismissListener(),
				context.getResources().getString(R.string.checkcarwingssetting), new ShowSettingsListener(context))
				.show();
	}

	/*** 提示需要重新登录 */
	public static void showReloginDialog(Context context) {
		// The confirm label is paired with GrantPermissionListener and the cancel label with
		// CloseDialogListener, in that button order.
		GenericDialog.showWithButtons(context, context.getResources().getString(R.string.notwifinetword_title),
				context.getResources().getString(R.string.updateforrelogin_msg),
				context.getResources().getString(R.string.sure), new GrantPermissionListener(context),
				context.getResources().getString(R.string.cancel), new CloseDialogListener()).show();
	}

	/*** 网络不可用，去设置网络 */
	public static void showNoNetworkDialog(Context context) {
		// The settings label is paired with OpenSettingsListener and the cancel label with
		// DismissDialogListener.
		GenericDialog.showWithButtons(context, context.getResources().getString(R.string.notwifinetword_title),
				context.getResources().getString(R.string.nonetwordsupporerror),
				context.getResources().getString(R.string.setting), new OpenSettingsListener(context),
				context.getResources().getString(R.string.cancel), new DismissDialogListener()).show();
	}

	/**
	 * Chooses between the result page and the city picker based only on whether a last saved city
	 * exists. No city value is put into the Intent.
	 */
	public static void openViolationPage(Activity activity) {
		Intent intent = new Intent();
		// The saved cities are read as one text value under key "city" in the private
		// "violation_log" preferences. The value is null when nothing was saved.
		SharedPreferences preferences = activity.getSharedPreferences("violation_log", Context.MODE_PRIVATE);
		String temp_citylist = preferences.getString("city", null);
		List<String> citylist = null;
		if (temp_citylist != null) {
			// Strips spaces and brackets, then splits on commas. For example "[A, B]" becomes
			// "[A,B]", then "A,B", then the list [A, B]. A stored "[]" becomes "" and splits to a
			// single empty string.
			citylist = Arrays.asList(temp_citylist.replace(" ", "").replace("[", "").replace("]", "").split(","));
		}
		int size = 0;
		if (citylist != null)
			size = citylist.size();
		String city = "";
		// The last list entry is taken as the current city. If there is no value, size stays 0 and
		// city stays empty.
		if (size > 0) {
			city = citylist.get(size - 1);
		}
		// With "[A, B]" the city is "B", so the result page opens. With null or "[]" the city is
		// empty, so the city picker opens.
		if (!TextUtils.isEmpty(city)) {
			intent.setClass(activity, ViolationResultActivity.class);
			activity.startActivity(intent);
		} else {
			intent.setClass(activity, ViolationCityActivity.class);
			activity.startActivity(intent);
		}
		// Applied once after either branch, right after startActivity, so the new page slides in
		// while the current one stays.
		activity.overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
	}

	public static void openGuide(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, GuideActivity.class);
		// The transition call on the next line casts the context to Activity, so a non-Activity
		// context throws ClassCastException after the page has already started.
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
	}

	/**
	 * @param nameTag
	 *            打开主tab，并指定tag
	 */
	public static void openMainTab(Context context, int nameTag) {
		Intent intent = new Intent();
		// The receiving tab activity must read the int under this same "intentextra_nametag" key
		// to select the tab.
		intent.putExtra("intentextra_nametag", nameTag);
		intent.setClass(context, MainTabFragmentActivity.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
	}

	// 更新账户手机号码
	public static void openAccountPhoneUpdate(Context context, Intent intent) {
		// Changes the caller's Intent in place: only the target class is replaced, and any extras
		// the caller set are kept.
		intent.setClass(context, AccountPhoneUpdateActivity.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
	}

	public static void showUpdateDialog(Context context, UpdateInfo updateInfo) {
		// A null update result is ignored silently, with no dialog and no toast.
		if (updateInfo == null) {
			return;
		}
		if (updateInfo.hasNewVersion()) {

			StringBuilder sb = new StringBuilder();
			// The message lists version, formatted file size and description, each as
			// "label：value", separated by HTML line breaks. The dialog is expected to render it as
			// markup.
			sb.append(context.getResources().getString(R.string.version)).append("：")
					.append(updateInfo.getLatestVersion()).append("<br>")
					.append(context.getResources().getString(R.string.file_size)).append("：")
					.append(BitmapSaver.formatSize(updateInfo.getFileSize())).append("<br>")
					.append(context.getResources().getString(R.string.upgrade_desc)).append("：")
					.append(updateInfo.getRemark());
			String msg = sb.toString();
			String title = context.getResources().getString(R.string.version_update);
			String okText = context.getResources().getString(R.string.upgrade_now);
			String cancelText = context.getResources().getString(R.string.no_upgrade);
			// Read once so the exit listener and the non-cancelable setup below both use the same
			// value.
			final boolean forced = updateInfo.isForced();
			// The confirm button starts the upgrade. The cancel button either exits the app
			// (forced) or only dismisses (optional).
			GenericDialog dialog = GenericDialog.showWithButtons(context, title, msg, okText,
					new StartUpgradeListener(context), cancelText, new ForceExitClickListener(forced));

			// For a forced update, outside touches and the back key are blocked, so the dialog can
			// close only through its two buttons.
			if (forced) {
				dialog.setCanceledOnTouchOutside(false);
				dialog.disableBackKey();
			}

			// Shown only after the forced-mode settings are applied, so they are in effect from
			// the first frame.
			dialog.show();
		} else {
			// A non-null result with no newer version produces this toast instead of a dialog.
			Navigator.showToast(context, context.getResources().getString(R.string.is_newest_version));
		}
	}

	/** 显示一个 toast */
	public static void showToast(Context context, String text) {
		// Short duration. The context only needs to be able to show a toast; it does not have to
		// be an Activity.
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/** 显示拨打电话的对话框 */
	public static void showCallDialog(Context context, String phoneNum, String title, String msg) {
		// The phone number and context go to CallPhoneListener on the call button. The cancel
		// button gets an OkDismissListener.
		GenericDialog.showWithButtons(context, title, msg,
				context.getResources().getString(R.string.makecall), new CallPhoneListener(phoneNum, context),
				context.getResources().getString(R.string.cancel), new OkDismissListener()).show();
	}

	/**
	 * 打开品牌资讯页
	 */
	public static void openBrandNews(final DfnApplication app, final Context context) {
		// On Wi-Fi the page opens at once. Otherwise the user must confirm before mobile data is
		// used.
		if (app.isWifiConnected()) {
			context.startActivity(new Intent(context, BrandNewsActivity.class));
			((Activity) context).overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
		} else {
			String title = context.getResources().getString(R.string.notwifinetword_title);
			String msg = context.getResources().getString(R.string.notwifinetword_msg);
			String cancel = context.getResources().getString(R.string.cancelviewbtn);
			String ok = context.getResources().getString(R.string.goonviewbtn);
			// Here the cancel label is passed in the first button slot with CancelDialogListener.
			// The continue label is in the second slot with OpenBrandNewsListener.
			GenericDialog.showWithButtons(context, title, msg, cancel, new CancelDialogListener(), ok,
					new OpenBrandNewsListener(context)).show();
		}
	}

	public static void openWebView(final DfnApplication app, final Context context, final Intent intent) {
		if (app.isWifiConnected()) {
			// The target class is set only on the Wi-Fi path. On the other path the caller's
			// Intent is handed unchanged to OpenWebViewListener, so its extras are still available
			// once the user continues.
			intent.setClass(context, WebViewActivity.class);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
		} else {
			String title = context.getResources().getString(R.string.notwifinetword_title);
			String msg = context.getResources().getString(R.string.notwifinetword_msg);
			String cancle = context.getResources().getString(R.string.cancelviewbtn);
			String ok = context.getResources().getString(R.string.goonviewbtn);
			// The cancel label takes the first slot with DismissClickListener, which just
			// dismisses. The continue label takes the second slot.
			GenericDialog.showWithButtons(context, title, msg, cancle, new DismissClickListener(), ok,
					new OpenWebViewListener(intent, context)).show();
		}
	}

	public static void openCustomerVerify(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, CustomerVerifyActivityCase2.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
	}

	/** 显示一个 toast */
	public static void showToastResource(Context context, int resId) {
		// Same as showToast, but takes a string resource id instead of text.
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	// 显示经销商地图位置页面
	public static void openDlrShowInMap(Context context, Intent intent) {
		// The request code 0 is shared by every startActivityForResult call in this class, so a
		// caller cannot tell these pages apart by request code alone.
		intent.setClass(context, DlrShowInMapActivity.class);
		((Activity) context).startActivityForResult(intent, 0);
		((Activity) context).overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
	}

	/** 调用拨号功能 */
	public static void dialPhone(Context context, String phoneNum) {
		// The number is appended to the "tel:" scheme as-is, with no formatting or validation.
		Uri uri = Uri.parse("tel:" + phoneNum);
		// ACTION_CALL places the call directly rather than opening the dialer, and Android
		// requires the CALL_PHONE permission for it.
		Intent intent = new Intent(Intent.ACTION_CALL, uri);
		context.startActivity(intent);
	}

	/**
	 * 商业险续保入口
	 * 
	 * @param context
	 */
	public static void openBussinessInsureContinue(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, BussinessInsureContinueActivity.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
	}

	/**
	 * 
	 *高德地图 城市列表界面
	 */
	public static void openAMapCityPickup(Context context, Intent intent) {
		// Changes the caller's Intent and starts it for a result with request code 0, like the
		// other picker pages.
		intent.setClass(context, AMapCityPickupActivity.class);
		((Activity) context).startActivityForResult(intent, 0);
		((Activity) context).overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
	}

	/**
	 * 商业险延保入口
	 * 
	 * @param context
	 */
	public static void openBussinessInsureExtend(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, BussinessInsureExtendActivity.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
	}

	/**
	 * 
	 * 打开预约上门取车经销商列表选择界面
	 */
	public static void openCarRentalDlrPickUp(Context context, Intent intent) {
		// The caller's extras are kept, and the result comes back to the calling Activity with
		// request code 0.
		intent.setClass(context, CarRentalDlrPickUpActivity.class);
		((Activity) context).startActivityForResult(intent, 0);
		((Activity) context).overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
	}

	/**
	 * 延保进度查询入口
	 * 
	 * @param context
	 */
	public static void openBussinessInsureExtendEnquiry(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, BussinessInsureExtendEnquiryActivity.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
	}

	/**
	 * 跳转至租车价格查询页面
	 * 
	 */
	public static void openCarRentalPriceQuery(Context context, Intent intent) {
		// Unlike the pickers, this starts the page without expecting a result, but it still
		// changes the caller's Intent.
		intent.setClass(context, CarRentalPriceQueryActivity.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
	}

	/**
	 * 续保进度查询入口
	 * 
	 * @param context
	 */
	public static void openBussinessInsureContinueEnquiry(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, BussinessInsureContinueEnquiryActivity.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
	}

	/**
	 * 代保预约信息
	 * 
	 * @param context
	 */
	public static void openAgencyBookingInfo(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, AgencyBookingInfoActivity.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
	}

	/**
	 * 经销商搜索
	 * 
	 * @param context
	 */
	public static void openDlrSearch(Context context) {
		Intent intent = new Intent();
		// Starts the search page for a result with request code 0, so the caller gets the picked
		// dealer back in onActivityResult.
		intent.setClass(context, DlrSearchActivity.class);
		((Activity) context).startActivityForResult(intent, 0);
		((Activity) context).overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
	}

	/**
	 * 返回经销商带索引列表
	 * 
	 * @param context
	 */
	public static void openDlrIndexable(Context context) {
		Intent intent = new Intent();
		// Uses the same request code 0 as the dealer search, so one onActivityResult path can
		// handle either page.
		intent.setClass(context, DlrIndexableActivity.class);
		((Activity) context).startActivityForResult(intent, 0);
		((Activity) context).overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
	}

	/**
	 * 保养维修预约页面
	 * 
	 * @param context
	 */
	public static void openCareFixBooking(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, CareFixBookingFragmentActivity.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
	}

	/**
	 * 保养维修预约信息
	 * 
	 * @param context
	 */
	public static void openCareFixBookingInfo(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, CareFixBookingInfoActivity.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
	}

	/**
	 * 代保预约Final
	 * 
	 * @param context
	 */
	public static void openAgencyBooking(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, AgencybookingActivity.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
	}

	/**
	 * 二手车评估入口
	 * 
	 * @param context
	 */
	public static void openUsedCarAssessment(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, UsedCarAssessmentActivity.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
	}

	/**
	 * 查询二手车评估表
	 * 
	 * @param context
	 */
	public static void openUsedCarAssessmentInfo(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, UsedCarAssessmentInfoActivity.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
	}

	/**
	 * 事故救援
	 * 
	 * @param context
	 */
	public static void openUrgentSave(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, UrgentSaveActivity.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
	}

	/**
	 * 进入车联网服务主界面
	 * 
	 * @param context
	 */
	public static void openCarWings(Context context) {
		// The same open pattern is used from here down: a fresh Intent, startActivity, then the
		// transition, which needs an Activity context.
		Intent intent = new Intent();
		intent.setClass(context, CarWingsActivity.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
	}

	/**
	 * 车辆位置密码重置
	 */
	public static void openCarPositionSetPassword(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, CarPositionSetPasswordActivity.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
	}

	/**
	 * 车主秘书帮助
	 * 
	 * @param context
	 */
	public static void openCarwingsHelp(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, CarwingsHelpActivity.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
	}

	/**
	 * 车主秘书设置中心
	 */
	public static void openCarwingsSetting(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, CarwingsSettingActivity.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
	}

	/**
	 * 停车指南列表
	 * 
	 * @param context
	 */
	public static void openParkingGuide(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, ParkingGuideFragmentActivity.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
	}

	/**
	 * 充电桩
	 */
	public static void openChargePile(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, ChargePileActivity.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
	}

	/**
	 * NyanBao 主界面
	 * 
	 * @param context
	 */
	public static void openNyanBao(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, NyanBaoActivity.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
	}

	/**
	 * 车型百科
	 */
	public static void openCarWiki(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, CarWikiActivity.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
	}

	/**
	 * 租车服务 主tab
	 * 
	 * @param context
	 */
	public static void openCarRentalMain(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, CarRentalMainActivity.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
	}

	/**
	 * 租车服务 预约查询
	 * 
	 * @param context
	 */
	public static void openCarRentalBookingSearch(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, CarRentalBookingSearchActivity.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
	}

	/**
	 * 主页面提示再次按下返回退出
	 */
	public static void showExitToast(Context c) {
		// Only shows the message. This class keeps no state, so it does not track the timing
		// between back presses.
		Toast.makeText(c, R.string.press_again_exit, 3).show();
	}
}
