/*
 * Runs the personal center tab: it fills the header with the logged-in user's avatar, name, member
 * grade and green-drive ranking, and opens the account, message, business and settings screens,
 * sending users who are not logged in to verification instead. Setting the avatar is a chain of
 * activity results that share photoUri, pickedFromGallery and vin. The gallery (code 3) or the
 * camera (code 1) supplies photoUri, startCrop sends it to a crop activity (code 2), and the
 * returned bitmap is saved as avatar_<vin>.jpg under LogConfig.DIR_PATH and shown. loadData and
 * onResume both redisplay that saved file.
 */
package com.eltario.dfnapp.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jauker.widget.BadgeView;
import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.AccountInfoActivity;
import com.eltario.dfnapp.activity.BusinessCenterActivity;
import com.eltario.dfnapp.activity.MySettingsActivity;
import com.eltario.dfnapp.activity.NotifycationCenterActivity;
import com.eltario.dfnapp.dialog.GenericDialog;
import com.eltario.dfnapp.model.CropOption;
import com.eltario.dfnapp.model.CropOptionAdapter;
import com.eltario.dfnapp.task.GetUnReadNotificationCountTask;
import com.eltario.dfnapp.util.BitmapSaver;
import com.eltario.dfnapp.util.Navigator;
import com.eltario.dfnapp.util.StringUtils;
import com.eltario.dfnapp.view.CircularImage;
import com.lorrirex.common.log.LogConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 个人中心
 * 
 */
