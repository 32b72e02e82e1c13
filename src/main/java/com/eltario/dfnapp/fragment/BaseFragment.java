/*
 * Shared base for the app's fragments: it holds the application, host activity, context and a
 * loading dialog, which come either from the three-argument constructor or from onAttach when the
 * fragment was built with the empty constructor. Subclasses inflate their layout into rootView and
 * then call onCreateView here, which runs initViews, bindListeners and loadData in that order.
 * Background work started through executeTask is recorded in tasks and cancelled when the fragment
 * is destroyed.
 */
package com.eltario.dfnapp.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BaseFragment
  extends Fragment
{
  protected Activity activity;
  protected DfnApplication application;
  protected Context context = null;
  protected LoadingDialog progressDialog;
  protected View rootView = null;
  /**
   * Holds every AsyncTask started by executeTask, since execute returns the task itself, so
   * onDestroy can reach and cancel them all.
   */
  protected List tasks = new ArrayList();

  public BaseFragment(){}

  public BaseFragment(DfnApplication application, Activity activity, Context context)
  {
    this.application = application;
    this.activity = activity;
    this.context = context;
    this.progressDialog = new LoadingDialog(context, "请求提交中");
  }

  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
    // 系统经空构造方法重建时补上宿主
    if (this.application == null)
    {
      this.application = (DfnApplication) activity.getApplication();
      this.activity = activity;
      this.context = activity;
      this.progressDialog = new LoadingDialog(activity, "请求提交中");
    }
  }

  /**
   * Looks up views only inside the inflated layout; while rootView is still null this throws, so
   * it is usable from initViews onward, after a subclass has set rootView.
   */
  public final View findView(int id) {
	  return this.rootView.findViewById(id);
  }

  protected abstract void initViews();
  protected final void executeTask(AsyncTask asyncTask)
  { this.tasks.add(asyncTask.execute(new Void[0])); }

  protected abstract void bindListeners();

  /**
   * A message id of 0 skips setMessage and keeps whatever text the dialog already has, such as the
   * text given when the dialog was created.
   */
  protected final void showProgress(int message)
  {
    if (message != 0)
      this.progressDialog.setMessage(getResources().getString(message));
    this.progressDialog.show();
  }

  protected abstract void loadData();

  protected final void hideProgress()
  { if (this.progressDialog.isShowing())
      this.progressDialog.dismiss(); }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    initViews();
    bindListeners();
    loadData();
    return this.rootView;
  }

  public void onDestroy()
  {
    Iterator it = this.tasks.iterator();

    //cancel any previous loading tasks
    while (it.hasNext())
    {
      AsyncTask task = (AsyncTask)it.next();
      // Tasks that were already cancelled are skipped; cancel(true) allows a task that is still
      // running to be interrupted.
      if ((task != null) && (!task.isCancelled()))
        task.cancel(true);
    }
    this.tasks.clear();
    super.onDestroy();
  }
}
