/*
 * Collects an extended-warranty quote request. onCreate fills the customer name, phone and plate
 * from the application's personal info, picks either the member dealer or the sales dealer, and
 * loads two fixed spinner choices. A dealer picker can replace the dealer; its result arrives in
 * onActivityResult, which updates both the shown name and dlrCode. On submit the phone and plate
 * are checked, and an InsureExtendSubmitTask starts only when both pass; the form fields and
 * dlrCode are package-visible on this activity. The two info buttons show fixed HTML explanations.
 */
package com.eltario.dfnapp.activity.nyanbao;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.DfnSherlockActivity;
import com.eltario.dfnapp.util.AppUtil;
import com.eltario.dfnapp.util.Navigator;
import com.eltario.dfnapp.util.StringUtils;

import java.util.HashMap;

/**
 * 延保询价
 *
 */
public class BussinessInsureExtendEnquiryActivity extends DfnSherlockActivity implements View.OnClickListener {
    private ActionBar actionBar;

    TextView customerNameView;// 客户名称
    EditText telEdit;// 电话输入框
    EditText plateEdit;// 车牌号输入框

    private TextView storeView;// 当前经销商
    Spinner insureTypeSpinner;// 保险类型
    private String[] insureTypeNames;
    private ArrayAdapter insureTypeAdapter;

    Spinner durationSpinner;// 保险周期
    private String[] durationNames;
    private ArrayAdapter durationAdapter;

    EditText remarkEdit;
    private Button submitButton;// 提交按钮

    private TextView selectStoreView;
    private Button typeMoreButton;// 保修类型说明按钮
    private Button durationMoreButton;// 保修期限说明按钮
    private AsyncTask enquiryTask;
    /**
     * Dealer code for the request; set from personal info in onCreate and replaced when a dealer
     * is picked.
     */
    String dlrCode;

    /**
     * Returns the view's text, or an empty string when the view is null, so callers need no null
     * check.
     */
    static String textOfView(TextView view) {
        if (view != null) {
            return view.getText().toString();
        }

        return "";
    }

    /**
     * Same null-to-empty rule as textOfView, applied to edit fields.
     */
    static String textOf(EditText editText) {
        if (editText != null) {
            return editText.getText().toString();
        }

        return "";
    }

