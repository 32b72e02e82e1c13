/*
 * Loads the vehicle's saved routes from the server and shows them in a new list dialog.
 * doInBackground sends the VIN with a destination type. onPostExecute rebuilds GroupItems of
 * RankedInfo points from the reply's DESTINATION headers and DESTINATION_D points. The activity is
 * set as the dialog's item-select listener, so a picked route is handled there. The new dialog
 * replaces the activity's roadDialog field, which the road dialog listeners in this package act
 * on.
 */
package com.eltario.dfnapp.activity.carwings.tripassistant;

import android.os.AsyncTask;
import android.view.View;

import com.eltario.dfnapp.R;
import com.eltario.dfnapp.adapter.DestinationGroupAdapter;
import com.eltario.dfnapp.dialog.SearchListDialog;
import com.eltario.dfnapp.model.CompositeKey;
import com.eltario.dfnapp.model.GroupItem;
import com.eltario.dfnapp.model.RankedInfo;
import com.eltario.dfnapp.model.UserInfoStore;
import com.eltario.dfnapp.router.RouterRequester;
import com.eltario.dfnapp.util.Navigator;
import com.eltario.dfnapp.util.StringUtils;
import com.lorrirex.common.data.DataResult;
import com.lorrirex.common.data.JsonUtil;
import com.lorrirex.common.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

final class FetchDestinationsTask extends AsyncTask {
    final TripAssistantActivity activity;

    FetchDestinationsTask(TripAssistantActivity activity) {
        this.activity = activity;
    }

    private HashMap fetchDestinations() {
        HashMap returnMap = new HashMap();
        try {
            HashMap dataRequest = new HashMap();
            dataRequest.put("VIN", UserInfoStore.getInstance(this.activity).getVin());
            // Requests destination type 1, the same number CollectRouteClickListener gives the
            // routes it saves.
            dataRequest.put("DESTINATION_TYPE", 1);
            RouterRequester serviceRequester = new RouterRequester(this.activity, this.activity.application);
            return serviceRequester.sendRequestWithSession(dataRequest, new CompositeKey("2001", "20010065"));
        } catch (Exception e) {
            e.printStackTrace();
            returnMap.put("return_type", 3);
        }
        return returnMap;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return fetchDestinations();
    }

    @Override
    protected final void onPostExecute(Object output) {
        HashMap resultMap = (HashMap) output;
        super.onPostExecute(resultMap);
        this.activity.dismissProgress();
        // Branches as CollectRouteTask does: 0 and 3 get fixed toasts, and any other value must
        // carry a DataResult under return_data.
        int type = StringUtils.toInt(resultMap.get("return_type"));
        if (type == 0) {
            Navigator.showToast(this.activity, "请打开网络连接后重试！");
        } else {
            if (3 == type) {
                Navigator.showToast(this.activity, "获取网络数据错误！");
            } else {
                DataResult result = (DataResult) resultMap.get("return_data");
                if (!"0000".equalsIgnoreCase(result.getErrorCode())) {
                    Logger.e("TripAssistantActivity", "获取收藏路径失败：" + result.toString());
                    Navigator.showToastResource(this.activity, R.string.getdestinationerror);
                } else if ("\"\"".equals(result.getResult())) {
                    Logger.d("TripAssistantActivity", "没有收藏路径：" + result.toString());
                    Navigator.showToastResource(this.activity, R.string.getdestinationemptyerror);
                } else {
                    try {
                        Logger.i("TripAssistantActivity", "获取收藏路径成功：" + result.getResult());
                        // The reply is parsed into a HashMap, and every field below is cast to
                        // String before parsing, so a value sent as a bare JSON number fails the
                        // cast and ends in the catch block.
                        HashMap data = JsonUtil.getJsonObjectMapper().readValue(result.getResult(), HashMap.class);
                        ArrayList destinations = (ArrayList) data.get("DESTINATION");
                        ArrayList destinationPoints = (ArrayList) data.get("DESTINATION_D");
                        ArrayList paths = new ArrayList();
                        Iterator destinationIter = destinations.iterator();
                        while (destinationIter.hasNext()) {
                            HashMap destination = (HashMap) destinationIter.next();
                            // The header's TYPE string is parsed into the GroupItem type; a
                            // missing or non-numeric value throws and no dialog is shown.
                            GroupItem groupItem = new GroupItem((String) destination.get("VIN"), (String) destination.get("PATH_NAME"), Integer.parseInt((String) destination.get("TYPE")));
                            ArrayList items = new ArrayList();
                            // The whole point list is scanned once for each header, and
                            // CW_DESTINATION_ID is matched without regard to case, so points keep
                            // the server's order. Example: headers A and B with points tagged A,
                            // B, A give route A the first and third points and route B the second.
                            Iterator pointIter = destinationPoints.iterator();
                            while (pointIter.hasNext()) {
                                HashMap point = (HashMap) pointIter.next();
                                if (((String) point.get("CW_DESTINATION_ID")).equalsIgnoreCase((String) destination.get("CW_DESTINATION_ID"))) {
                                    RankedInfo rankedInfo = new RankedInfo();
                                    rankedInfo.setCode((String) point.get("NAME"));
                                    rankedInfo.setTitle((String) point.get("ADR"));
                                    rankedInfo.setCategory((String) point.get("PHONE"));
                                    // Fields are filled in the same pairing the upload uses: TYPE
                                    // into count, SORT_NO into rank and CONDITION into level.
                                    rankedInfo.setCount(Integer.parseInt((String) point.get("TYPE")));
                                    rankedInfo.setLatitude(Double.parseDouble((String) point.get("LATITUDE")));
                                    rankedInfo.setLongitude(Double.parseDouble((String) point.get("LONGITUDE")));
                                    rankedInfo.setRank(Integer.parseInt((String) point.get("SORT_NO")));
                                    rankedInfo.setLevel(Integer.parseInt((String) point.get("CONDITION")));
                                    items.add(rankedInfo);
                                }
                            }
                            groupItem.setItems(items);
                            paths.add(groupItem);
                        }
                        // Each successful fetch builds a fresh dialog and overwrites the
                        // activity's previous reference before showing it.
                        this.activity.roadDialog = new SearchListDialog(this.activity);
                        this.activity.roadDialog.setTitle(R.string.roadsnames_title);
                        this.activity.roadDialog.setTitleLineVisibility(View.GONE);
                        this.activity.roadDialog.hideSearchLayout();
                        this.activity.roadDialog.setAdapter(new DestinationGroupAdapter(this.activity, paths));
                        this.activity.roadDialog.setItemSelectListener(this.activity);
                        this.activity.roadDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.e("TripAssistantActivity", e);
                        Navigator.showToastResource(this.activity, R.string.network_returndata_error);
                    }
                }
            }
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        this.activity.showProgress(R.string.getting);
    }
}
