/*
 * Sends the route held in a GroupItem to the in-car unit through the server and reports the
 * outcome to the user. onPreExecute shows a progress indicator, doInBackground calls
 * sendRouteToCar to turn the route and its RankedInfo points into nested string maps and send them
 * with the session, and onPostExecute closes the progress and handles the result on the UI thread.
 * The owning listener's activity is shared state: on success its route points, route view and
 * input controls are reset so the user can plan a new route.
 */
package com.eltario.dfnapp.activity.carwings.tripassistant;

import android.os.AsyncTask;

import com.eltario.dfnapp.R;
import com.eltario.dfnapp.model.GroupItem;
import com.eltario.dfnapp.model.RankedInfo;
import com.eltario.dfnapp.router.RouterRequester;
import com.eltario.dfnapp.model.CompositeKey;
import com.eltario.dfnapp.util.Navigator;
import com.eltario.dfnapp.util.StringUtils;
import com.lorrirex.common.data.DataResult;
import com.lorrirex.common.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

final class SendRouteTask extends AsyncTask {
    /**
     * Listener whose activity supplies the request context and the widgets and route state that
     * are reset after a successful send.
     */
    final SendRouteClickListener owner;
    private final GroupItem route;

    SendRouteTask(SendRouteClickListener listener, GroupItem groupItem) {
        this.owner = listener;
        this.route = groupItem;
    }

    /**
     * Nests the data as VALUE -> {PLAN: VIN, PATH_NAME, TYPE; PARAM: {LIST: point maps}} and sends
     * it under the fixed CompositeKey. An exception at any step, such as a null item list, becomes
     * a map whose return_type is 3, so the UI callback always gets a map.
     */
    private HashMap sendRouteToCar() {
        HashMap returnMap = new HashMap();
        try {
            RouterRequester requester = new RouterRequester(this.owner.activity, this.owner.activity.application);
            ArrayList itemList = new ArrayList();
            Iterator rankedInfoIter = this.route.getItems().iterator();
            while (rankedInfoIter.hasNext()) {
                RankedInfo rankedInfo = (RankedInfo) rankedInfoIter.next();
                HashMap itemMap = new HashMap();
                // Each point's numbers are turned into strings, for example a latitude of 31.2
                // becomes "31.2". The maps are added in iterator order, and SORT_NO carries the
                // rank.
                itemMap.put("SORT_NO", String.valueOf(rankedInfo.getRank()));
                itemMap.put("NAME", rankedInfo.getCode());
                itemMap.put("TYPE", String.valueOf(rankedInfo.getCount()));
                itemMap.put("LONGITUDE", String.valueOf(rankedInfo.getLongitude()));
                itemMap.put("LATITUDE", String.valueOf(rankedInfo.getLatitude()));
                itemMap.put("CONDITION", String.valueOf(rankedInfo.getLevel()));
                itemMap.put("PHONE", rankedInfo.getCategory());
                itemMap.put("ADR", rankedInfo.getTitle());
                itemList.add(itemMap);
            }

            HashMap routeMap = new HashMap();
            routeMap.put("VIN", this.route.getVin());
            routeMap.put("PATH_NAME", this.route.getPathName());
            routeMap.put("TYPE", String.valueOf(this.route.getType()));
            HashMap parameterMap = new HashMap();
            parameterMap.put("LIST", itemList);
            HashMap valueMap = new HashMap();
            valueMap.put("PLAN", routeMap);
            valueMap.put("PARAM", parameterMap);

            HashMap dataRequest = new HashMap();
            dataRequest.put("VALUE", valueMap);
            return requester.sendRequestWithSession(dataRequest, new CompositeKey("2001", "20010061"));
        } catch (Exception e) {
            e.printStackTrace();
            returnMap.put("return_type", 3);
            return returnMap;
        }
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return sendRouteToCar();
    }

    @Override
    protected final void onPostExecute(Object output) {
        HashMap resultMap = (HashMap) output;
        super.onPostExecute(resultMap);
        // Dismissing first means the progress opened in onPreExecute is closed whichever branch
        // runs below.
        this.owner.activity.dismissProgress();
        int type = StringUtils.toInt(resultMap.get("return_type"));
        if (type == 0) {
            Navigator.showToast(this.owner.activity, "请打开网络连接后重试！");
        } else {
            if (3 == type) {
                Navigator.showToast(this.owner.activity, "获取网络数据错误！");
            } else {
                // Only return types other than 0 and 3 reach here. Both the error code and the
                // business error code must match, ignoring case, for the send to count as
                // successful.
                DataResult result = (DataResult) resultMap.get("return_data");
                if (!"0000".equalsIgnoreCase(result.getErrorCode()) || !"20010000".equalsIgnoreCase(result.getBusinessErrorCode())) {
                    Logger.e("TripAssistantActivity", "发送路线到车载机失败：" + result.toString());
                    Navigator.showToast(this.owner.activity, "发送路线到车载机失败");
                } else {

                    Logger.e("TripAssistantActivity", "发送路线到车载机成功：" + result.toString());
                    // Message 0 goes to the activity's handler before the point list is cleared
                    // and the route view reset.
                    this.owner.activity.handler.sendEmptyMessage(0);
                    this.owner.activity.routePoints.clear();
                    this.owner.activity.resetRouteView();
                    // Re-enables the search field and the POI and favourite buttons so the user
                    // can start building a new route.
                    this.owner.activity.searchEditText.setEnabled(true);
                    this.owner.activity.poiButton.setEnabled(true);
                    this.owner.activity.favouriteButton.setEnabled(true);
                    // Success is confirmed with a dialog rather than a toast; only the failure
                    // path uses a toast here.
                    Navigator.showSendSuccessDialog(this.owner.activity);
                }
            }
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        this.owner.activity.showProgress(R.string.submitting);
    }

}