    /**
     * 返回onActivityResult
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Without an intent there are no extras to read, so the current dealer stays.
        if (intent == null) {
            return;
        }
        switch (resultCode) {
            case 21:
                // 选择经销商返回
                Bundle b = intent.getExtras();
                @SuppressWarnings("unchecked")
                HashMap<String, Object> dealerInfoMap = (HashMap<String, Object>) b.getSerializable("intentextra_nametag");
                // The returned map supplies DLR_SHORT_NAME for display and DLR_CODE, which
                // overwrites dlrCode so the stored code matches the shown name.
                String dlrName = dealerInfoMap.get("DLR_SHORT_NAME").toString();
                dlrCode = dealerInfoMap.get("DLR_CODE").toString();
                storeView.setText(dlrName);

                break;
            // Any other result code leaves the dealer unchanged.
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // Both info buttons show fixed HTML text through AppUtil.showHtmlMessage and change
            // nothing on the form.
            case R.id.base_info_type_more: {
                AppUtil.showHtmlMessage(this, "<html><body>"
                        + "<b>整车延长保修：</b>在延长保修期内因质量问题而损坏的车辆上的原装零件，小部分易损易耗件及蓄电池等除外，详询各大专营店。"
                        + " <br>  " + "<b>动力总成延长保修：</b>在延长保修期内因质量问题而损坏的发动机和变速箱，具体范围以原厂三包凭证上所列明为准，详询各大专营店。"
                        + "</body></html>");
                break;
            }
            case R.id.base_info_duration_more: {
                AppUtil.showHtmlMessage(
                        this,
                        "<html><body>"
                                + "<b>延长保修1年/2万公里：</b>"
                                + "即保修期延长至4年/12万公里 <br> "
                                + "<b>延长保修2年/5万公里：</b>"
                                + "即保修期延长至5年/15万公里"
                                + "</body></html>");
                break;
            }
            case R.id.base_info_selectoe_store: {
                // 点击经销商，选择经销商
                Navigator.openDlrIndexable(this);
                break;
            }
            case R.id.sub: {
                // 验证电话号码和车牌号码是否合法。
                String tel = textOf(telEdit);
                String plate = textOf(plateEdit);
                // Both checks run before either message is shown, so a form with two bad fields
                // shows both toasts.
                boolean telValid = StringUtils.isValidPhone(tel);
                boolean plateValid = StringUtils.isValidCode(plate);

                if (!telValid) {
                    Toast.makeText(this, "请检查输入手机号码是否合法.", Toast.LENGTH_SHORT).show();
                }
                if (!plateValid) {
                    Toast.makeText(this, "请检查输入车牌是否合法.", Toast.LENGTH_SHORT).show();
                }
                if (telValid && plateValid) {
                    // Progress is shown, with no message, before the request starts.
                    showProgress(null);

                    // Any earlier submit task is cancelled and dropped first, so enquiryTask only
                    // ever refers to the newest request.
                    if (null != enquiryTask) {
                        enquiryTask.cancel(true);
                        enquiryTask = null;
                    }

                    enquiryTask = new InsureExtendSubmitTask(this, this);
                    executeTask(enquiryTask);
                }
                break;
            }

            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.bussiness_insure_extend_enquiry_activity);

        actionBar = sherlockActionBar();
        actionBar.setTitle(R.string.back);
        actionBar.setDisplayHomeAsUpEnabled(true);

        actionBar.setTitle(R.string.nyanbao_check_text);




        customerNameView = (TextView) findViewById(R.id.base_info_name);
        telEdit = (EditText) findViewById(R.id.base_info_tel);
        plateEdit = (EditText) findViewById(R.id.base_info_plate_number);
        telEdit = (EditText) findViewById(R.id.base_info_tel);
        insureTypeSpinner = (Spinner) findViewById(R.id.base_info_insure_type);
        durationSpinner = (Spinner) findViewById(R.id.base_info_insure_duration);
        remarkEdit = (EditText) findViewById(R.id.base_info_remark);
        submitButton = (Button) findViewById(R.id.sub);
        selectStoreView = (TextView) findViewById(R.id.base_info_selectoe_store);

        // 当前经销商
        storeView = (TextView) findViewById(R.id.base_info_store);

        // 静态数据
        insureTypeNames = new String[]{"整车延长保修", "动力总成延长保修"};
        // Fixed spinner choices, in the same order as the two entries in the matching HTML
        // explanations.
        durationNames = new String[]{"1年/2万公里", "2年/5万公里"};

        insureTypeAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, insureTypeNames);
        durationAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, durationNames);

        this.insureTypeSpinner.setAdapter(this.insureTypeAdapter);
        this.durationSpinner.setAdapter(this.durationAdapter);

        // 说明按钮
        this.durationMoreButton = (Button) this.findViewById(R.id.base_info_duration_more);
        this.typeMoreButton = (Button) this.findViewById(R.id.base_info_type_more);

        // 从个人信息获取数据
        HashMap<String, Object> data = this.application.getPersonalInfo();
        this.customerNameView.setText(data.get("CUST_NAME").toString());//输入客户姓名
        this.telEdit.setText(data.get("PHONE").toString());//输入手机号码
        this.plateEdit.setText(data.get("CAR_LICENSE_NO").toString());//输入车牌号码

        String isMember = data.get("ISMEMBER").toString();//判断自己是否为会员，是则返回1

        String dealer;
        // Only an ISMEMBER value of exactly 1 selects the member dealer; any other value,
        // including empty, falls back to the sales dealer.
        if (!TextUtils.isEmpty(isMember) && "1".equals(isMember)) {
            dealer = data.get("MEMBER_DLR_NAME").toString();//获取会员所属经销商名称
            dlrCode = data.get("MEMBER_DLR_CODE").toString();//获取会员所属经销商代码
        } else {
            dealer = data.get("SALE_DLR_NAME").toString();//获取销售经销商名称
            dlrCode = data.get("SALE_DLR_CODE").toString();//获取销售经销商代码
        }
        this.storeView.setText(dealer);

        // This activity is the single click listener for submit, both info buttons and the dealer
        // picker; onClick branches on the view id.
        this.submitButton.setOnClickListener(this);

        // 设置说明按钮和选择经销商的点击事件
        this.typeMoreButton.setOnClickListener(this);
        this.durationMoreButton.setOnClickListener(this);
        this.selectStoreView.setOnClickListener(this);

    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Home finishes the screen; true is returned for every selection, so each item counts as
        // handled here.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

}
