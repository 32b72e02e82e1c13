/*
 * A base activity that routes lifecycle, key, menu and content-view calls through one
 * ActionBarSherlock delegate, which is created on first use. It also holds a shared loading dialog
 * and tracks started tasks and registered handlers so that finish() can cancel them. Menus follow
 * a fixed path: onCreateOptionsMenu goes to the delegate, which calls back onCreatePanelMenu, and
 * that calls populateMenu. Item clicks go from onOptionsItemSelected through the delegate to
 * onMenuItemSelected and then handleMenuItem. Subclasses override populateMenu, handleMenuItem and
 * run(). run() is the Runnable whose pending posts finish() removes from the registered handlers.
 */
package com.eltario.dfnapp.activity;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.actionbarsherlock.ActionBarSherlock;
import com.actionbarsherlock.ActionBarSherlock.OnActionModeFinishedListener;
import com.actionbarsherlock.ActionBarSherlock.OnActionModeStartedListener;
import com.actionbarsherlock.ActionBarSherlock.OnCreatePanelMenuListener;
import com.actionbarsherlock.ActionBarSherlock.OnMenuItemSelectedListener;
import com.actionbarsherlock.ActionBarSherlock.OnPreparePanelListener;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.ActionMode;
import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.dialog.LoadingDialog;
import com.lorrirex.widget.app.BaseActivity;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public abstract class DfnSherlockActivity extends BaseActivity implements
		OnActionModeFinishedListener, OnActionModeStartedListener,
		OnCreatePanelMenuListener, OnMenuItemSelectedListener,
		OnPreparePanelListener,Runnable {

	/**
	 * Set in onCreate from getBaseApplication(), so it is null until super.onCreate has run.
	 */
	public DfnApplication application;
	/**
	 * Only getSherlock() assigns this. Read it through that method so that every caller shares the
	 * same delegate.
	 */
	private ActionBarSherlock sherlock;
	/**
	 * Holds what executeTask started, typed as a raw list. finish() cancels each task still
	 * running and then empties the list.
	 */
	protected List asyncTasks = new ArrayList();
	/**
	 * Handlers from registerHandler. finish() removes only the callbacks that post this activity
	 * as a Runnable; other runnables on them are kept.
	 */
	protected List handlers = new ArrayList();
	
	/**
	 * Created in onCreate. The showProgress variants use it without a null check, so they need
	 * onCreate to have run first.
	 */
	public LoadingDialog loadingDialog;
	
    /**
	 * This method will be called when a menu item is selected. A result of true
	 * indicates that the menu item has been handled.
	 * 
	 * @param item
	 *            The menu item that was selected
	 * @return boolean false to allow normal menu processing to proceed, true to
	 *         consume it here
	 */
	public boolean handleMenuItem(com.actionbarsherlock.view.MenuItem item) {
		// The base class handles nothing. The method is reached only from onMenuItemSelected, and
		// only for the options panel.
		return false;
	}

	/**
	 * The wrap happens on the first call from any method. Later lifecycle and menu dispatches then
	 * reach the same delegate that built the action bar.
	 */
	private ActionBarSherlock getSherlock() {
		if (sherlock == null)
			sherlock = ActionBarSherlock.wrap(this, ActionBarSherlock.FLAG_DELEGATE);
		return sherlock;
	}

	public void addContentView(View view, ViewGroup.LayoutParams params) {
		getSherlock().addContentView(view, params);
	}

	public final void showProgress() {
        // Replaces the message set in onCreate with R.string.getting before showing.
        loadingDialog.setMessage(getResources().getString(R.string.getting));
        loadingDialog.show();
    }
	

	public final void showProgress(int stringId) {
		// Passing 0 keeps whatever message the dialog already has, such as the one set by the last
		// call.
		if (stringId != 0)
			loadingDialog.setMessage(getResources().getString(stringId));
		loadingDialog.show();
	}

	protected final void showProgress(String message) {
		// A null message keeps the dialog's current text.
		if (message != null)
			loadingDialog.setMessage(message);
		loadingDialog.show();
	}
	
	/**
	 * Call this method when a task is executed for later execution cleanup of
	 * the cancelled task if the activity finishes before the task is complete
	 */
	public final void executeTask(AsyncTask task) {
		// From API 11 on, execute() runs tasks one after another. executeOnExecutor with the
		// thread pool lets several of them run at once. Either call returns the task, and that
		// task is recorded for cancelling.
		if(Build.VERSION.SDK_INT>=11)
		{
			asyncTasks.add(task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]));
		}else
		{
			asyncTasks.add(task.execute(new Void[0]));
		}
	}

	/**
	 * Register handler runnable for callback execution cleanup
	 * @param handler to remove any queued handling
	 */
	protected final void registerHandler(Handler handler) {
		// Only removeCallbacks(this) is applied in finish(), so the handler must post this
		// activity itself for the cleanup to reach it.
		this.handlers.add(handler);
	}

	public final void dismissProgress() {
		// The null and isShowing checks make the call harmless before onCreate or after the dialog
		// has already closed.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	public final ActionBar sherlockActionBar() {
		return getSherlock().getActionBar();
	}

	/**
	 * Populate options menu
	 * <p>
	 * If this returns false no items will be shown
	 * 
	 * @return true
	 */

	public boolean populateMenu(com.actionbarsherlock.view.Menu menu) {
		return true;
	}

	public final void setIndeterminateVisible(boolean visible) {
		getSherlock().setProgressBarIndeterminateVisibility(visible);
	}

	@Override
	public void closeOptionsMenu() {
		// The delegate reports whether it handled the close. The platform menu closes only if it
		// did not.
		if (!getSherlock().dispatchCloseOptionsMenu())
			super.closeOptionsMenu();
	}

	public final void requestIndeterminateProgress() {
		getSherlock().requestFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The delegate sees each key event first. The normal dispatch runs only when it returns
		// false.
		return getSherlock().dispatchKeyEvent(event)
				|| super.dispatchKeyEvent(event);
	}

	@Override
	public View findViewById(int id) {
		// Lets the delegate set up its action bar before the lookup, so subclasses can find views
		// as soon as content is set.
		getSherlock().ensureActionBar();
		return super.findViewById(id);
	}

	@Override
	public void finish() {
		// Cleanup runs after super.finish(). cancel(true) may interrupt a running task; null and
		// already-cancelled entries are skipped.
		super.finish();
		
        for (AsyncTask task : (List<AsyncTask>) asyncTasks)
            if (task != null && !task.isCancelled())
                task.cancel(true);
        asyncTasks.clear();
        
		for (Handler handler : (List<Handler>) handlers)
			if (handler != null)
				handler.removeCallbacks(this);
		handlers.clear();
		
		// Sets the exit animation for each finish, including the ones started from the back key.
		overridePendingTransition(R.anim.swip_stay, R.anim.swip_out);
	}

	@Override
	protected boolean needNotificationToBack() {
		return false;
	}

	@Override
	public void invalidateOptionsMenu() {
		// super is not called. The delegate alone rebuilds the menu.
		getSherlock().dispatchInvalidateOptionsMenu();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		getSherlock().dispatchConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast needs the base application to be a DfnApplication.
		application = (DfnApplication) getBaseApplication();
		
		// This initial message stays until a showProgress overload replaces it.
		loadingDialog =new LoadingDialog(this, "请求提交中");
	}

	@Override
	public final boolean onCreateOptionsMenu(android.view.Menu menu) {
		// Final, so subclasses add items through populateMenu, which the delegate calls back
		// through onCreatePanelMenu.
		return getSherlock().dispatchCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		// The back key always finishes and is consumed; the superclass never sees it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.swip_stay, R.anim.swip_out);
			consumed = true;
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}
	
	@Override
	protected void onDestroy() {
		// Teardown dispatches go to the delegate before super. Setup and resume dispatches go
		// after super.
		getSherlock().dispatchDestroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		getSherlock().dispatchPause();
		super.onPause();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		getSherlock().dispatchPostCreate(savedInstanceState);
		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		getSherlock().dispatchPostResume();
	}

	@Override
	public final boolean onPrepareOptionsMenu(android.view.Menu menu) {
		return getSherlock().dispatchPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		getSherlock().dispatchRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		getSherlock().dispatchSaveInstanceState(outState);
	}

	@Override
	protected void onStop() {
		getSherlock().dispatchStop();
		super.onStop();
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		getSherlock().dispatchTitleChanged(title, color);
		super.onTitleChanged(title, color);
	}

	@Override
	public void openOptionsMenu() {
		if (!getSherlock().dispatchOpenOptionsMenu())
			super.openOptionsMenu();
	}

	@Override
	public void setContentView(int layoutResId) {
		getSherlock().setContentView(layoutResId);
	}

	@Override
	public void setContentView(View view) {
		getSherlock().setContentView(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		getSherlock().setContentView(view, params);
	}

	@Override
	public boolean onCreatePanelMenu(int featureId,
			com.actionbarsherlock.view.Menu menu) {
		// Only the options panel is filled. Any other feature id yields no menu.
		if (featureId == Window.FEATURE_OPTIONS_PANEL)
			return populateMenu(menu);
		return false;
	}

	@Override
	public void onPanelClosed(int featureId,
			android.view.Menu menu) {
		getSherlock().dispatchPanelClosed(featureId, menu);
		super.onPanelClosed(featureId, menu);
	}

	@Override
	public boolean onPreparePanel(int featureId, View view,
			com.actionbarsherlock.view.Menu menu) {
		// Returning true only for the options panel means only that panel is prepared and shown.
		return featureId == Window.FEATURE_OPTIONS_PANEL;
	}

	@Override
	public boolean onMenuItemSelected(int featureId,
			com.actionbarsherlock.view.MenuItem item) {
		if (featureId == Window.FEATURE_OPTIONS_PANEL)
			return handleMenuItem(item);
		return false;
	}

	@Override
	public final boolean onMenuOpened(int featureId, android.view.Menu menu) {
		return getSherlock().dispatchMenuOpened(featureId, menu)
				|| super.onMenuOpened(featureId, menu);
	}

	@Override
	public final boolean onOptionsItemSelected(android.view.MenuItem item) {
		// Final. Selections reach handleMenuItem through the delegate and onMenuItemSelected.
		return getSherlock().dispatchOptionsItemSelected(item);
	}

	@Override
	public void onActionModeStarted(ActionMode mode) {
	}

	@Override
	public void onActionModeFinished(ActionMode mode) {
	}

	/**
	 * Empty by default. A subclass overrides it when it posts itself as a delayed callback through
	 * a registered handler.
	 */
	@Override
	public void run() {
		
	}

}
