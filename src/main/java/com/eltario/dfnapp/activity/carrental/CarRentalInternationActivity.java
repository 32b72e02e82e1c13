/*
 * Menu screen for international car rental with two tappable rows, each opening an external rental
 * site inside the app's web view through Navigator.openWebView. onCreate must load the layout
 * before it looks up the two rows and registers this activity as their click listener. The action
 * bar's home button closes the screen.
 */
package com.eltario.dfnapp.activity.carrental;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.DfnSherlockActivity;
import com.eltario.dfnapp.util.Navigator;

public class CarRentalInternationActivity extends DfnSherlockActivity implements View.OnClickListener {
    
    /**
     * Only the home item does anything: it finishes the activity. Every item is reported as
     * handled by returning true.
     */
    @Override
    public final boolean handleMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
        }
        
        return true;
    }

    private ActionBar actionBar;
    private RelativeLayout hertzLayout;
    private RelativeLayout rentalCarsLayout;

    /**
     * 国际租车行内监听器
     * @param v
     */
    @Override
    public void onClick(View v) { 
    	// Each case builds an Intent with a title string resource, a numeric value of 0 under
    	// intentextra_nametag2 and the URL to load. Navigator performs the launch. Views with any
    	// other id do nothing.
    	switch (v.getId()) {
	  	 	case R.id.hertz_layout:
	  	 		Intent intent = new Intent();
	  	 		intent.putExtra("intentextra_nametag", R.string.hertz_carrental);
	  	 		intent.putExtra("intentextra_nametag2", 0);
	  	 		intent.putExtra("intentextra_msg",
	  	 				"http://link.hertz.com/link.html?id=YOUR_HERTZ_AFFILIATE_ID&LinkType=HZLK&TargetType=Homepage&POS=CN&lang=zh");
	  	        Navigator.openWebView(application, this, intent);
	    	  	break;
	    	  	
	  	 	case R.id.rentalcars_layout:
	    		intent = new Intent();
	    	  	intent.putExtra("intentextra_nametag", R.string.rentalcars_carrental);
	    	  	intent.putExtra("intentextra_nametag2", 0);
	    	  	intent.putExtra("intentextra_msg",
	    	  			"http://www.rentalcars.com/?affiliateCode=YOUR_AFFILIATE_CODE&adplat=mobileapp&adcamp=mobileapp");
	  	        Navigator.openWebView(application, this, intent);
	    	  	break;
    	}
    }
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		this.actionBar = this.sherlockActionBar();
        
        this.setContentView(R.layout.carrentalinternation_activity);
        this.actionBar.setTitle(R.string.internationcarrental_text);
        this.actionBar.setDisplayHomeAsUpEnabled(true);

        this.hertzLayout = (RelativeLayout) this.findViewById(R.id.hertz_layout);
        this.rentalCarsLayout = (RelativeLayout) this.findViewById(R.id.rentalcars_layout);
        
        this.hertzLayout.setOnClickListener(this);
        this.rentalCarsLayout.setOnClickListener(this);
	}
}
