/*
 * Sends a booking request for FixBookingFragment off the main thread. onPreExecute shows the
 * owner's progress dialog, doInBackground posts the parameters through RouterRequester, and
 * onPostExecute hides the dialog and reports the outcome with a toast. A successful booking closes
 * the host activity and opens the booking-info screen.
 */
package com.eltario.dfnapp.fragment;

import android.os.AsyncTask;

import com.eltario.dfnapp.R;
import com.eltario.dfnapp.model.CompositeKey;
import com.eltario.dfnapp.router.RouterRequester;
import com.eltario.dfnapp.util.Navigator;
import com.eltario.dfnapp.util.StringUtils;
import com.lorrirex.common.data.DataResult;
import com.lorrirex.common.log.Logger;

import java.util.HashMap;

final class SubmitBookingTask extends AsyncTask
{
  private final HashMap params;
  final FixBookingFragment owner;

  SubmitBookingTask(FixBookingFragment owner, HashMap params)
  {
    super();
    this.owner = owner;
    this.params = params;
  }

  private HashMap requestBooking()
  {
    HashMap map = new HashMap();
    try {
      RouterRequester routerRequester = new RouterRequester(this.owner.context, this.owner.application);
      CompositeKey key = new CompositeKey("2001", "20010027");
      HashMap routerMap = routerRequester.sendRequestWithSession(this.params, key);
      map = routerMap;
    } catch (Exception e) {
      e.printStackTrace();
      map.put("return_type", Integer.valueOf(3));
    }
    return map;
  }

  protected final Object doInBackground(Object[] params)
  {
    return requestBooking();
  }

  protected final void onPostExecute(Object result)
  {
    HashMap resultMap = (HashMap)result;
    super.onPostExecute(resultMap);
    // The result is handled only while the dialog is still showing; if the dialog was already
    // dismissed, nothing is shown.
    if (this.owner.progressDialog.isShowing())
    {
      this.owner.hideProgress();
      int returnType = StringUtils.toInt(resultMap.get("return_type"));
      if (returnType == 0)
      {
        Navigator.showToast(this.owner.context, "请打开网络连接后重试！");
      }
      else if (3 == returnType)
      {
        Navigator.showToast(this.owner.context, "获取网络数据错误！");
      }
      else
      {
        DataResult data = (DataResult)resultMap.get("return_data");
        String message;
        // Success needs two codes: an error code of "0000" and a business code of "20010000". A
        // general failure logs the whole result, while a business failure also adds the server's
        // business message to the toast.
        if (!"0000".equalsIgnoreCase(data.getErrorCode()))
        {
          Logger.e("FixBookingFragment", "申请预约失败：" + data.toString());
          message = "申请预约失败";
        }
        else if ("20010000".equalsIgnoreCase(data.getBusinessErrorCode()))
        {
          Logger.d("FixBookingFragment", "申请预约成功：" + data.getResult());
          message = "申请预约成功";
          
          this.owner.activity.finish();
          Navigator.openCareFixBookingInfo(this.owner.context);
        }
        else
        {
          Logger.e("FixBookingFragment", "申请预约失败：" + data.toString());
          message = "申请预约失败";
          message = message + "：" + data.getBusinessErrorMessage();
        }
        Navigator.showToast(this.owner.context, message);
      }
    }
  }

  protected final void onPreExecute()
  {
    super.onPreExecute();
    this.owner.showProgress(R.string.submitting);
  }
}
