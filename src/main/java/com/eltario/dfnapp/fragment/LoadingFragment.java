/*
 * Shows a loading screen with a single hint text. newInstance stores R.string.locationing in the
 * arguments under "intentextra_nametag". onCreateView reads that id into messageResId, initViews
 * finds hintView, and loadData puts the text into it.
 */
package com.eltario.dfnapp.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;

public final class LoadingFragment extends BaseFragment {
    private int messageResId;
    private TextView hintView;
    
    private LoadingFragment(DfnApplication application, Activity activity, Context context) {
        super(application, activity, context);
    }
    
    /**
     * The framework re-creates the fragment through this constructor, and the arguments set in
     * newInstance are restored with it.
     */
    public LoadingFragment() {
		super();
	}
    
    public static LoadingFragment newInstance(DfnApplication application, Activity activity, Context context) {
        LoadingFragment fragment = new LoadingFragment(application,activity,context);
        Bundle args = new Bundle();
        args.putInt("intentextra_nametag", R.string.locationing);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected final void initViews() {
        hintView = (TextView) rootView.findViewById(R.id.hints);
    }

    @Override
    protected final void bindListeners() {
    }

    @Override
    protected final void loadData() {
        hintView.setText(messageResId);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.loading_fragment, container, false);
        // This requires the arguments bundle, which only newInstance sets.
        this.messageResId = getArguments().getInt("intentextra_nametag");
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    
}
