/*
 * Shows the app-center tab: a title and a set of buttons, each of which opens one feature when
 * tapped. onCreateView inflates rootView, initViews then looks up the title and every button in
 * it, and bindListeners makes this fragment the click listener for all of them; loadData does
 * nothing. onClick routes by view id, mostly through Navigator and once by starting an activity
 * directly. Several features are reachable only when logged in, and guests are sent to customer
 * verification instead; test-drive booking also requires a verified member, and car rental
 * requires a network connection.
 */
package com.eltario.dfnapp.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.NewestActionInfoActivity;
import com.eltario.dfnapp.util.Navigator;

public class AppCenterFragment extends BaseFragment implements View.OnClickListener {

    /**
     * 充电桩查询器
     */
    private Button chargesPileStationSearchButton;
    private TextView titleView;
    private Button dlrSearchButton;
    private Button carwingsButton;
    private Button emergencySaveButton;
    private Button carFixBookingButton;
    private Button agencyBookingButton;
    private Button usedCarAssessmentButton;
    private Button nyanbaoButton;
    private Button brandNewsButton;
    private Button newestActionButton;
    private Button parkingGuideButton;
    private Button carWikiButton;
    private Button carRentalButton;
    private Button thanksgivingButton;
    private Button violationButton;

    /**
     * Host activity, cast once in initViews; every onClick branch passes it to Navigator or starts
     * an activity with it, except brand news and thanksgiving, which use application and context
     * instead.
     */
    private DfnBaseFragmentActivity hostActivity;

    public AppCenterFragment() {
    }

    /**
     * Hands the application, activity and context to BaseFragment; onClick relies on application
     * for the login, membership and network checks.
     */
    public AppCenterFragment(DfnApplication application, Activity activity, Context context) {
        super(application, activity, context);
    }

    @Override
    protected final void initViews() {
        // Throws ClassCastException if the hosting activity is not a DfnBaseFragmentActivity.
        hostActivity = ((DfnBaseFragmentActivity) getActivity());
        // The title view uses the shared tab-item id, so it is filled with the app-center text
        // here rather than in the layout.
        titleView = ((TextView) this.rootView.findViewById(R.id.tabs_item_title));
        titleView.setText(R.string.appcenter_text);
        // Each lookup depends on rootView, which onCreateView assigns before delegating, and on
        // the ids in appcenter_activity; a missing id leaves the field null and makes
        // bindListeners throw.
        dlrSearchButton = ((Button) this.rootView.findViewById(R.id.dlrsearch));
        carwingsButton = ((Button) this.rootView.findViewById(R.id.carwings));
        emergencySaveButton = ((Button) this.rootView.findViewById(R.id.emergencysave));
        carFixBookingButton = ((Button) this.rootView.findViewById(R.id.carefixbooking));
        chargesPileStationSearchButton = (Button) this.rootView
                .findViewById(R.id.btn_chargesPileStationSearch);
        agencyBookingButton = ((Button) this.rootView.findViewById(R.id.agencybooking));
        usedCarAssessmentButton = ((Button) this.rootView.findViewById(R.id.usedcarassessment));
        nyanbaoButton = ((Button) this.rootView.findViewById(R.id.nyanbao));
        brandNewsButton = ((Button) this.rootView.findViewById(R.id.brandnews));
        newestActionButton = ((Button) this.rootView.findViewById(R.id.newestaction));
        parkingGuideButton = ((Button) this.rootView.findViewById(R.id.parking_guide));
        carWikiButton = ((Button) this.rootView.findViewById(R.id.carwiki));
        carRentalButton = ((Button) this.rootView.findViewById(R.id.carrental));
        thanksgivingButton = ((Button) this.rootView.findViewById(R.id.thanksgiving));
        violationButton = ((Button) this.rootView.findViewById(R.id.violation));
    }

    @Override
    protected final void bindListeners() {
        // Every button found in initViews gets this same listener, so initViews must run first;
        // onClick tells them apart by view id.
        dlrSearchButton.setOnClickListener(this);
        carwingsButton.setOnClickListener(this);
        chargesPileStationSearchButton.setOnClickListener(this);
        emergencySaveButton.setOnClickListener(this);
        carFixBookingButton.setOnClickListener(this);
        agencyBookingButton.setOnClickListener(this);
        usedCarAssessmentButton.setOnClickListener(this);
        nyanbaoButton.setOnClickListener(this);
        brandNewsButton.setOnClickListener(this);
        newestActionButton.setOnClickListener(this);
        parkingGuideButton.setOnClickListener(this);
        carWikiButton.setOnClickListener(this);
        carRentalButton.setOnClickListener(this);
        thanksgivingButton.setOnClickListener(this);
        violationButton.setOnClickListener(this);
    }

