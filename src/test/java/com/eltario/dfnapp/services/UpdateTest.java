/*
 * Tests the update check. It runs at main-tab start after a member login and again from About Us,
 * and the tests cover the update dialog, the UpgradeService download and install, a refusal
 * without storage, two independent dialogs, and failure when the router cannot be reached.
 * upgradeNow waits for the update dialog, checks its text, presses update, and starts the
 * UpgradeService from the intent that click queued. Name order runs test c last because it clears
 * the user session.
 */
package com.eltario.dfnapp.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.eltario.dfnapp.AppFlow;
import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.AboutUsActivity;
import com.eltario.dfnapp.model.SystemSettings;
import com.eltario.dfnapp.service.UpgradeService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 检查更新（主界面启动时、关于我们）与升级包的下载安装（UpgradeService）。按名称顺序：先主界面，再关于我们。
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UpdateTest {

	/** 等到显示升级对话框，点“立即更新”，按其请求启动升级服务 */
	static ServiceController<UpgradeService> upgradeNow() {
		// Requires the message view so that a progress dialog shown earlier is not mistaken for
		// the update dialog.
		assertTrue(AppFlow.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_generic_htv_message) != null));
		Dialog dialog = ShadowDialog.getLatestDialog();
		String message = ((TextView) dialog.findViewById(R.id.dialog_generic_htv_message)).getText().toString();
		// The actual message is passed as the failure text. 145B matches the package size checked
		// after download.
		assertTrue(message, message.startsWith("版本：1.1\n文件大小：145B\n更新说明：1. 新增充电桩地图"));
		dialog.findViewById(R.id.dialog_generic_btn_button1).performClick();
		Application app = RuntimeEnvironment.getApplication();
		Intent started = shadowOf(app).getNextStartedService();
		// Other services started during login come first, so the queue is skipped until the
		// UpgradeService intent is reached.
		while (!UpgradeService.class.getName().equals(started.getComponent().getClassName())) {
			started = shadowOf(app).getNextStartedService();// 登录时启动的消息服务
		}
		// create followed by startCommand with start id 1 runs the service's start handling on the
		// intent the dialog queued.
		return Robolectric.buildService(UpgradeService.class, started).create().startCommand(0, 1);
	}

	@Test
	public void aTheMainTabsOfferTheNewVersionWhosePackageIsDownloadedAndInstalled() throws IOException {
		// Mounted storage lets the download write the package.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SystemSettings.getInstance(DfnApplication.getApp()).markGuidPageShown();
		AppFlow.loginAsMember();
		Activity main = AppFlow.start();
		// Drains pages opened during login so they are not taken for the install page.
		while (shadowOf(main).getNextStartedActivity() != null) {
			// 登录过程打开的页面
		}

		ServiceController<UpgradeService> upgrade = upgradeNow();

		// 下载完成后打开安装页面，并结束服务
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(AppFlow.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer intent's data path points at the downloaded file.
		File apk = new File(install.getData().getPath());
		assertEquals("dfnapp_1.1.apk", apk.getName());
		// The 145 bytes match the size the dialog announced.
		assertEquals(145, apk.length());
		FileInputStream in = new FileInputStream(apk);
		assertEquals('P', in.read());// zip 文件头
		assertEquals('K', in.read());
		in.close();
		// After starting the installer the service stops itself, and no progress notification
		// remains.
		assertTrue(shadowOf(upgrade.get()).isStoppedBySelf());
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(notifications).size());// 下载进度的通知已撤下
	}

	@Test
	public void bAboutUsChecksAgainAndWithoutAStorageCardTheDownloadIsRefused() {
		// With storage removed, the service refuses to download.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		AboutUsActivity about = AppFlow.open(AboutUsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AboutUsActivity.class));
		// About Us shows the installed 1.0 version next to the 1.1 version the router offers.
		assertTrue(AppFlow.texts(about).contains("当前版本:1.0"));
		assertTrue(AppFlow.texts(about).contains("最新版本:1.1"));

		about.findViewById(R.id.btnVersionUpdate).performClick();
		ServiceController<UpgradeService> upgrade = upgradeNow();
		// The service toasts the refusal and still stops itself.
		assertEquals("未找到存储卡，无法下载新版本", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(upgrade.get()).isStoppedBySelf());
	}

	@Test
	public void bTwiceCheckedTheFirstUpdateDialogClosesByItsOwnLaterButton() {
		AboutUsActivity about = AppFlow.open(AboutUsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AboutUsActivity.class));
		about.findViewById(R.id.btnVersionUpdate).performClick();
		assertTrue(AppFlow.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_generic_htv_message) != null));
		// The first dialog is kept so that it can be closed after the second appears.
		Dialog first = ShadowDialog.getLatestDialog();
		about.findViewById(R.id.btnVersionUpdate).performClick();
		Dialog second = ShadowDialog.getLatestDialog();
		// A second check opens a new dialog instead of reusing the first.
		assertTrue(second != first && second.isShowing());
		first.findViewById(R.id.dialog_generic_btn_button2).performClick();// 以后再说
		// Pressing the first dialog's later button closes only that dialog.
		assertFalse(first.isShowing());
		assertTrue(second.isShowing());
	}

	@Test
	public void cAfterLogoutWithoutARouterTheCheckSaysTheServiceIsNotConfigured() throws IOException {
		DfnApplication.getApp().clearUserSession();// 退出登录：文件服务地址清空
		// Binding an ephemeral loopback port and closing it leaves a port where connections are
		// refused.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		// The previous router port is saved so the finally block can put it back.
		String routerPort = System.getProperty("dfnapp.router.port");
		System.setProperty("dfnapp.router.port", String.valueOf(closed.getLocalPort()));
		try {
			AboutUsActivity about = AppFlow.open(AboutUsActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), AboutUsActivity.class));
			about.findViewById(R.id.btnVersionUpdate).performClick();
			assertTrue(AppFlow.waitFor(() -> "服务配置错误，无法检查更新".equals(ShadowToast.getTextOfLatestToast())));
			// The checking dialog has to close after the failure toast.
			assertTrue(AppFlow.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));// 不再显示“正在检查新版本…”
		} finally {
			// Restores the port so later tests in the same JVM reach the router again.
			System.setProperty("dfnapp.router.port", routerPort);
		}
	}
}
