/*
 * JUnit run listener that starts a RouterStandIn once before all tests and stops it after the run.
 */
package com.eltario.dfnapp;

import com.eltario.router.RouterStandIn;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * 测试运行前在本机启动路由替身，并用系统属性 dfnapp.router.ip / dfnapp.router.port 把应用指向它。
 */
public class RouterStandInListener extends RunListener {

	private RouterStandIn standIn;

	@Override
	public void testRunStarted(Description description) throws Exception {
		standIn = new RouterStandIn(0);
		standIn.start();
		System.setProperty("dfnapp.router.ip", "127.0.0.1");
		// The port is read back after start, because the server is created with port 0 rather than
		// a fixed number.
		System.setProperty("dfnapp.router.port", String.valueOf(standIn.getPort()));
	}

	@Override
	public void testRunFinished(org.junit.runner.Result result) {
		standIn.stop();
	}
}
