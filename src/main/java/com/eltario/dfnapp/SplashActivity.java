/*
 * Splash screen that shows a full-screen welcome layout, fading from 0.7 to full opacity over two
 * seconds, and picks the next screen when the fade ends. On first run, judged by a guide page flag
 * of 0 in SystemSettings, it opens GuideFragmentActivity. Otherwise a logged-in user gets the
 * message service started if it is not running and lands on the main tab, while anyone else goes
 * to the guide. onKeyDown bypasses the default key handling while the splash shows.
 */
package com.eltario.dfnapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AlphaAnimation;

import com.eltario.dfnapp.activity.GuideFragmentActivity;
import com.eltario.dfnapp.model.SystemSettings;
import com.eltario.dfnapp.service.DfnappGCMService;
import com.eltario.dfnapp.util.AppConfig;
import com.eltario.dfnapp.util.AppUtil;
import com.eltario.dfnapp.util.Navigator;
import com.lorrirex.common.app.ServiceConfig;
import com.lorrirex.common.log.Logger;
import com.lorrirex.widget.app.BaseActivity;

/**
 * 该类继承BaseActivity，屏蔽BACK键
 * 
 */
public class SplashActivity extends BaseActivity {
	
	//定义常量
	private final String tag = "SplashActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before content is added, so the title removal and
		// fullscreen flags come before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
								  WindowManager.LayoutParams.FLAG_FULLSCREEN);

		//将欢迎图片显示在窗口中
		View root = View.inflate(this, R.layout.activity_splash, null);
		this.setContentView(root);
		
		//设置开场渐变动画效果
		AlphaAnimation ani = new AlphaAnimation(0.7f, 1.0f);
		ani.setDuration(2000);
		// The listener is attached after startAnimation, yet it still gets onAnimationEnd because
		// the animation runs on later frames.
		root.startAnimation(ani);
		
		ani.setAnimationListener(new Animation.AnimationListener() {
			/**
			 * <p>Title: onAnimationEnd</p>  
			 * <p>Description: 该函数会分别从SystemSettings和通过AppUtil获得信息，判断程序启动的页面</p>  
			 * @param animation 继承自动画类的渐变类	
			 */
			@Override
			public void onAnimationEnd(Animation animation) {
				//系统配置信息存取类
				SystemSettings systemSettings = SystemSettings.getInstance(SplashActivity.this); //< 从SystemSettings获得信息，判断程序启动状态
				//判断如若程序已经不是第一次运行
				if (systemSettings.getGuidPageFlag() != 0) { 
					//通过状态进行跳转
					DfnApplication app = (DfnApplication)SplashActivity.this.getBaseApplication();
					// Stays null unless the service has to be started.
					ServiceConfig serviceCfg = null;
					if (app.isLoggedIn()) {
						String gcmSrvName = "com.eltario.dfnapp.service.DfnappGCMService";
						try {
							// The service is started only when it is not already running. It is
							// passed the user id, dynamic key and router address from AppConfig. A
							// failure, for example parseInt throwing on a missing or non-numeric
							// ROUTER_PORT, is only logged.
							if (!AppUtil.isServiceRunning(SplashActivity.this, gcmSrvName)){
								//保存GcmService开关
								serviceCfg = ServiceConfig.getInstance(SplashActivity.this);
								// The keep-service flag is saved before startService so it is
								// already set when the service starts.
								serviceCfg.setKeepGcmService(true);
								AppConfig appConfig = AppConfig.getInstance(SplashActivity.this);
								Intent gcmSrvIntent = new Intent(SplashActivity.this, DfnappGCMService.class);
								gcmSrvIntent.putExtra("USER_ID", appConfig.getProperty("USER_ID"));
								gcmSrvIntent.putExtra("DYNAMIC_KEY", appConfig.getProperty("DYNAMIC_KEY"));
								gcmSrvIntent.putExtra("ROUTER_IP", appConfig.getProperty("ROUTER_IP"));
								gcmSrvIntent.putExtra("ROUTER_PORT", Integer.parseInt(appConfig.getProperty("ROUTER_PORT") ));
								//验证登录后，启动消息拉取服务
								SplashActivity.this.startService(gcmSrvIntent);
							}
						} catch (Exception ex) {
							Logger.e(tag, "启动消息拉取服务", ex);
						}
						// Reached whether or not starting the service succeeded, since the catch
						// only logs.
						Navigator.openMainTab(SplashActivity.this, 1);
					}
					else {
						Navigator.openGuide(SplashActivity.this);
					}
				}
				
				else { 
					//初始化用户引导页面
					Intent intent = new Intent();
					// First-run path: opens the guide with a custom slide transition instead of
					// going through Navigator.
					intent.setClass(SplashActivity.this, GuideFragmentActivity.class);
					SplashActivity.this.startActivity(intent);
					SplashActivity.this.overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
				}
			};

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationStart(Animation animation) {
				
			}
		});
	}

	/**
	 * <p>Title: onKeyDown</p>  
	 * <p>Description:屏蔽program onkeydown 事件</p>  
	 * @return 始终返回false
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Returning false without calling super leaves every key, BACK included, without the
		// activity's default handling.
		return false;
	}
}