public class PersonalCenterFragment extends BaseFragment implements
		View.OnClickListener {
	private TextView titleView; // 页面标题控件
	private ImageView takePicImage; // 功能图标
	private CircularImage avatarImage; // 用户头像
	private TextView customerNameView; // 用户姓名
	private TextView memberGradeView; // 会员等级
	private TextView greenDriveRangeView; // 绿色驾驶排名
	private RelativeLayout accountLayout; // 我的账户
	private RelativeLayout infoLayout; // 我的消息
	private RelativeLayout businessLayout; // 我的业务
	private RelativeLayout settingLayout; // 系统设置
	private Context hostContext;
	/**
	 * Set by loadData from the personal info; it names the saved avatar file, so reading and
	 * saving the avatar depend on loadData having run while logged in.
	 */
	private String vin;
	DfnBaseFragmentActivity hostActivity;
	/**
	 * Source image for the crop; package-private so CameraClickListener can set it before the
	 * camera starts.
	 */
	Uri photoUri;
	/**
	 * Read after the crop: when false, the camera's temporary file at photoUri is deleted; when
	 * true, the gallery image is left alone.
	 */
	boolean pickedFromGallery; // photoUri 指向相册中的原图
	private GenericDialog avatarDialog;
	private BadgeView badgeView;// 未读数量标记

	public PersonalCenterFragment() {
	}
	
	public PersonalCenterFragment(DfnApplication application, Activity activity, Context context) {
		super(application, activity, context);
	}

	/**
	 * Looks for activities that handle the crop action for images and sends photoUri to one of
	 * them with request code 2. With no match it shows an error toast and stops; with exactly one
	 * it launches it directly; with several it builds a chooser dialog in which each entry carries
	 * its own copy of the intent, bound to that activity's component.
	 */
	private void startCrop() {
		final ArrayList<CropOption> cropOptions = new ArrayList<CropOption>();

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setType("image/*");

		// The query runs while the intent carries only the image type, before photoUri and the
		// extras are attached.
		List<ResolveInfo> list = hostActivity.getPackageManager()
				.queryIntentActivities(intent, 0);

		int size = list.size();

		if (size == 0) {
			Navigator.showToast(hostContext, "剪裁图片出错");
			return;
		} else {
			intent.setData(photoUri);

			// Asks for a 200 by 200 square result and for the bitmap itself in the result extras,
			// which onActivityResult reads under the key data.
			intent.putExtra("outputX", 200);
			intent.putExtra("outputY", 200);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("scale", true);
			intent.putExtra("return-data", true);

			if (size == 1) {
				// A copy is launched so the shared intent stays unbound; with a single match the
				// user sees no chooser.
				Intent i = new Intent(intent);
				ResolveInfo res = list.get(0);

				i.setComponent(new ComponentName(res.activityInfo.packageName,
						res.activityInfo.name));

				startActivityForResult(i, 2);
			} else {
				// For example, two matching apps give two options, each with that app's label, its
				// icon and a component-bound copy of the intent.
				for (ResolveInfo res : list) {
					final CropOption co = new CropOption();

					co.label = hostActivity.getPackageManager()
							.getApplicationLabel(res.activityInfo.applicationInfo);
					co.icon = hostActivity.getPackageManager()
							.getApplicationIcon(res.activityInfo.applicationInfo);
					co.intent = new Intent(intent);

					co.intent.setComponent(new ComponentName(
							res.activityInfo.packageName,
							res.activityInfo.name));

					cropOptions.add(co);
				}

				CropOptionAdapter adapter = new CropOptionAdapter(application,
						cropOptions);

				AlertDialog.Builder builder = new AlertDialog.Builder(hostContext);
				builder.setTitle("选择剪裁方式");
				// Positions in the dialog map to positions in cropOptions, which the listener uses
				// to pick the intent to launch.
				builder.setAdapter(adapter, new CropChooserListener(this, cropOptions));

				builder.setOnCancelListener(new PendingUriCancelListener(this));

				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	}

	@Override
	protected final void initViews() {
		hostContext = getActivity();
		// hostActivity supplies the package manager in startCrop and starts the settings screen in
		// onClick, so initViews must have run before either.
		hostActivity = (DfnBaseFragmentActivity) getActivity();
		titleView = (TextView) rootView.findViewById(R.id.tabs_item_title);
		titleView.setText(R.string.personalcenter_text);
		takePicImage = (ImageView) rootView.findViewById(R.id.takepic_img);
		avatarImage = (CircularImage) rootView.findViewById(R.id.customer_avatar);
		customerNameView = (TextView) rootView
				.findViewById(R.id.customer_name);
		memberGradeView = (TextView) rootView.findViewById(R.id.membergrade);
		greenDriveRangeView = (TextView) rootView
				.findViewById(R.id.greendrive_range);
		accountLayout = (RelativeLayout) rootView.findViewById(R.id.myaccount);
		infoLayout = (RelativeLayout) rootView.findViewById(R.id.myinfo);
		businessLayout = (RelativeLayout) rootView
				.findViewById(R.id.mybusiness);
		settingLayout = (RelativeLayout) rootView.findViewById(R.id.mysetting);
		// The badge is only created here; onResume passes it with infoLayout to
		// GetUnReadNotificationCountTask.
		badgeView = new BadgeView(hostContext);
	}

	@Override
	protected final void bindListeners() {
		takePicImage.setOnClickListener(this);
		accountLayout.setOnClickListener(this);
		infoLayout.setOnClickListener(this);
		businessLayout.setOnClickListener(this);
		settingLayout.setOnClickListener(this);
	}

	@Override
	protected final void loadData() {
		// 登录状态才显示个人信息
		if (application.isLoggedIn()) {
			HashMap personalInfo = application
					.getPersonalInfo();
			// The VIN forms the avatar file name avatar_<vin>.jpg, the same name onActivityResult
			// saves to after a crop.
			vin = personalInfo.get("VIN").toString();
			File imgFile = new File(LogConfig.DIR_PATH + "/"
					+ String.format("avatar_%1$s.jpg", vin));
			if (imgFile.isFile()) {
				Bitmap bm = BitmapFactory.decodeFile(LogConfig.DIR_PATH + "/"
						+ String.format("avatar_%1$s.jpg", vin));
				avatarImage.setImageBitmap(bm);
			}
			customerNameView.setText(personalInfo.get("CUST_NAME").toString());
			// Verified users see the grade label followed by CARD_DEGREE_NAME; others get the
			// non-member text.
			if (application.checkUserVerified()) {
				String membergrade_lable = getResources().getString(
								R.string.membergrade_lable);
				memberGradeView.setText(new StringBuilder(membergrade_lable)
						.append(personalInfo.get("CARD_DEGREE_NAME").toString())
						.toString());
			} else {
				memberGradeView.setText(R.string.nonemembercustomer);
			}
			// SORT_NO drives the ranking line. A blank value hides it, a number of zero or more
			// shows the label plus the number, a negative number leaves the view as it was, and
			// text that fails to parse hides it. For example, 12 shows the label plus 12, while
			// abc throws in parseInt and the catch hides the view.
			String sortNo = personalInfo.get("SORT_NO").toString();
			if (!StringUtils.isBlank(sortNo)) {
				try {
					if (Integer.parseInt(sortNo) >= 0) {
						String greendriverange_lable = getResources()
								.getString(R.string.greendriverange_lable);
						greenDriveRangeView.setText(new StringBuilder(
								greendriverange_lable).append(sortNo)
								.toString());
					}
				} catch (Exception ex) {
					greenDriveRangeView.setVisibility(View.GONE);
				}
			} else {
				greenDriveRangeView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		// Only successful results are handled; a cancelled or failed activity leaves every field
		// unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Camera result: the picture is already at photoUri, so it is marked as a temporary
			// file and sent to the crop.
			case 1:
				pickedFromGallery = false;
				startCrop();
				break;
			case 2:
				// Crop result: the cropped bitmap is written to avatar_<vin>.jpg and shown at
				// once, so loadData and onResume show it later too.
				Bundle extras = imageReturnedIntent.getExtras();
				if (extras != null) {
					Bitmap photo = extras.getParcelable("data");
					BitmapSaver.saveBitmap(LogConfig.DIR_PATH, String.format("avatar_%1$s.jpg", vin), photo);
					avatarImage.setImageBitmap(photo);
				}
				// The camera's temporary file is removed once cropping has finished; a gallery
				// image is kept.
				File f = new File(photoUri.getPath());
				if (!pickedFromGallery && f.exists())
					f.delete();
				break;
			case 3:
				// Gallery result: the picked image's Uri becomes the crop source.
				photoUri = imageReturnedIntent.getData();
				pickedFromGallery = true;
				startCrop();
				break;
			default:
				// Any other request code that comes back with an OK result shows the pick-avatar
				// error message.
				Navigator.showToastResource(hostContext, R.string.nopickupuseravatarerror);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.takepic_img:// 设置头像
			if (application.isLoggedIn()) {// 登录验证
				// The dialog offers the gallery, which starts ACTION_PICK for images with request
				// code 3, and the camera, handled by CameraClickListener; both paths end in
				// onActivityResult.
				avatarDialog = GenericDialog.showWithButtons(this.hostContext, "设置头像...", "请选择获取头像的方式", 
						"相册",
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, null);
						photoPickerIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						photoPickerIntent.setType("image/*");
						photoPickerIntent.putExtra("return-data", true);
						startActivityForResult(photoPickerIntent, 3);
					}
				}, "拍照",
						new CameraClickListener(PersonalCenterFragment.this));
				avatarDialog.show();
			}else{
				Navigator.openCustomerVerify(this.hostContext);
			}
			break;
		case R.id.myaccount: // 我的账户
			if (application.isLoggedIn()) {// 登录验证
				// Each destination below opens only for logged-in users and uses the swip_in and
				// swip_stay transition; other users are sent to customer verification.
				Intent intent = new Intent();
				intent.setClass(hostContext, AccountInfoActivity.class);
				hostContext.startActivity(intent);
				((Activity) hostContext).overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
			}else{
				Navigator.openCustomerVerify(this.hostContext);
			}
			break;
		case R.id.myinfo: // 我的消息
			if (application.isLoggedIn()) {// 登录验证
				Intent intent = new Intent();
				intent.setClass(hostContext, NotifycationCenterActivity.class);
				hostContext.startActivity(intent);
				((Activity) hostContext).overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
			}else{
				Navigator.openCustomerVerify(this.hostContext);
			}
			break;
		case R.id.mybusiness: // 我的业务
			if (application.isLoggedIn()) {// 登录验证
				Intent intent = new Intent();
				intent.setClass(hostContext, BusinessCenterActivity.class);
				hostContext.startActivity(intent);
				((Activity) hostContext).overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
			}else{
				Navigator.openCustomerVerify(this.hostContext);
			}
			break;
		case R.id.mysetting: // 系统设置
			if (application.isLoggedIn()) {// 登录验证
				Intent intent = new Intent(this.hostContext, MySettingsActivity.class);
				hostActivity.startActivity(intent);
				hostActivity.overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
			}else{
				Navigator.openCustomerVerify(this.hostContext);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView is assigned before delegating to the superclass, and the view this method
		// returns is whatever the base class returns.
		rootView = inflater.inflate(R.layout.personalcenter_activity, container, false);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 头像回显
		File imgFile = new File(LogConfig.DIR_PATH + "/"
				+ String.format("avatar_%1$s.jpg", vin));
		// The saved avatar is read again on every resume, so a file written while another screen
		// was open appears on return.
		if (imgFile.isFile()) {
			Bitmap bm = BitmapFactory.decodeFile(LogConfig.DIR_PATH + "/"
					+ String.format("avatar_%1$s.jpg", vin));
			avatarImage.setImageBitmap(bm);
		}
		// The unread count is fetched only when there is a network connection and the user is
		// logged in; the task receives the badge and infoLayout to mark.
		if (application.isNetworkConnected()) {
			if (application.isLoggedIn()) {
				(new GetUnReadNotificationCountTask(
						application, hostContext, badgeView,
						infoLayout)).execute(0);
			}
		}
	}
}
