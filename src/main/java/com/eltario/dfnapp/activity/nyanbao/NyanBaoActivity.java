/*
 * Entry screen for the extended-warranty feature, with two buttons handled by one onClick. The
 * describe button opens WebViewActivity on a bundled HTML page through Navigator.openWebView. The
 * check button opens the extended-warranty enquiry form when the application reports a logged-in
 * user, and the customer verification screen otherwise.
 */
package com.eltario.dfnapp.activity.nyanbao;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.app.ActionBar;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.DfnSherlockActivity;
import com.eltario.dfnapp.activity.WebViewActivity;
import com.eltario.dfnapp.util.Navigator;

/**
 * 纳延保
 *
 */
public class NyanBaoActivity extends DfnSherlockActivity implements View.OnClickListener {
    private ActionBar actionBar;
    private Button describeButton;// 说明说按钮
    private Button checkButton;// 检查到期按钮

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nyanbao_describe:
                Intent intent = new Intent();
                intent.setClass(this, WebViewActivity.class);
                intent.putExtra("intentextra_nametag", R.string.nyanbao_describe_text);
                intent.putExtra("intentextra_nametag2", 0);
                intent.putExtra("intentextra_msg",
                        "file:///android_asset/N_index/N_index.htm");
                Navigator.openWebView(this.application, this, intent);
                break;
            case R.id.nyanbao_check:
                // Users who are not logged in go to customer verification first, since the enquiry
                // form fills its fields from personal info.
                if (this.application.isLoggedIn()) {
                    Navigator.openBussinessInsureExtendEnquiry(this);
                } else {
                    Navigator.openCustomerVerify(this);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionBar = sherlockActionBar();
        this.setContentView(R.layout.nyanbao_activity);

        // 设置ActionBar Title
        actionBar.setTitle(R.string.nyanbao_text);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // 说明说button init
        describeButton = (Button) this.findViewById(R.id.nyanbao_describe);

        // 检查到期button init
        checkButton = (Button) this.findViewById(R.id.nyanbao_check);

        // 添加点击listener
        describeButton.setOnClickListener(this);
        // One listener handles both buttons; onClick tells them apart by view id.
        checkButton.setOnClickListener(this);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // Only home is acted on, but true is returned for every item.
        return true;
    }

}
