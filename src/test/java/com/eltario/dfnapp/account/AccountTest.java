/*
 * Robolectric tests that drive the account screens of a logged-in member. Every test starts from
 * the member login in loginAsMember and reaches the account screen through the personal center.
 * The tests cover the displayed data, the avatar from the camera or gallery, the email update, the
 * phone changes with an SMS code, and the non-member view. The avatar tests register fake crop
 * apps with addCropper and use the MediaStand provider, whose static field reveals where the page
 * asked the camera to write. The phone tests read the expected code straight from the phone page
 * with sentCode, then type it back with enterCode.
 */
package com.eltario.dfnapp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.eltario.dfnapp.AppFlow;
import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.AccountEmailUpdateActivity;
import com.eltario.dfnapp.model.SystemSettings;
import com.lorrirex.common.log.LogConfig;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 我的账户：客户、用车人和会员卡信息，拍照设置头像，修改邮箱，凭短信验证码修改手机号码。
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/** 设备的媒体库：相机把照片写到登记过的文件 */
	public static class MediaStand extends ContentProvider {
		/**
		 * Holds the argument of the latest call(); it is static because the provider instance is
		 * created by Robolectric, and the camera test reads it only after clicking 拍照.
		 */
		static String scannedPath;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Whatever the method or argument, the reply carries the same fixed content URI under
			// EXTRA_STREAM.
			scannedPath = arg;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return "image/jpeg"; }
		/**
		 * The remaining operations do nothing: queries and inserts give null, deletes and updates
		 * report zero rows.
		 */
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
	}

	/**
	 * Runs before each test, so every test begins logged in as the member; the non-member test
	 * logs in again on top of this.
	 */
	@Before
	public void loginAsMember() {
		SystemSettings.getInstance(DfnApplication.getApp()).markGuidPageShown();
		AppFlow.loginAsMember();
	}

	@Test
	public void showsTheMemberAndSetsAnAvatarFromTheCameraCropped() {
		Activity account = Screens.account(Screens.personalCenter("王建国"), "金卡");
		List<String> texts = AppFlow.texts(account);
		// Passing texts.toString() as the message prints everything on screen when an expected
		// value is missing.
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("王建国", "鄂A12345", "天籁",
				"王小军", "13971000005", "6200100000101", "武汉东风日产汉口专营店", "20130001")));
		// 可用积分 = PV点 1200 + 经销商点 350 + 虚拟积分 200 + 80
		assertTrue(texts.contains("1830.0"));

		// Must be registered before the click below, or the page's call would not reach MediaStand
		// and scannedPath would stay unset.
		Robolectric.setupContentProvider(MediaStand.class, "media");
		account.findViewById(R.id.add_avatar).performClick();
		Screens.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照");
		// Popping the capture intent here lets the same intent be handed back in receiveResult,
		// which matches the result to that request.
		Intent capture = shadowOf(account).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		File photo = new File(MediaStand.scannedPath);

		// Registered before the capture result is delivered, so the crop intent the page builds
		// after it can resolve to an app.
		addCropper(account, "CropImage");
		shadowOf(account).receiveResult(capture, Activity.RESULT_OK, null);
		Intent crop = shadowOf(account).getNextStartedActivity();
		// The crop works on the captured file itself, addressed as a file URI built from the path
		// given to the provider.
		assertEquals(Uri.fromFile(photo), crop.getData());
		assertEquals(200, crop.getIntExtra("outputX", 0));

		// The returned bitmap is 200 by 200, matching the outputX of 200 requested by the page.
		Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		shadowOf(account).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// The avatar file is named after the member's VIN; a non-zero length proves the bitmap was
		// written, and the next line checks the camera photo was removed.
		assertTrue(new File(LogConfig.DIR_PATH, "avatar_LGBH52E02DY100001.jpg").length() > 0);
		assertFalse(photo.exists());
	}

	/** 相册选的图片，剪裁方式有两种时取消选择：相册里的原图不删（个人中心与我的账户） */
	@Test
	public void aGalleryPhotoStaysWhenTheCropChooserIsCancelled() {
		Activity main = Screens.personalCenter("王建国");
		addCropper(main, "CropImage");
		addCropper(main, "Editor");
		ContentValues photo = new ContentValues();
		photo.put(MediaStore.Images.Media.DISPLAY_NAME, "family.jpg");
		// Inserting a real media row gives a picked URI that can be counted again at the end of
		// the test.
		Uri picked = main.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
		main.findViewById(R.id.takepic_img).performClick();
		Screens.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相册");
		// The gallery result carries the picked URI as its data, as a picker would return it.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
		ShadowDialog.getLatestDialog().cancel();

		Activity account = Screens.account(main, "金卡");
		account.findViewById(R.id.add_avatar).performClick();
		Screens.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相册");
		shadowOf(account).receiveResult(shadowOf(account).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
		ShadowDialog.getLatestDialog().cancel();
		// Runs any work the page posted to the main thread, such as a deferred delete, so the
		// count below sees its effect.
		shadowOf(Looper.getMainLooper()).idle();
		// A count of 1 means the picked image's row survived both cancelled flows.
		assertEquals(1, main.getContentResolver().query(picked, null, null, null, null).getCount());
	}

	@Test
	public void emailUpdateRefusesAMalformedAddressThenSavesTheNewOne() {
		Activity account = Screens.account(Screens.personalCenter("王建国"), "金卡");
		Activity email = Screens.open(account, R.id.email_layout);
		EditText input = (EditText) email.findViewById(R.id.et_email);
		// The field starts filled with the address from the member record loaded by the account
		// screen.
		assertEquals("wangjianguo@mail.example", input.getText().toString());

		// An address with nothing after @ must be refused with a toast while the page stays open.
		input.setText("wangjianguo@");
		email.findViewById(R.id.save_btn).performClick();
		assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
		assertFalse(email.isFinishing());

		input.setText("jianguo.wang@mail.example");
		email.findViewById(R.id.save_btn).performClick();
		// waitFor polls until the page finishes, since the save completes asynchronously.
		assertTrue(AppFlow.waitFor(email::isFinishing));
		assertEquals("验证邮件已发送，请查收", ShadowToast.getTextOfLatestToast());
		// The account screen shows the new address only after 刷新 reloads its data.
		Screens.click(account, "刷新");
		assertTrue(Screens.waitShows(account, "jianguo.wang@mail.example"));

		// 账户信息还没加载完时点邮箱行：带去的会员记录还是空的
		Activity early = AppFlow.open(AccountEmailUpdateActivity.class, new Intent(account, AccountEmailUpdateActivity.class)
				.putExtra("intentextra_nametag", new HashMap<String, Object>()));
		// With an empty member map the field stays empty instead of failing.
		assertEquals("", ((EditText) early.findViewById(R.id.et_email)).getText().toString());
	}

	@Test
	public void contactPhoneChangesOnlyWithTheCodeTheSmsCarried() {
		Activity account = Screens.account(Screens.personalCenter("王建国"), "金卡");
		Activity phone = Screens.open(account, R.id.connecttel_layout);
		assertTrue(AppFlow.texts(phone).contains("联系电话"));
		((EditText) phone.findViewById(R.id.et_phone)).setText("13971000009");
		phone.findViewById(R.id.getverifycode_btn).performClick();
		// The success message is accepted either as on-screen text or as the latest toast.
		assertTrue(Screens.waitShows(phone, "发送验证码成功") || "发送验证码成功".equals(ShadowToast.getTextOfLatestToast()));
		// The send button stays disabled after a successful send.
		assertFalse(phone.findViewById(R.id.getverifycode_btn).isEnabled());

		long code = sentCode(phone);
		// code + 1 always differs from the real code, e.g. 123456 becomes 123457, so the page must
		// refuse it and stay open.
		enterCode(phone, code + 1);
		assertEquals("验证码输入错误", ShadowToast.getTextOfLatestToast());
		assertFalse(phone.isFinishing());

		enterCode(phone, code);
		assertTrue(AppFlow.waitFor(phone::isFinishing));
		assertEquals("更改信息成功", ShadowToast.getTextOfLatestToast());
		Screens.click(account, "刷新");
		assertTrue(Screens.waitShows(account, "13971000009"));
	}

	@Test
	public void carUserPhoneGoesToTheCarUser() {
		// The second argument selects the car user's entry rather than the membership card.
		Activity account = Screens.account(Screens.personalCenter("王建国"), "王小军");
		Activity phone = Screens.open(account, R.id.usertel_layout);
		assertTrue(AppFlow.texts(phone).containsAll(java.util.Arrays.asList("手机号码", "13971000005")));
		((EditText) phone.findViewById(R.id.et_phone)).setText("13971000055");
		phone.findViewById(R.id.getverifycode_btn).performClick();
		enterCode(phone, sentCode(phone));
		assertTrue(AppFlow.waitFor(phone::isFinishing));
		Screens.click(account, "刷新");
		assertTrue(Screens.waitShows(account, "13971000055"));
		// The car user's new number must not appear in the customer's own contact phone field.
		assertFalse("13971000055".contentEquals(((TextView) account.findViewById(R.id.connecttel)).getText()));
	}

	@Test
	public void aNonMemberSeesNoMemberCardAndNoCarUser() {
		AppFlow.login("200002", "HR16654321");
		DfnApplication app = DfnApplication.getApp();
		// Waits until the app holds the second account's car data, so the new login has finished;
		// the null check keeps the lambda from failing while it is still loading.
		assertTrue(AppFlow.waitFor(() -> "LGBF1AE05EY200002".equals(app.getUserCarInfo() == null ? null : app.getUserCarInfo().get("VIN"))));
		Activity account = Screens.account(Screens.personalCenter("李晓梅"), "启辰D50");
		// A condition that is never true makes waitFor run its full wait, letting pending loads
		// settle; its false result is ignored.
		AppFlow.waitFor(() -> false);
		assertEquals(View.GONE, account.findViewById(R.id.memberinfo_layout).getVisibility());
		assertEquals(View.GONE, account.findViewById(R.id.usertel_rightarrow).getVisibility());
		assertFalse(account.findViewById(R.id.usertel_layout).isClickable());
		// The customer number is still shown even though the member parts are hidden.
		assertTrue(AppFlow.texts(account).contains("C2014000202"));
	}

	/** 设备上一个能剪裁图片的应用 */
	private static void addCropper(Activity activity, String name) {
		ResolveInfo cropper = new ResolveInfo();
		cropper.activityInfo = new ActivityInfo();
		cropper.activityInfo.packageName = "com.example.gallery";
		cropper.activityInfo.name = "com.example.gallery." + name;
		cropper.activityInfo.applicationInfo = new ApplicationInfo();
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent("com.android.camera.action.CROP").setType("image/*"), cropper);
	}

	/** 验证码短信的内容由页面生成（smscontent），替身照发 */
	private static long sentCode(Activity phone) {
		// The never-true wait lets the send request complete before the code is read.
		AppFlow.waitFor(() -> false);
		try {
			// The code is read from the page's private long field, because the test SMS is not
			// delivered anywhere the test can read.
			java.lang.reflect.Field field = phone.getClass().getDeclaredField("expectedVerifyCode");
			field.setAccessible(true);
			return field.getLong(phone);
		} catch (ReflectiveOperationException ex) {
			// Wrapping the reflection failure keeps its cause and fails the calling test at once.
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * The code is typed in as its decimal digits before pressing save.
	 */
	private static void enterCode(Activity phone, long code) {
		((EditText) phone.findViewById(R.id.et_verifycode)).setText(String.valueOf(code));
		phone.findViewById(R.id.save_btn).performClick();
	}
}
