/*
 * Fetches the signed-in member's card and point data in the background and writes it into the
 * fields and views of the owning AccountInfoActivity. doInBackground sends the stored IC card
 * number through RouterRequester with a session. onPostExecute runs on the UI thread and branches
 * on the "return_type" in the result map before it parses the JSON payload. The reply's "Member",
 * "Point" and "VirtualPoint" entries are read in that order. The point total shown is built up
 * across the last two, so the order of those blocks matters.
 */
package com.eltario.dfnapp.activity;

import android.os.AsyncTask;

import com.eltario.dfnapp.R;
import com.eltario.dfnapp.model.CompositeKey;
import com.eltario.dfnapp.model.UserInfoStore;
import com.eltario.dfnapp.router.RouterRequester;
import com.eltario.dfnapp.util.Navigator;
import com.eltario.dfnapp.util.StringUtils;
import com.lorrirex.common.data.DataResult;
import com.lorrirex.common.data.JsonUtil;
import com.lorrirex.common.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 获取会员卡及积分信息任务
 */
final class AccountInfoLoadTask extends AsyncTask<Object, Object, Object> {
	/**
	 * The activity whose context, application, views and point fields this task reads and writes.
	 */
	final AccountInfoActivity activity;

	AccountInfoLoadTask(AccountInfoActivity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("unchecked")
	private HashMap requestMemberInfo() {
		final UserInfoStore userStore = UserInfoStore
				.getInstance(activity.context);
		String icCardNo = userStore.getIcCardNo();
		HashMap returnMap = new HashMap();
		try {
			RouterRequester requester = new RouterRequester(activity.context,
					activity.application);
			HashMap inParameters = new HashMap();
			inParameters.put("IC_CARD_NO", icCardNo);
			CompositeKey apiKey = new CompositeKey("2001", "20010014");
			returnMap = requester.sendRequestWithSession(inParameters, apiKey);
		} catch (Exception e) {
			e.printStackTrace();
			// Marks the result as a local failure, which onPostExecute reports with the data-error
			// toast.
			returnMap.put("return_type", 3);
		}
		return returnMap;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected final Object doInBackground(Object... params) {
		return requestMemberInfo();
	}

	@SuppressWarnings({ "unchecked" })
	@Override
	protected final void onPostExecute(Object result) {
		HashMap returnMap = (HashMap) result;
		super.onPostExecute(returnMap);
		// Only 0 and 3 are handled as failures here; every other value goes on to read
		// "return_data" as a DataResult.
		int returnType = StringUtils.toInt(returnMap.get("return_type"));
		if (0 == returnType) {
			// 请打开网络连接后重试！
			Navigator.showToast(activity.context,
					"\u8bf7\u6253\u5f00\u7f51\u7edc\u8fde\u63a5\u540e\u91cd\u8bd5\uff01");
		} else if (3 == returnType) {
			// 获取网络数据错误
			Navigator.showToast(activity.context,
					"\u83b7\u53d6\u7f51\u7edc\u6570\u636e\u9519\u8bef\uff01");
		} else {
			String serviceType = new String();
			DataResult dataResult = (DataResult) returnMap.get("return_data");

			// Only the transport-level code "0000" counts as success; on anything else the reply
			// is logged and no view is touched.
			if (!"0000".equalsIgnoreCase(dataResult.getErrorCode())) {
				// 获取个人积分信息失败
				Logger.e(
						"AccountInfoActivity",
						"\u83b7\u53d6\u4e2a\u4eba\u79ef\u5206\u4fe1\u606f\u5931\u8d25\uff1a"
								+ dataResult.toString());
			} else {
				try {
					String result1 = dataResult.getResult();
					HashMap<String, Object> result2 = JsonUtil
							.getJsonObjectMapper().readValue(result1,
									HashMap.class);

					// An empty string for "Member" skips the card block. Otherwise the value is
					// cast to a list of maps, and only its first entry is shown.
					if (!result2.get("Member").toString().equals("")) {
						ArrayList<HashMap<String, Object>> memberDataList = (ArrayList<HashMap<String, Object>>) result2
								.get("Member");
						if (memberDataList.size() > 0) {
							HashMap<String, Object> memberCard = memberDataList
									.get(0);
							activity.personCardNumView
									.setText((CharSequence) memberCard
											.get("IC_CARD_NO"));
							activity.personCardClassView
									.setText((CharSequence) memberCard
											.get("CARD_DEGREE_NAME"));
							activity.yearBusinessTimesView
									.setText((CharSequence) memberCard
											.get("YEAR_BUSINESS_TIMES"));
							activity.joinDateView
									.setText((CharSequence) memberCard
											.get("JOIN_DATE"));
							activity.endDateView.setText((CharSequence) memberCard
									.get("END_DATE"));
							// The end date is also stored on the activity, not just displayed.
							activity.pointsEndDate = (String) memberCard
									.get("END_DATE");
						}
					}
					if (!result2.get("Point").toString().equals("")) {
						ArrayList<HashMap<String, Object>> pointList = (ArrayList<HashMap<String, Object>>) result2
								.get("Point");
						if (pointList.size() > 0) {
							HashMap<String, Object> pointMap = pointList
									.get(0);
							// A blank value leaves the activity's previous figure in place; a
							// non-blank one is parsed as a double.
							if (!StringUtils.isBlank(String.valueOf(pointMap
									.get("PV_CAN_USE_POINT")))) {
								activity.pvCanUsePoint = Double
										.parseDouble(String.valueOf(pointMap
												.get("PV_CAN_USE_POINT")));
							}
							if (!StringUtils.isBlank(String.valueOf(pointMap
									.get("DLR_CAN_USE_POINT")))) {
								activity.dlrCanUsePoint = Double
										.parseDouble(String.valueOf(pointMap
												.get("DLR_CAN_USE_POINT")));
							}
							// Usable points are the sum of both kinds; for example, 120.5 PV
							// points and 30 dealer points give 150.5.
							activity.pointsReserved = activity.pvCanUsePoint
									+ activity.dlrCanUsePoint;
							activity.cardBalanceView.setText(String
									.valueOf(pointMap
											.get("MEMBER_CARD_BALANCE")));
							activity.memberFoursView.setText((CharSequence) pointMap
									.get("DLR_NAME"));
						} else {
							// An empty Point list and an empty Point value both show the same
							// no-data toast.
							Navigator.showToastResource(activity.context,
									R.string.point_no_data);
						}
					} else {
						Navigator.showToastResource(activity.context,
								R.string.point_no_data);
					}

					// Virtual points are summed over every entry, not just the first; for example,
					// entries of 10 and 5 add 15.
					double inventedPoint = 0.0;
					if (!result2.get("VirtualPoint").toString().equals("")) {
						ArrayList<HashMap<String, Object>> inventedPointList = (ArrayList<HashMap<String, Object>>) result2
								.get("VirtualPoint");
						if (inventedPointList.size() > 0) {
							for (HashMap<String, Object> inventedPointMap : inventedPointList) {
								if (!StringUtils.isBlank(String
										.valueOf(inventedPointMap
												.get("INVENTED_POIOT")))) {
									inventedPoint += Double
											.parseDouble(String
													.valueOf(inventedPointMap
															.get("INVENTED_POIOT")));
								}
							}
						}
					}
					// Added on top of the sum set above, so the displayed total is PV plus dealer
					// plus virtual points; for example, 150.5 + 15 shows "165.5".
					activity.pointsReserved = activity.pointsReserved
							+ inventedPoint;
					activity.pointsView.setText(activity.pointsReserved
							+ "");
				} catch (Exception e) {
					// Any parse or cast failure is only logged, and views already filled before
					// the failure keep their new values.
					Logger.e("AccountInfoActivity", "", e);
				}
			}
		}
	}
}
