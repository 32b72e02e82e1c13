/*
 * Fetches the rental service items for the current booking and fills the step-three screen's three
 * service lists. onPreExecute copies the activity's bookingMap into params and sets the request
 * key, and doInBackground sends them through RouterRequester. onPostExecute parses the JSON array
 * into maps and works out each item's total PRICE from its UNIT and the activity's rentalDays. It
 * then adds one CarRentalServiceTypeView per item to the boutique, value-added or insurance layout
 * according to SERVICETYPE. Any list left with no children shows its "none" text view.
 */
package com.eltario.dfnapp.activity.carrental;

import android.os.AsyncTask;
import android.view.View;

import com.eltario.dfnapp.R;
import com.eltario.dfnapp.model.CompositeKey;
import com.eltario.dfnapp.model.ServiceItem;
import com.eltario.dfnapp.router.RouterRequester;
import com.eltario.dfnapp.util.Navigator;
import com.eltario.dfnapp.util.StringUtils;
import com.eltario.dfnapp.view.CarRentalServiceTypeView;
import com.lorrirex.common.data.DataResult;
import com.lorrirex.common.data.JsonUtil;
import com.lorrirex.common.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

final class LoadServiceItemsTask extends AsyncTask {

    final CarRentalBookingStepThreeActivity activity;

    /**
     * These fields are filled at different times: params and request on the UI thread in
     * onPreExecute, resultMap in the background. AsyncTask runs onPreExecute before
     * doInBackground, and that order lets the background request read them.
     */
    HashMap resultMap = new HashMap();
    HashMap params = new HashMap();
    CompositeKey request = null;

    LoadServiceItemsTask(CarRentalBookingStepThreeActivity activity) {
        this.activity = activity;
    }

    /**
     * 提交预约信息到服务器查询服务项目
     */
    private HashMap requestServiceItems() {
        try {
            RouterRequester requester = new RouterRequester(activity,
                    activity.application);
            HashMap requestParams = new HashMap();
            // The booking fields sit under "PARAM"; the outer map holds nothing else.
            requestParams.put("PARAM", params);
            resultMap = requester.sendRequest(requestParams, request);
        } catch (Exception e) {
            e.printStackTrace();
            // On an exception, resultMap keeps what it held before, which is the initial empty map
            // if sendRequest never returned, plus return_type 3. onPostExecute turns that into the
            // returned-data error toast.
            resultMap.put("return_type", 3);
        }
        return resultMap;
    }

    @Override
    protected Object doInBackground(Object... arrayOfObject) {

        return requestServiceItems();
    }

