/*
 * Sends business requests to a router service whose host and port come from the AppConfig keys
 * ROUTER_IP and ROUTER_PORT. Both methods build the same URL and add device and app fields to the
 * caller's paramMap. They wrap it in a RouterDataParam addressed by the CompositeKey's code and
 * serial, then wait for HttpClient to return a DataResult. The HashMap result holds return_type 0
 * when the app reports no network, and 2 with the DataResult under return_data when a reply is
 * stored. sendRequestWithSession also sends USER_ID, and on business code 20010001 it calls
 * sendRequest with a stored login parameter before sending the same request again.
 */
package com.eltario.dfnapp.router;

import android.content.Context;

import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.model.CompositeKey;
import com.eltario.dfnapp.util.AppConfig;
import com.lorrirex.common.data.DataResult;
import com.lorrirex.common.data.RouterDataParam;
import com.lorrirex.common.enums.CipherType;
import com.lorrirex.common.log.Logger;
import com.lorrirex.common.mobile.MobileUtil;
import com.lorrirex.common.net.http.HttpClient;
import com.lorrirex.common.update.UpdateManager;

import java.util.HashMap;

/**
 * 路由器请求发送器。
 */
public final class RouterRequester {

    /**
     *  应用程序上下文。
     */
    private final DfnApplication app;

    /**
     *  UI组件上下文。
     */
    private final Context context;

    /**
     * 构造函数。
     * @param context  UI组件上下文
     * @param app  应用程序上下文
     */
    public RouterRequester(Context context, DfnApplication app) {
        super();
        this.context = context;
        this.app = app;
    }

    /**
     * 发送一般业务访问请求。
     * @param paramMap  键值对
     * @param compositeKey  组合键
     * @return HashMap
     */
    public final HashMap sendRequest(HashMap paramMap, CompositeKey compositeKey) {
        // 读取路由器地址。
        AppConfig config = AppConfig.getInstance(this.context);
        String ip = config.getValue("ROUTER_IP");
        String port = config.getValue("ROUTER_PORT");

        // 服务地址。
        String ServerName = "LYAPPServer";
        String uri = "/" + ServerName + "/WSDLServices";
        String url = "http://" + ip + ":" + port + uri;

        HashMap retMap = new HashMap();
        // The caller's map is changed in place, and these five keys overwrite any values it
        // already held under the same names.
        if (this.app.isNetworkConnected()) {
            // 设置默认请求参数。
            paramMap.put("devicetype", String.valueOf(this.app.getDeviceType().value()));
            paramMap.put("devicetoken", MobileUtil.getDeviceId(this.context));
            paramMap.put("appname", this.app.getName());
            paramMap.put("appversion", UpdateManager.getInstance(this.context).getLocalVersion());
            paramMap.put("ipaddress", DfnApplication.getLocalIpAddress());
            RouterDataParam dataParam = new RouterDataParam();
            dataParam.setParams(paramMap);
            dataParam.setDefault(true);
            dataParam.setCipherType(CipherType.None);
            dataParam.setServerCode(compositeKey.getCode());
            dataParam.setFounctionCode(compositeKey.getSerial());
            // 发送请求数据并接收响应数据。
            DataResult result = new HttpClient(url).send(dataParam);
            // Only the network check is made here, and result is stored without looking at its
            // error codes, so callers must inspect them.
            retMap.put("return_type", 2);
            retMap.put("return_data", result);
        } else {
            retMap.put("return_type", 0);
        }

        return retMap;
    }

    /**
     * 发送带用户身份的业务请求。用户缓存过期时先重新登录，再重发请求。
     * @param paramMap  键值对
     * @param compositeKey  组合键
     * @return HashMap
     */
    public final HashMap sendRequestWithSession(HashMap paramMap, CompositeKey compositeKey) {
        // 读取路由器地址。
        AppConfig config = AppConfig.getInstance(this.context);
        String ip = config.getValue("ROUTER_IP");
        String port = config.getValue("ROUTER_PORT");

        // 服务地址。
        String ServerName = "LYAPPServer";
        String uri = "/" + ServerName + "/WSDLServices";
        String url = "http://" + ip + ":" + port + uri;

        HashMap retMap = new HashMap();
        if (this.app.isNetworkConnected()) {
            //  设置默认请求参数。
            paramMap.put("devicetype", String.valueOf(this.app.getDeviceType().value()));
            paramMap.put("devicetoken", MobileUtil.getDeviceId(this.context));
            paramMap.put("appname", this.app.getName());
            paramMap.put("appversion", UpdateManager.getInstance(this.context).getLocalVersion());
            paramMap.put("ipaddress", DfnApplication.getLocalIpAddress());
            RouterDataParam dataParam = new RouterDataParam();
            dataParam.setParams(paramMap);
            dataParam.setDefault(true);
            // Unlike sendRequest, this request carries USER_ID from AppConfig and leaves the
            // cipher type at the RouterDataParam default.
            dataParam.setUserId(AppConfig.getInstance(this.context).getValue("USER_ID"));
            dataParam.setServerCode(compositeKey.getCode());
            dataParam.setFounctionCode(compositeKey.getSerial());
            //  发送请求数据并接收响应数据。
            DataResult result = new HttpClient(url).send(dataParam);
            // When the error code differs from 0000, only a log line is written and retMap is
            // returned empty, with no return_type key.
            if (! "0000".equalsIgnoreCase(result.getErrorCode())) {
                //  路由连接失败。
                Logger.e("DfnAppOpenHttpClient", "路由连接失败：" + result.toString());
            } else {
                //  路由连接正常，校验用户缓存信息有效性。
                if ("20010001".equalsIgnoreCase(result.getBusinessErrorCode())) {
                    // 用户缓存已过期，重新登录后再次发送请求。
                    Logger.e("DfnAppOpenHttpClient", "用户缓存已过期：" + result.toString());
                    // Re-login goes through sendRequest with code 2001 and serial 20010001, and
                    // the map it returns is dropped. The resend reuses the same dataParam, and its
                    // result is returned without a second error-code check.
                    HashMap params = new HashMap();
                    params.put("LOGIN", AppConfig.getInstance(this.context).getValue("EAP_LOGINPARAM"));
                    params.put("TYPE", 1);
                    sendRequest(params, new CompositeKey("2001", "20010001"));
                    result = new HttpClient(url).send(dataParam);
                    retMap.put("return_type", 2);
                    retMap.put("return_data", result);
                } else {
                    //  路由连接正常，回传正常请求结果。
                    retMap.put("return_type", 2);
                    retMap.put("return_data", result);
                }
            }
        } else {
            retMap.put("return_type", 0);
        }

        return retMap;
    }
}
