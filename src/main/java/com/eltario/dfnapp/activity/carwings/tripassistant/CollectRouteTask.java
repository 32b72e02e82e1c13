/*
 * Sends the route held in a GroupItem to the server as a saved route and reports the outcome to
 * the user. onPreExecute shows a progress indicator on the UI thread, doInBackground calls
 * collectRoute to turn the route and its RankedInfo points into nested string maps and send them
 * with the session, and onPostExecute closes the progress and picks a message from the returned
 * map. The owning listener's activity is the shared state: its progress UI, handler, routePoints
 * and route view are touched only from onPreExecute and onPostExecute, never from the background
 * thread.
 */
package com.eltario.dfnapp.activity.carwings.tripassistant;

import android.os.AsyncTask;

import com.eltario.dfnapp.R;
import com.eltario.dfnapp.model.CompositeKey;
import com.eltario.dfnapp.model.GroupItem;
import com.eltario.dfnapp.model.RankedInfo;
import com.eltario.dfnapp.router.RouterRequester;
import com.eltario.dfnapp.util.Navigator;
import com.eltario.dfnapp.util.StringUtils;
import com.lorrirex.common.data.DataResult;
import com.lorrirex.common.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

final class CollectRouteTask extends AsyncTask {
    /**
     * Listener whose activity supplies the context and application for the request and receives
     * all progress, message and route-view updates.
     */
    final CollectRouteClickListener owner;
    private final GroupItem route;

    CollectRouteTask(CollectRouteClickListener listener, GroupItem groupItem) {
        this.owner = listener;
        this.route = groupItem;
    }

    /**
     * Builds VALUE -> {PLAN: VIN, PATH_NAME, TYPE; PARAM: {LIST: one map per point}} and sends it
     * with the fixed CompositeKey. Any exception, including a null item list, is caught and
     * returned as a map whose return_type is 3, so onPostExecute still has a type to branch on.
     */
    private HashMap collectRoute() {
        HashMap returnMap = new HashMap();
        try {
            RouterRequester requester = new RouterRequester(owner.activity, owner.activity.application);
            ArrayList itemList = new ArrayList();
            Iterator rankedInfoIter = this.route.getItems().iterator();
            while (rankedInfoIter.hasNext()) {
                RankedInfo rankedInfo = (RankedInfo) rankedInfoIter.next();
                HashMap itemMap = new HashMap();
                // Numeric values are sent as strings through String.valueOf, so a rank of 2 goes
                // out as "2". An empty item list still sends the request, with an empty LIST.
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
        return collectRoute();
    }

    @Override
    protected final void onPostExecute(Object output) {
        HashMap resultMap = (HashMap) output;
        super.onPostExecute(resultMap);
        // The progress indicator is closed before any branch, so the dialog opened in onPreExecute
        // goes away on success and on every failure alike.
        owner.activity.dismissProgress();
        int type = StringUtils.toInt(resultMap.get("return_type"));
        if (type == 0) {
            Navigator.showToast(owner.activity, "请打开网络连接后重试！");
        } else {
            if (3 == type) {
                Navigator.showToast(owner.activity, "获取网络数据错误！");
            } else {
                // Reached for any return_type other than 0 and 3. Success needs both the error
                // code and the business error code to match, compared ignoring case. If either one
                // differs, the failure is logged and shown.
                DataResult result = (DataResult) resultMap.get("return_data");
                if (!"0000".equalsIgnoreCase(result.getErrorCode()) || !"20010000".equalsIgnoreCase(result.getBusinessErrorCode())) {
                    Logger.e("TripAssistantActivity", "收藏路线到失败：" + result.toString());
                    Navigator.showToast(owner.activity, "收藏路线到失败");
                } else {
                    Logger.e("TripAssistantActivity", "收藏路线到成功：" + result.toString());
                    Navigator.showToast(owner.activity, "收藏路线到成功");
                    // On success the handler gets message 0, then the stored route points are
                    // cleared and the route view is reset, so the screen is ready for a new route.
                    owner.activity.handler.sendEmptyMessage(0);
                    owner.activity.routePoints.clear();
                    owner.activity.resetRouteView();
                }
            }
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        owner.activity.showProgress(R.string.submitting);
    }
}