    @Override
    protected void onPostExecute(Object result) {
        HashMap resultMap = (HashMap) result;
        super.onPostExecute(resultMap);

        // Dismissed before any check of the result, so the dialog closes for failures too.
        activity.dismissProgress();

        // An exception while parsing or building views ends in the returned-data error toast.
        // Views added before the exception stay in their layouts.
        try {

            int returnType = StringUtils.toInt(resultMap.get("return_type"));

            if (returnType == 0) {
                Navigator.showToastResource(activity.context,
                        R.string.network_error);

            } else if (3 == returnType) {
                Navigator.showToastResource(activity.context,
                        R.string.network_returndata_error);
            } else {
                DataResult dataResult = (DataResult) resultMap
                        .get("return_data");

                // An empty result comes back as a string made of two double-quote characters. In
                // that case nothing is parsed, and all three lists show their empty text.
                if (!"\"\"".equals(dataResult.getResult())) {
                    String format1 = activity.context.getResources()
                            .getString(R.string.insureservice_describe);
                    String format2 = activity.context.getResources()
                            .getString(R.string.boutiqueservice_describe);
                    // Each element of the array becomes a HashMap, whose fields are then cast to
                    // String by the key names below.
                    ArrayList<HashMap> servies = JsonUtil.getJsonObjectMapper().readValue(
                            dataResult.getResult(), ArrayList.class);
                    for (HashMap aServie : servies) {
                        try {
                            String unit = (String) aServie.get("UNIT");
                            if (unit.equals("1")) {
                                // 总价＝单价
                                aServie.put("PRICE", (String) aServie
                                        .get("PRICE"));
                            } else if (unit.equals("2")) {
                                // 总价＝单价*天数
                                double price = Double
                                        .parseDouble((String) aServie
                                                .get("PRICE"));
                                // Per-day total: PRICE "100" with rentalDays 3 gives "300.0". The
                                // string is built from a double, so it always has a decimal part.
                                aServie.put("PRICE",
                                        (price * activity.rentalDays) + "");

                            } else if (unit.equals("3")) {
                                // 总价＝（单价/30）*天数
                                double price = Double
                                        .parseDouble((String) aServie
                                                .get("PRICE"));
                                // Divided by 30, then multiplied by the days, in double
                                // arithmetic: PRICE "300" with rentalDays 10 gives 300 / 30 * 10 =
                                // "100.0".
                                aServie.put("PRICE",
                                        (price / 30 * activity.rentalDays) + "");
                            } else {

                                // Unit 1 and any unrecognised unit keep PRICE exactly as the
                                // server sent it.
                                aServie.put("PRICE", (String) aServie
                                        .get("PRICE"));
                            }

                        } catch (NumberFormatException e) {
                            // A non-numeric PRICE on a unit 2 or 3 item is logged and the raw
                            // price is kept, so one bad item does not stop the rest of the list.
                            Logger.e("CarRentalBookingStepThreeActivity", e);
                            aServie.put("PRICE", (String) aServie
                                    .get("PRICE"));
                        }

                        // Built after the price step, so the ServiceItem holds the computed total,
                        // not the unit price.
                        ServiceItem theServiceItem = new ServiceItem(
                                (String) aServie.get("SERVICETYPE"),
                                (String) aServie.get("SERVICEITEMNO"),
                                (String) aServie.get("SERVICEITEMNAME"),
                                (String) aServie.get("SERVICEITEMDESC"),
                                (String) aServie.get("PRICE"),
                                (String) aServie.get("COVERAGE"),
                                (String) aServie.get("REMARK"),
                                (String) aServie.get("UPTDATETIME"),
                                (String) aServie.get("UNIT"));
                        // Each view receives the activity's selectedServices together with its own
                        // item.
                        CarRentalServiceTypeView serviceTypeView = new CarRentalServiceTypeView(
                                activity.context, activity.selectedServices,
                                theServiceItem);

                        // An item whose SERVICETYPE is not "1", "2" or "3" still gets a view, but
                        // the view is never added, so the item does not appear.
                        if ("1".equals(aServie.get("SERVICETYPE"))) {
                            // 精品服务
                            serviceTypeView.setServiceName((String) aServie
                                    .get("SERVICEITEMNAME"));
                            serviceTypeView.setServiceDescribe(String
                                    .format(format2, aServie.get("PRICE"))
                            );

                            activity.boutiqueServiceLayout.addView(serviceTypeView);
                        } else if ("2".equals(aServie.get("SERVICETYPE"))) {
                            // 增值服务
                            serviceTypeView.setServiceName((String) aServie
                                    .get("SERVICEITEMNAME"));

                            serviceTypeView.setServiceDescribe(String
                                    .format(format2, aServie.get("PRICE")));
                            // Only value-added items show the describe button.
                            serviceTypeView.showDescribeButton();// 显示描述按钮
                            activity.valueAddedLayout.addView(serviceTypeView);
                        } else if ("3".equals(aServie.get("SERVICETYPE"))) {
                            // 保险服务
                            serviceTypeView.setServiceName((String) aServie
                                    .get("SERVICEITEMNAME"));
                            // The insurance text fills two arguments, price and COVERAGE, from
                            // format1. The other two types fill only the price, from format2.
                            serviceTypeView.setServiceDescribe(String.format(format1,
                                    aServie.get("PRICE"), aServie
                                            .get("COVERAGE")));
                            activity.insureServiceLayout.addView(serviceTypeView);

                        }
                    }
                    // Checked after the loop, so a list shows its empty text only when no item of
                    // its type was added.
                    if (activity.boutiqueServiceLayout.getChildCount() <= 0) {
                        activity.noBoutiqueServiceText.setVisibility(View.VISIBLE);
                    }
                    if (activity.valueAddedLayout.getChildCount() <= 0) {
                        activity.noValueAddedText.setVisibility(View.VISIBLE);
                    }
                    if (activity.insureServiceLayout.getChildCount() <= 0) {
                        activity.noInsureServiceText.setVisibility(View.VISIBLE);
                    }

                } else {
                    activity.noInsureServiceText.setVisibility(View.VISIBLE);
                    activity.noBoutiqueServiceText.setVisibility(View.VISIBLE);
                    activity.noValueAddedText.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            Navigator.showToastResource(activity.context,
                    R.string.network_returndata_error);
        }
    }

    @Override
    protected void onPreExecute() {
        // putAll copies bookingMap's entries when the task starts, so entries put into bookingMap
        // later do not reach this request.
        params.putAll(activity.bookingMap);
        // 服务请求参数
        request = new CompositeKey("2001", "20010073");
        super.onPreExecute();
    }
}
