package com.eltario.dfnapp.task;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.model.CompositeKey;
import com.eltario.dfnapp.model.UserInfoStore;
import com.eltario.dfnapp.router.RouterRequester;
import com.eltario.dfnapp.util.StringUtils;
import com.jauker.widget.BadgeView;
import com.lorrirex.common.data.DataResult;
import com.lorrirex.common.data.JsonUtil;
import com.lorrirex.common.log.Logger;

import java.util.HashMap;

/**
 * 获取未读消息数量任务，数量以角标显示在目标控件上
 */
public final class GetUnReadNotificationCountTask extends AsyncTask {

    private final String logTag = "GetUnReadNotificationCountTask";
    private final DfnApplication app;
    private final Context context;
    private final BadgeView badgeView;
    private final View targetView;
    private final Byte msgType;    //消息类型，为null时统计全部消息
    HashMap params = new HashMap();

    /**
     * 统计全部未读消息
     */
    public GetUnReadNotificationCountTask(DfnApplication app, Context context, BadgeView badgeView, View targetView) {
        this.app = app;
        this.context = context;
        this.badgeView = badgeView;
        this.targetView = targetView;
        this.msgType = null;
    }

    /**
     * 统计某一类型的未读消息
     */
    public GetUnReadNotificationCountTask(DfnApplication app, Context context, BadgeView badgeView, View targetView, byte msgType) {
        this.app = app;
        this.context = context;
        this.badgeView = badgeView;
        this.targetView = targetView;
        this.msgType = Byte.valueOf(msgType);
    }

    private HashMap fetchCount() {
        HashMap resultMap = new HashMap();
        try {
            RouterRequester requester = new RouterRequester(context, app);
            resultMap = requester.sendRequestWithSession(params, new CompositeKey("2001", "20010007"));
        } catch (Exception e) {
            e.printStackTrace();
            resultMap.put("return_type", 3);
        }
        return resultMap;
    }

    @Override
    protected final Object doInBackground(Object... args) {
        return fetchCount();
    }

    @Override
    protected final void onPostExecute(Object results) {
        HashMap resultMap = (HashMap) results;
        super.onPostExecute(resultMap);
        int returnType = StringUtils.toInt(resultMap.get("return_type"));
        if (returnType != 2) {
            Logger.e(logTag, "获取未读消息数量失败：" + returnType);
            return;
        }
        DataResult dataResult = (DataResult) resultMap.get("return_data");
        if (!"0000".equalsIgnoreCase(dataResult.getErrorCode())) {
            Logger.e(logTag, "获取未读消息数量失败：" + dataResult.toString());
            return;
        }
        int count = 0;
        try {
            if (!"\"\"".equals(dataResult.getResult())) {
                HashMap data = JsonUtil.getJsonObjectMapper().readValue(dataResult.getResult(), HashMap.class);
                count = StringUtils.toInt(data.get("UNREAD_COUNT"));
            }
        } catch (Exception e) {
            Logger.e(logTag, "解析未读消息数量失败：" + dataResult.getResult(), e);
            return;
        }
        badgeView.setTargetView(targetView);
        badgeView.setBadgeCount(count);
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        params.put("VIN", UserInfoStore.getInstance(context).getVin());
        if (msgType != null) {
            params.put("MSG_TYPE", msgType.byteValue());
        }
    }
}
