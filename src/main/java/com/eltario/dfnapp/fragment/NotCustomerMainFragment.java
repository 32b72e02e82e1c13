/*
 * Builds the home screen for non-customers around a right-side arc menu with three fixed actions.
 * initViews sets the title and hostActivity, wires the control layout and adds the menu items
 * once. Each item's listener is given its index in actionIcons, and RightArcMenuClickListener
 * dispatches on that index. A tap on the control layout goes straight to the host's
 * SelectionCallback, with no login check. onAttach requires the host activity to implement that
 * callback.
 */
package com.eltario.dfnapp.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.dial.SelectionCallback;
import com.eltario.dfnapp.view.RightArcMenu;

public class NotCustomerMainFragment extends BaseFragment
                                implements View.OnClickListener{
    private RightArcMenu rightArcMenu;
    private ViewGroup controlLayout;
    
    private TextView titleView;
    /**
     * The order matters: indexes 0, 1 and 2 map to the cases in RightArcMenuClickListener, so the
     * two must be reordered together.
     */
    private static final int[] actionIcons = new int[] {R.drawable.mainpage_rightnewaction,
        R.drawable.mainpage_rightdlr,
        R.drawable.mainpage_rightbrandnews};
    
    public NotCustomerMainFragment() {}
    
    public NotCustomerMainFragment(DfnApplication che168App, Activity myActivity, Context context){
        super(che168App, myActivity, context);
    }
    
    @Override
    protected final void initViews() {
        // Assigned before addMenuItems runs, because the menu's ImageViews are created with it and
        // the listeners launch from it.
        hostActivity = (DfnBaseFragmentActivity)getActivity();
        
        titleView = (TextView)rootView.findViewById(R.id.tabs_item_title);
        titleView.setText(R.string.app_name_cn);
        
        rightArcMenu = (RightArcMenu) this.findView(R.id.right_arc_menu);
        controlLayout = (ViewGroup) rightArcMenu.findViewById(R.id.right_control_layout);
        controlLayout.setOnClickListener(this);
        
        // Built once per initViews, unlike the customer screen, which rebuilds its menu on every
        // resume.
        addMenuItems();
    }

    @Override
    protected final void bindListeners() {
    }

    @Override
    protected final void loadData() {
    }
    
    private void addMenuItems() {
        RightArcMenu cacheRightArcMenu = rightArcMenu;
        // The listener dispatches on the item's position in actionIcons
        for (int i = 0; i < actionIcons.length; i++) {
            ImageView item = new ImageView(hostActivity);
            item.setImageResource(actionIcons[i]);
            cacheRightArcMenu.addItem(item, new RightArcMenuClickListener(this, 
                    i));
        }
    }
    
    SelectionCallback listener;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (SelectionCallback)activity;
        } catch (ClassCastException e) {
            // A host activity without SelectionCallback fails here at attach time, not on the
            // first tap.
            throw new ClassCastException(activity.toString() + " must implement OnInnerClickListener");
        }
    }

    DfnBaseFragmentActivity hostActivity;
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.right_control_layout:
            // No login check here, unlike CustomerMainFragment's control tap.
            listener.select(v.getId());
            break;
        default:
            break;
        }
    }
    @Override
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be set before the base call, since initViews reads it to find the title
        // and menu.
        rootView = inflater.inflate(R.layout.notcustomermain_activity, container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