    /**
     * Left empty because nothing is fetched; the screen is made entirely from the layout.
     */
    @Override
    protected final void loadData() {
    }

    @Override
    public void onClick(View v) {
        // Each bound button id has its own case; any other id matches nothing and the click does
        // nothing.
        switch (v.getId()) {
            // 经销商查询
            case R.id.dlrsearch:
                Navigator.openDlrSearch(hostActivity);
                break;
            // 充电
            case R.id.btn_chargesPileStationSearch:
                Navigator.openChargePile(hostActivity);
                break;
            // 紧急救援
            case R.id.emergencysave:
                Navigator.openUrgentSave(hostActivity);
                break;
            // 汽车保养预约
            case R.id.carefixbooking:
                // Login gate: a guest goes to customer verification instead of the feature. The
                // same check guards used-car assessment, CARWINGS and latest offers.
                if (application.isLoggedIn()) {// 判断用户是否登录
                    Navigator.openCareFixBooking(hostActivity);
                } else {
                    Navigator.openCustomerVerify(hostActivity);
                }
                break;
            // 试乘试驾预约
            case R.id.agencybooking:
                // Two-level check: a guest goes to customer verification, while a logged-in user
                // who is not a verified member only sees the members-only toast and stays on this
                // screen.
                if (application.isLoggedIn()) {// 判断用户是否登录
                    if (application.checkUserVerified()) {// 判断会员是否认证
                        Navigator.openAgencyBooking(hostActivity);
                    } else {
                        Navigator.showToastResource(hostActivity, R.string.msg_justopenformember);
                    }

                } else {
                    Navigator.openCustomerVerify(hostActivity);
                }
                break;
            // 二手车评估
            case R.id.usedcarassessment:
                if (application.isLoggedIn()) {// 判断用户是否登录
                    Navigator.openUsedCarAssessment(hostActivity);
                } else {
                    Navigator.openCustomerVerify(hostActivity);
                }
                break;
            // NYAN宝
            case R.id.nyanbao:
                Navigator.openNyanBao(hostActivity);
                break;
            // CARWINGS
            case R.id.carwings:
                if (application.isLoggedIn()) {// 判断用户是否登录
                    Navigator.openCarWings(hostActivity);
                } else {
                    Navigator.openCustomerVerify(hostActivity);
                }
                break;
            //租车
            case R.id.carrental:
                // Checks connectivity rather than login; when offline, the no-network dialog is
                // shown and nothing is opened.
                if (application.isNetworkConnected()) {
                    Navigator.openCarRentalMain(hostActivity);
                } else {
                    Navigator.showNoNetworkDialog(hostActivity);
                }
                break;
            // 违章
            case R.id.violation:
                Navigator.openViolationPage(hostActivity);
                break;

            /*--------------------------------------------------------推荐应用-----------------------------------------------------*/
            // 停车指引
            case R.id.parking_guide:
                Navigator.openParkingGuide(hostActivity);
                break;
            // 车型百科
            case R.id.carwiki:
                Navigator.openCarWiki(hostActivity);
                break;
            // 品牌新闻
            case R.id.brandnews:
                // Unlike most branches, this one passes the application and the fragment's context
                // instead of hostActivity.
                Navigator.openBrandNews(application, context);
                break;
            // 最新优惠
            case R.id.newestaction:
                if (application.isLoggedIn()) {// 判断用户是否登录
                    // Started directly instead of through Navigator, with swip_in entering over
                    // swip_stay. This is the counterpart of the swip_stay/swip_out pair that
                    // DfnBaseFragmentActivity.finish plays.
                    Intent intent = new Intent(hostActivity,
                            NewestActionInfoActivity.class);
                    hostActivity.startActivity(intent);
                    hostActivity.overridePendingTransition(R.anim.swip_in,
                            R.anim.swip_stay);
                } else {
                    Navigator.openCustomerVerify(hostActivity);
                }
                break;
            // 感恩图
            case R.id.thanksgiving:
                // The intent has no target class. Its extras carry resource ids as ints, not
                // resolved strings, so whatever reads intentextra_nametag and intentextra_msg must
                // look them up; Navigator.openWebView receives it together with application and
                // context.
                Intent tintent = new Intent();
                tintent.putExtra(
                        "intentextra_nametag",
                        R.string.thanksgiving_text);
                tintent.putExtra(
                        "intentextra_nametag2",
                        1);
                tintent.putExtra("intentextra_msg", R.string.thanksgiving_url);
                Navigator.openWebView(application, context, tintent);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView must be assigned before the superclass call, because initViews and every
        // findViewById here read it; the view that is returned comes from
        // BaseFragment.onCreateView.
        rootView = inflater.inflate(R.layout.appcenter_activity, container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
