/*
 * Launches the app from the splash screen through AppFlow.start, then prints the class, title and
 * every visible text of the screen it ends on, asserting nothing.
 */
package com.eltario.dfnapp;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 程序的启动：DfnApplication，然后 SplashActivity，跟随应用自己的流程到它打开的页面，并打印该页面。
 * 由 README 的启动命令运行（mvn -q test -Dtest=AppStart），不属于常规测试。
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		Activity screen = AppFlow.start();
		System.out.println("screen: " + screen.getClass().getName());
		System.out.println("title: " + screen.getTitle());
		for (String text : AppFlow.texts(screen)) System.out.println("text: " + text);
	}
}
