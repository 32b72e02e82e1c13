/*
 * Fetches the car's latest reported position off the main thread and shows it on the car-position
 * map screen. onPreExecute shows a progress dialog, and doInBackground sends a session request
 * that carries the stored VIN. onPostExecute, back on the UI thread, closes the dialog and picks a
 * toast from the result map. On success it also fills the last-update label, stores the
 * coordinates in the activity's location field and starts an asynchronous reverse-geocode through
 * the activity's GeocodeSearch. All state lives on the activity; the task holds only the activity
 * reference.
 */
package com.eltario.dfnapp.activity.carwings.carposition;

import android.os.AsyncTask;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.eltario.dfnapp.model.CompositeKey;
import com.eltario.dfnapp.model.UserInfoStore;
import com.eltario.dfnapp.router.RouterRequester;
import com.eltario.dfnapp.util.StringUtils;
import com.eltario.dfnapp.util.Navigator;
import com.lorrirex.common.data.DataResult;
import com.lorrirex.common.data.JsonUtil;
import com.lorrirex.common.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings({"unchecked"})
final class LoadPositionTask
    extends AsyncTask {
    // Activity whose context, application, dialog, views and geocoder this task uses; its context
    // and application are read on the worker thread, everything else on the UI thread.
    final CarPositionMapActivity activity;

    LoadPositionTask(CarPositionMapActivity carPositionMapActivity) {
        super();
        activity = carPositionMapActivity;
    }

    // Runs on the worker thread. Any exception from reading the VIN or sending the request leaves
    // the fresh map with return_type 3, which onPostExecute reports as a data error; otherwise the
    // requester's own map is returned as it is.
    private HashMap queryCarPosition() {
        HashMap result = new HashMap();
        try {
            String vin = UserInfoStore.getInstance(activity.context).getVin();
            RouterRequester requester = new RouterRequester(activity.context, activity.application);
            HashMap params = new HashMap();
            params.put("VIN", vin);
            // The request carries only the VIN, and the two codes in CompositeKey are passed
            // exactly as written.
            result = requester.sendRequestWithSession(params, new CompositeKey("2001", "20010064"));
        } catch (Exception e) {
            e.printStackTrace();
            result.put("return_type", Integer.valueOf(3));
        }
        return result;
    }

    @Override
    protected final Object doInBackground(Object params[]) {
        return queryCarPosition();
    }

    @Override
    protected final void onPostExecute(Object result) {
        HashMap resultMap;
        int returnType;
        resultMap = (HashMap) result;
        super.onPostExecute(result);
        // Closing the dialog before branching means it goes away on every outcome, including the
        // two error toasts below.
        if (activity.loadingDialog.isShowing()) {
            activity.dismissProgress();
        }
        returnType = StringUtils.toInt(resultMap.get("return_type"));
        // return_type 0 and 3 each get a fixed toast; any other value is treated as a server reply
        // whose DataResult sits under return_data.
        if (returnType == 0)
            Navigator.showToast(activity.context, "\u8BF7\u6253\u5F00\u7F51\u7EDC\u8FDE\u63A5\u540E\u91CD\u8BD5\uFF01");
        else
            if (3 == returnType) {
                Navigator.showToast(activity.context, "\u83B7\u53D6\u7F51\u7EDC\u6570\u636E\u9519\u8BEF\uFF01");
            } else {
                DataResult dataResult = (DataResult) resultMap.get("return_data");
                String message = null;
                // Success needs both the code "0000" and the business code "20010000", each
                // compared ignoring case; failing either check logs the whole DataResult and shows
                // the failure toast.
                if (!"0000".equalsIgnoreCase(dataResult.getErrorCode())) {
                    Logger.e("CarLockPositionActivity", (new StringBuilder("\u83B7\u53D6\u4F4D\u7F6E\u5931\u8D25\uFF1A")).append(dataResult.toString()).toString());
                    message = "\u8F66\u8F86\u5B9A\u4F4D\u5931\u8D25\uFF01";
                } else {
                    if ("20010000".equalsIgnoreCase(dataResult.getBusinessErrorCode())) {
                        try {
                            ObjectMapper objectMapper = JsonUtil.getJsonObjectMapper();
                            Logger.i("CarLockPositionActivity", (new StringBuilder("\u83B7\u53D6\u4F4D\u7F6E\u6210\u529F\uFF1A")).append(dataResult.getResult()).toString());
                            // The result string is parsed as a JSON array and only its first
                            // object is used, e.g.
                            // [{"RECEIVED_DATE":"x","LAT":"30.5","LON":"114.3"}] gives latitude
                            // 30.5 and longitude 114.3. An empty array, a non-string field or a
                            // bad number throws and lands in the catch below, which reports
                            // failure.
                            HashMap map = (HashMap) objectMapper.readValue(dataResult.getResult(), ArrayList.class).get(0);
                            activity.lastUpdateView.setText(((String) map.get("RECEIVED_DATE")).toString());
                            double latitude = Double.parseDouble(((String) map.get("LAT")).toString());
                            double longitude = Double.parseDouble(((String) map.get("LON")).toString());
                            activity.location = new LatLonPoint(latitude, longitude);
                            // Reverse-geocodes around the new point with a 200-metre radius in the
                            // AMAP coordinate system; the answer comes back later through the
                            // activity's GeocodeSearch, so the success toast appears before any
                            // address does.
                            RegeocodeQuery regeocodeQuery = new RegeocodeQuery(activity.location, 200F, GeocodeSearch.AMAP);
                            activity.geocodeSearch.getFromLocationAsyn(regeocodeQuery);
                            message = "\u5B9A\u4F4D\u6210\u529F\uFF01";
                        } catch (Exception exception) {
                            Logger.e("CarLockPositionActivity", "", exception);
                            message = "\u8F66\u8F86\u5B9A\u4F4D\u5931\u8D25\uFF01";
                        }
                    } else {
                        Logger.e("CarLockPositionActivity", (new StringBuilder("\u83B7\u53D6\u4F4D\u7F6E\u5931\u8D25\uFF1A")).append(dataResult.toString()).toString());
                        message = "\u8F66\u8F86\u5B9A\u4F4D\u5931\u8D25\uFF01";
                    }
                }
                // Every path of this branch sets message, so one toast reports the outcome.
                Navigator.showToast(activity.context, message);
            }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        CarPositionMapActivity.showGettingProgress(activity);
    }
}
