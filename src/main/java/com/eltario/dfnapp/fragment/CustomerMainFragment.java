/*
 * Builds the customer home screen, whose arc menu is rebuilt from a cached list of FuncItem
 * entries on every resume. onCreateView inflates the layout and initViews sets the title and
 * hostActivity. onResume then loads the list, keyed by the VIN for logged-in users, and adds one
 * ImageView per selected item, each with an ArcMenuClickListener keyed by its drawable id. A tap
 * on the control layout is forwarded to the host activity's SelectionCallback when the user is
 * logged in, and otherwise opens customer verification. onAttach requires the host activity to
 * implement SelectionCallback.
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
import com.eltario.dfnapp.model.FuncItem;
import com.eltario.dfnapp.model.UserInfoStore;
import com.eltario.dfnapp.util.Navigator;
import com.eltario.dfnapp.view.ArcMenu;

import java.util.ArrayList;

public class CustomerMainFragment extends BaseFragment
                                implements View.OnClickListener{
    private ArcMenu arcMenu;
    private ViewGroup controlLayout;
    
    private TextView titleView;
    
    public CustomerMainFragment() {}
    
    public CustomerMainFragment(DfnApplication che168App, Activity myActivity, Context context){
        super(che168App, myActivity, context);
    }
    
    @Override
    protected final void initViews() {
        // Stored for ArcMenuClickListener and addMenuItems, which both build their views and
        // intents from it.
        hostActivity = (DfnBaseFragmentActivity)getActivity();
        
        titleView = (TextView)rootView.findViewById(R.id.tabs_item_title);
        titleView.setText(R.string.app_name_cn);
    }

    @Override
    protected final void bindListeners() {
    }

    @Override
    protected final void loadData() {
    }
    
    /**
     * A null list adds nothing; every element is cast to FuncItem, and items not marked selected
     * are skipped.
     */
    private void addMenuItems(ArcMenu arcMenu, ArrayList list) {
        if(list != null){ 
            for (int i=0, size = list.size(); i< size; i++) {
                FuncItem fi = (FuncItem) list.get(i);
                if(!fi.isSelected()){
                    continue;
                }
                ImageView item = new ImageView(hostActivity);
                item.setTag(fi);
                // Resources.getIdentifier returns 0 when no drawable has that name, and 0 matches
                // none of the listener's cases.
                int resId = getResources().getIdentifier(fi.getIconName(), "drawable", "com.eltario.dfnapp");
                item.setImageResource(resId);
    
                // The resolved id doubles as the dispatch key, so an icon name decides both the
                // picture and the action.
                arcMenu.addItem(item, new ArcMenuClickListener(this, resId));
            }
        }
    }
    
    SelectionCallback listener;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host activity that does not implement SelectionCallback fails here at attach time
            // rather than on the first tap.
            listener = (SelectionCallback)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnInnerClickListener");
        }
    }

    DfnBaseFragmentActivity hostActivity;
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.control_layout:
            // Logged-out users are sent to verification instead of the callback.
            if(application.isLoggedIn()){
                listener.select(v.getId());
            } else {
                Navigator.openCustomerVerify(context);
            }
            break;
        default:
            break;
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is assigned before delegating to the base class; initViews reads it.
        rootView = inflater.inflate(R.layout.iscustomermain_activity, container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        ArrayList list = null;
        // Logged-in users have their own function list, cached under a key ending with the VIN
        if (application.isLoggedIn()) {
            UserInfoStore userstore = UserInfoStore.getInstance(hostActivity);
            String vin = userstore.getVin();
            list = (ArrayList)application.loadCachedObject("usuallyfuncsetting_key_"+vin);
        }else{
            // Logged-out users share one cache key with nothing after the prefix.
            list = (ArrayList)application.loadCachedObject("usuallyfuncsetting_key_");
        }
        // Looked up on every resume, so the menu reflects any change to the cached list made while
        // the fragment was paused.
        arcMenu = (ArcMenu) this.findView(R.id.arc_menu);
        controlLayout = (ViewGroup) arcMenu.findViewById(R.id.control_layout);
        controlLayout.setOnClickListener(this);
        arcMenu.init();
        addMenuItems(arcMenu, list);
    }
    
}
