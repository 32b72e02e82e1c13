/*
 * Shows the signed-in account's profile screen and lets the user change the avatar, open the
 * email, phone and points screens, and reload the data. onCreate binds the views, shows any avatar
 * file saved earlier under a name built from the store's VIN, and makes this activity the click
 * handler for five views. onResume and the refresh item both run LoadAccountInfoTask, while the
 * click handlers forward memberInfo and the points fields to the follow-up screens. Changing the
 * avatar goes from a chooser dialog through onActivityResult into cropAvatar, and then back to
 * onActivityResult, which saves the cropped bitmap. cropSourceUri and pickedFromGallery survive
 * recreation through the instance-state methods, because the activity can be destroyed while
 * another app's picker or cropper is in front.
 */
package com.eltario.dfnapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.dialog.GenericDialog;
import com.eltario.dfnapp.model.CropOption;
import com.eltario.dfnapp.model.CropOptionAdapter;
import com.eltario.dfnapp.model.UserInfoStore;
import com.eltario.dfnapp.util.BitmapSaver;
import com.eltario.dfnapp.util.Navigator;
import com.lorrirex.common.log.LogConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AccountInfoActivity extends DfnSherlockActivity implements
		View.OnClickListener {

	private ActionBar actionBar;

	TextView customerNameView;
	TextView connectTelView;
	TextView sexView;
	TextView userView;
	TextView userTelView;
	TextView userCustNoView;
	TextView emailView;
	TextView carNoView;
	TextView vinView;
	TextView carSeriesView;
	TextView pointsView;
	TextView cardBalanceView;
	TextView personCardNumView;
	TextView personCardClassView;
	TextView memberFoursView;
	TextView joinDateView; // 入会日期
	TextView endDateView;
	TextView yearBusinessTimesView; // 年累计入场业务次数
	TextView naviIdView;
	TextView tcuIdView;
	Context context;
	LinearLayout memberInfoLayout;
	LinearLayout carwingsInfoLayout;

	private ImageView avatarView;
	private GenericDialog avatarDialog;

	private String userId;
	private RelativeLayout emailLayout;
	private RelativeLayout connectTelLayout;
	private RelativeLayout pointsLayout;
	ImageView userTelArrow;
	RelativeLayout userTelLayout;

	/**
	 * Starts empty, so the email and contact-phone handlers can run before any load; a missing key
	 * then reads as null rather than throwing.
	 */
	HashMap memberInfo = new HashMap();
	/**
	 * The points values and the end date stay at zero and empty until they are set, and the points
	 * click handler forwards them as they stand.
	 */
	double pvCanUsePoint = 0;
	double dlrCanUsePoint = 0;
	String pointsEndDate = "";
	double pointsReserved = 0;
	Uri cropSourceUri;
	/**
	 * Read in request 2 to decide whether the crop source is deleted: only a source not picked
	 * from the gallery is removed, so the user's own photo is kept.
	 */
	boolean pickedFromGallery; // cropSourceUri 指向相册中的原图

	@Override
	public final boolean populateMenu(Menu menu) {
		menu.add(0, R.id.action_bar_refresh, 0, R.string.refresh)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
						| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}

	@Override
	public final boolean handleMenuItem(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.action_bar_refresh:
			// Refresh reloads the same way onResume does.
			loadAccountInfo();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, such as a cancelled picker or cropper, are ignored, and no
		// toast is shown.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Request 1 reads nothing from the result Intent, so cropSourceUri must already point
			// at the image. Clearing the flag marks that file for deletion once the crop returns.
			case 1:
				pickedFromGallery = false;
				cropAvatar();
				break;
			// Request 2 is the crop result; because cropAvatar sets return-data to true, the
			// bitmap arrives in the "data" extra instead of a file.
			case 2:
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap bitmap = extras.getParcelable("data");
					// Saved under the same avatar_<userId>.jpg name that onCreate reads back, so
					// the new avatar appears again on the next start.
					BitmapSaver.saveBitmap(LogConfig.DIR_PATH,
							String.format("avatar_%1$s.jpg", userId), bitmap);

					avatarView.setImageBitmap(bitmap);
				}

				// Runs even when extras is null, so a temporary source is still removed.
				// cropSourceUri must be non-null here, which is why it is kept in the saved
				// instance state.
				File cropFile = new File(cropSourceUri.getPath());
				if (!pickedFromGallery && cropFile.exists()) {
					cropFile.delete();
				}

				break;
			// Request 3 takes the chosen image's Uri from the result Intent and sets the flag, so
			// that file is never deleted after cropping.
			case 3:
				cropSourceUri = data.getData();
				pickedFromGallery = true;
				cropAvatar();
				break;
			default:
				Navigator.showToastResource(context,
						R.string.nopickupuseravatarerror);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_avatar:

			// Both listeners receive this activity so the chosen source can be started from it.
			avatarDialog = GenericDialog.showWithButtons(context, "设置头像...",
					"请选择获取头像的方式", "相册", new AlbumPickListener(this), "拍照",
					new CameraCaptureListener(this));
			avatarDialog.show();

			break;
		case R.id.email_layout:

			// Each edit screen needs the network; when offline, the no-network dialog is shown
			// instead and nothing is opened.
			if (application.isNetworkConnected()) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The whole memberInfo map travels under the shared extra key
				// "intentextra_nametag", the same key the update screens read.
				bundle.putSerializable("intentextra_nametag",
						memberInfo);
				intent.putExtras(bundle);
				intent.setClass(this, AccountEmailUpdateActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);

			} else {
				Navigator.showNoNetworkDialog(this);
			}

			break;

		case R.id.connecttel_layout:

			if (application.isNetworkConnected()) {
				// Flag 1 makes AccountPhoneUpdateActivity show the contact-phone label. The values
				// come from memberInfo, so they are null before a load; that screen null-checks
				// phone and cust_no.
				HashMap extras = new HashMap();
				extras.put("flag", 1);
				extras.put("cust_no", memberInfo.get("CUST_NO"));
				extras.put("phone", memberInfo.get("PHONE"));
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("intentextra_nametag", extras);
				intent.putExtras(bundle);
				Navigator.openAccountPhoneUpdate(this, intent);

			} else {
				Navigator.showNoNetworkDialog(this);
			}

			break;
		case R.id.usertel_layout:
			if (application.isNetworkConnected()) {

				// Flag 0 selects the user-phone label, and here the customer number and phone are
				// taken from the displayed text instead of memberInfo.
				HashMap extras = new HashMap();
				extras.put("flag", 0);
				extras.put("cust_no", userCustNoView.getText().toString());
				extras.put("phone", userTelView.getText().toString());
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("intentextra_nametag", extras);
				intent.putExtras(bundle);
				Navigator.openAccountPhoneUpdate(this, intent);

			} else {
				Navigator.showNoNetworkDialog(this);
			}
			break;
		case R.id.points_layout:
			if (application.isNetworkConnected()) {
				// The points are boxed as Double values; END_DATE is an empty string until it is
				// set.
				HashMap extras = new HashMap();
				extras.put("PV_CAN_USE_POINT", pvCanUsePoint);
				extras.put("DLR_CAN_USE_POINT", dlrCanUsePoint);
				extras.put("END_DATE", pointsEndDate);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("intentextra_nametag", extras);
				intent.putExtras(bundle);
				// context is this activity, assigned in onCreate, so the cast to Activity for the
				// transition holds.
				intent.setClass(context, MemberPointsInfoActivity.class);
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(R.anim.swip_in,
						R.anim.swip_stay);

			} else {
				Navigator.showNoNetworkDialog(this);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_activity);

		actionBar = sherlockActionBar();
		actionBar.setTitle(R.string.myaccount_title);
		actionBar.setDisplayHomeAsUpEnabled(true);
		context = this;
		avatarView = (ImageView) findViewById(R.id.add_avatar);
		emailLayout = (RelativeLayout) findViewById(R.id.email_layout);
		connectTelLayout = (RelativeLayout) findViewById(R.id.connecttel_layout);
		userTelLayout = (RelativeLayout) findViewById(R.id.usertel_layout);
		pointsLayout = (RelativeLayout) findViewById(R.id.points_layout);

		// The VIN serves as the avatar key, so each VIN keeps its own avatar file under
		// LogConfig.DIR_PATH.
		userId = UserInfoStore.getInstance(this).getVin();
		File f = new File(LogConfig.DIR_PATH + "/"
				+ String.format("avatar_%1$s.jpg", userId));
		// isFile is false when no avatar has been saved yet, and the default image is kept.
		if (f.isFile()) {
			Bitmap mBitmap = BitmapFactory.decodeFile(LogConfig.DIR_PATH + "/"
					+ String.format("avatar_%1$s.jpg", userId));
			avatarView.setImageBitmap(mBitmap);
		}

		customerNameView = (TextView) findViewById(R.id.customer_name);
		sexView = (TextView) findViewById(R.id.sex);
		connectTelView = (TextView) findViewById(R.id.connecttel);
		userView = (TextView) findViewById(R.id.user);
		userTelView = (TextView) findViewById(R.id.usertel);
		userCustNoView = (TextView) findViewById(R.id.user_cust_no);
		emailView = (TextView) findViewById(R.id.email);
		carNoView = (TextView) findViewById(R.id.carno);
		vinView = (TextView) findViewById(R.id.vin);
		carSeriesView = (TextView) findViewById(R.id.carseriescn);
		personCardNumView = (TextView) findViewById(R.id.personcardnum);
		personCardClassView = (TextView) findViewById(R.id.personcardclass);
		pointsView = (TextView) findViewById(R.id.points);
		cardBalanceView = (TextView) findViewById(R.id.cardbalance);
		memberFoursView = (TextView) findViewById(R.id.memberfours);
		yearBusinessTimesView = (TextView) findViewById(R.id.year_business_times);
		joinDateView = (TextView) findViewById(R.id.join_date);
		endDateView = (TextView) findViewById(R.id.end_date);
		memberInfoLayout = (LinearLayout) findViewById(R.id.memberinfo_layout);
		carwingsInfoLayout = (LinearLayout) findViewById(R.id.carwingsinfo_layout);
		naviIdView = (TextView) findViewById(R.id.navi_id);
		tcuIdView = (TextView) findViewById(R.id.tcu_id);
		userTelArrow = (ImageView) findViewById(R.id.usertel_rightarrow);

		// All five views route to onClick, which picks the action by view id; the avatar view's id
		// is add_avatar.
		avatarView.setOnClickListener(this);
		emailLayout.setOnClickListener(this);
		connectTelLayout.setOnClickListener(this);
		userTelLayout.setOnClickListener(this);
		pointsLayout.setOnClickListener(this);
	}

	/** 裁剪头像 **/
	private void cropAvatar() {

		// Only activities that answer the generic crop action are queried; when none is found, a
		// toast is shown and no crop is started.
		ArrayList<CropOption> cropOptions = new ArrayList<CropOption>();
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setType("image/*");
		List<ResolveInfo> intentActivities = getPackageManager()
				.queryIntentActivities(intent, 0);
		int size = intentActivities.size();
		if (size == 0) {
			Navigator.showToast(context, "剪裁图片出错");
		} else {

			// These extras ask for a 1:1 image of 200 by 200 pixels, returned inline as a bitmap,
			// which request 2 in onActivityResult relies on.
			intent.setData(cropSourceUri);
			intent.putExtra("outputX", 200);
			intent.putExtra("outputY", 200);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("scale", true);
			intent.putExtra("return-data", true);
			// With exactly one cropper, that cropper is launched directly through an explicit
			// component and no chooser is shown.
			if (size == 1) {
				Intent i = new Intent(intent);
				ResolveInfo res = intentActivities.get(0);
				i.setComponent(new ComponentName(res.activityInfo.packageName,
						res.activityInfo.name));
				startActivityForResult(i, 2);
			} else {
				// With several croppers, each gets a CropOption holding its label, its icon and
				// its own explicit copy of the Intent, so the dialog listener can start the one
				// tapped.
				for (ResolveInfo res : intentActivities) {
					CropOption item = new CropOption();
					item.label = getPackageManager().getApplicationLabel(
							res.activityInfo.applicationInfo);
					item.icon = getPackageManager().getApplicationIcon(
							res.activityInfo.applicationInfo);
					item.intent = new Intent(intent);
					item.intent.setComponent(new ComponentName(
							res.activityInfo.packageName, res.activityInfo.name));
					cropOptions.add(item);
				}

				CropOptionAdapter adapter = new CropOptionAdapter(application, cropOptions);

				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("选择剪裁方式");
				builder.setAdapter(adapter, new ChooseItemListener(this,
						cropOptions));
				builder.setOnCancelListener(new CancelPhotoListener(this));
				AlertDialog alert = builder.create();
				alert.show();
			}
		}

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// This restores what onSaveInstanceState wrote, so a recreated activity still knows which
		// file to crop or delete when a result arrives.
		cropSourceUri = savedInstanceState.getParcelable("cropSourceUri");
		pickedFromGallery = savedInstanceState.getBoolean("pickedFromGallery");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume makes edits made in the update screens show when the user
		// returns.
		loadAccountInfo();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("cropSourceUri", cropSourceUri);
		outState.putBoolean("pickedFromGallery", pickedFromGallery);
	}

	private void loadAccountInfo() {
		// The customer key passed to the task is the VIN from the store, the same value as userId.
		String custNo = UserInfoStore.getInstance(this).getVin();
		executeTask(new LoadAccountInfoTask(this, custNo));
	}

}
