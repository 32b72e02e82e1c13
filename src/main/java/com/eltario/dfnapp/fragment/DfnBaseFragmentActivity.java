/*
 * Base class for the app's fragment-hosting activities. onCreate stores the DfnApplication, every
 * finish plays the swip_stay/swip_out transition, and onDestroy cancels each non-null, not yet
 * cancelled AsyncTask in tasks and then empties the list.
 */
package com.eltario.dfnapp.fragment;

import android.os.AsyncTask;
import android.os.Bundle;

import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;
import com.lorrirex.widget.app.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class DfnBaseFragmentActivity extends BaseFragmentActivity {

    protected DfnApplication application;
    /**
     * A raw List, so subclasses can add tasks to it; onDestroy casts it back to AsyncTask entries,
     * so anything of another type added here would fail there.
     */
    protected List tasks = new ArrayList<AsyncTask<?, ?, ?>>();

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() so the exit animation applies to this activity as it closes.
        overridePendingTransition(R.anim.swip_stay, R.anim.swip_out);
    }

    @Override
    protected boolean needNotificationToBack() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (DfnApplication) getApplication();
    }

    @Override
    protected void onDestroy() {
        for (AsyncTask<?, ?, ?> task : (List<AsyncTask<?, ?, ?>>) tasks) {
            if (task != null && !task.isCancelled()) {
                task.cancel(true);
            }
        }
        tasks.clear();
        super.onDestroy();
    }

}
