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
    final CarPositionMapActivity activity;

    LoadPositionTask(CarPositionMapActivity mainactivity) {
        super();
        activity = mainactivity;
    }

    private HashMap queryCarPosition() {
        HashMap hashMap = new HashMap();
        try {
            String s = UserInfoStore.getInstance(activity.context).getVin();
            RouterRequester routerRequester = new RouterRequester(activity.context, activity.application);
            HashMap parameterObj = new HashMap();
            parameterObj.put("VIN", s);
            hashMap = routerRequester.sendRequestWithSession(parameterObj, new CompositeKey("2001", "20010064"));
        } catch (Exception e1) {
            e1.printStackTrace();
            hashMap.put("return_type", Integer.valueOf(3));
        }
        return hashMap;
    }

    @Override
    protected final Object doInBackground(Object aobj[]) {
        return queryCarPosition();
    }

    @Override
    protected final void onPostExecute(Object obj) {
        HashMap hashMap;
        int i;
        hashMap = (HashMap) obj;
        super.onPostExecute(obj);
        if (activity.loadingDialog.isShowing()) {
            activity.dismissProgress();
        }
        i = StringUtils.toInt(hashMap.get("return_type"));
        if (i == 0)
            Navigator.showToast(activity.context, "\u8BF7\u6253\u5F00\u7F51\u7EDC\u8FDE\u63A5\u540E\u91CD\u8BD5\uFF01");
        else
            if (3 == i) {
                Navigator.showToast(activity.context, "\u83B7\u53D6\u7F51\u7EDC\u6570\u636E\u9519\u8BEF\uFF01");
            } else {
                DataResult dataresult = (DataResult) hashMap.get("return_data");
                String s = null;
                if (!"0000".equalsIgnoreCase(dataresult.getErrorCode())) {
                    Logger.e("CarLockPositionActivity", (new StringBuilder("\u83B7\u53D6\u4F4D\u7F6E\u5931\u8D25\uFF1A")).append(dataresult.toString()).toString());
                    s = "\u8F66\u8F86\u5B9A\u4F4D\u5931\u8D25\uFF01";
                } else {
                    if ("20010000".equalsIgnoreCase(dataresult.getBusinessErrorCode())) {
                        try {
                            ObjectMapper objectmapper = JsonUtil.getJsonObjectMapper();
                            Logger.i("CarLockPositionActivity", (new StringBuilder("\u83B7\u53D6\u4F4D\u7F6E\u6210\u529F\uFF1A")).append(dataresult.getResult()).toString());
                            HashMap map = (HashMap) objectmapper.readValue(dataresult.getResult(), ArrayList.class).get(0);
                            activity.lastUpdateView.setText(((String) map.get("RECEIVED_DATE")).toString());
                            double d = Double.parseDouble(((String) map.get("LAT")).toString());
                            double d1 = Double.parseDouble(((String) map.get("LON")).toString());
                            activity.location = new LatLonPoint(d, d1);
                            RegeocodeQuery regeocodequery = new RegeocodeQuery(activity.location, 200F, GeocodeSearch.AMAP);
                            activity.geocodeSearch.getFromLocationAsyn(regeocodequery);
                            s = "\u5B9A\u4F4D\u6210\u529F\uFF01";
                        } catch (Exception exception) {
                            Logger.e("CarLockPositionActivity", "", exception);
                            s = "\u8F66\u8F86\u5B9A\u4F4D\u5931\u8D25\uFF01";
                        }
                    } else {
                        Logger.e("CarLockPositionActivity", (new StringBuilder("\u83B7\u53D6\u4F4D\u7F6E\u5931\u8D25\uFF1A")).append(dataresult.toString()).toString());
                        s = "\u8F66\u8F86\u5B9A\u4F4D\u5931\u8D25\uFF01";
                    }
                }
                Navigator.showToast(activity.context, s);
            }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        CarPositionMapActivity.showGettingProgress(activity);
    }
}
