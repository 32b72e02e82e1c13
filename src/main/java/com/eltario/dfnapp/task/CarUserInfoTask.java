/*
 * Fetches the details of the vehicle's user for the stored VIN and shows the name, phone and
 * customer number. onPostExecute first fills the views from the app's cached personal info, hides
 * the avatar and makes the layout unclickable. A server response replaces those values, shows the
 * avatar and makes the layout clickable only when it has error code "0000", business code
 * "20010000" and a parsable first record. Every failure is only logged, leaving the cached values
 * on screen.
 */
package com.eltario.dfnapp.task;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.model.CompositeKey;
import com.eltario.dfnapp.model.UserInfoStore;
import com.eltario.dfnapp.router.RouterRequester;
import com.eltario.dfnapp.util.StringUtils;
import com.lorrirex.common.data.DataResult;
import com.lorrirex.common.data.JsonUtil;
import com.lorrirex.common.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public final class CarUserInfoTask extends AsyncTask
{
    private Context            context;
    private DfnApplication     app;
    private RelativeLayout     layout;
    private TextView           nameView;
    private TextView           phoneView;
    private TextView           custNoView;
    private ImageView          avatarView;

    public CarUserInfoTask(Context context, DfnApplication app, RelativeLayout layout,
            TextView nameView, TextView phoneView, TextView custNoView, ImageView avatarView)
    {
        this.context = context;
        this.app = app;
        this.layout = layout;
        this.nameView = nameView;
        this.phoneView = phoneView;
        this.custNoView = custNoView;
        this.avatarView = avatarView;
    }

    private HashMap requestUserInfo()
    {
        // Starts as an empty map so a thrown exception still returns a map carrying return_type 3.
        HashMap dataMap = new HashMap();

        try
        {
            UserInfoStore userStore = UserInfoStore.getInstance(context);
            String VIN = userStore.getVin();
            RouterRequester requester = new RouterRequester(context, app);      
            HashMap<String,Object> paramMap = new HashMap<String,Object>();
            paramMap.put("VIN", VIN);
            
            CompositeKey compositeKey = new CompositeKey("2001", "20010068");
            dataMap = requester.sendRequestWithSession(paramMap, compositeKey);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            dataMap.put("return_type", 3);
        }
        return dataMap;
    }

    @Override
    protected final Object doInBackground(Object... params)
    {
        return requestUserInfo();
    }

    @SuppressWarnings({"unused", "unchecked"})
	@Override
    protected final void onPostExecute(Object result)
    {
        super.onPostExecute(result);
        HashMap dataMap = (HashMap) result;
        
        // Fallback state is set before the response is examined, so any failure below leaves the
        // cached values showing and the layout unclickable.
        layout.setClickable(false);
        // Calls toString on each value outside any try block, so the cached map must hold
        // CUST_NAME, PHONE and CUST_NO or this throws on the UI thread.
        HashMap info = app.getPersonalInfo();
        nameView.setText(info.get("CUST_NAME").toString());
        phoneView.setText(info.get("PHONE").toString());
        custNoView.setText(info.get("CUST_NO").toString());
        avatarView.setVisibility(View.GONE);

        int returnType = StringUtils.toInt(dataMap.get("return_type"));
        // 返回类型：0-网络错误 3-服务器、客户端数据异常 其他-请求成功
        if (0 == returnType)
        { // 网络错误
            Logger.e("GetCarUserInfoTask", "请打开网络连接后重试！");
        }
        else if (3 == returnType)
        { // 服务器、客户端数据异常
            Logger.e("GetCarUserInfoTask", "获取网络数据错误！");
        }
        else
        {
            String info1 = new String();
            DataResult data = (DataResult) dataMap.get("return_data");
            if (!"0000".equalsIgnoreCase(data.getErrorCode()))
            { // 获取使用人信息失败
                Logger.e("GetCarUserInfoTask", "获取使用人信息失败：" + data.toString());
            }
            else if (!"20010000".equalsIgnoreCase(data.getBusinessErrorCode()))
            {
                Logger.e("GetCarUserInfoTask", "获取使用人信息失败：" + data.toString());
            }
            else
            {
                try
                {
                    // 返回使用人信息
                    info1 = data.getResult();
                    ArrayList<HashMap> maps = (ArrayList<HashMap>) JsonUtil.getJsonObjectMapper().readValue(info1,
                                                                                                            ArrayList.class);
                    // Only the first record is shown. An empty array throws here, and the catch
                    // logs it before the layout is made clickable.
                    HashMap userInfo = maps.get(0);
                    layout.setClickable(true);
                    // Values are cast to CharSequence, so a non-string value throws into the catch
                    // after the layout has already been made clickable.
                    nameView.setText((CharSequence) (userInfo.get("CUST_NAME")));
                    phoneView.setText((CharSequence) (userInfo.get("PHONE")));
                    custNoView.setText((CharSequence) (userInfo.get("CUST_NO")));
                    avatarView.setVisibility(View.VISIBLE);
                }
                catch (Exception e)
                {
                    Logger.e("GetCarUserInfoTask", "", e);
                }
            }
        }
    }
}
