/*
 * Lets the user pick a date, defaulting to tomorrow, and a time slot from a grid, then returns the
 * chosen "date time:00" string to the caller. onCreate reads the booking name and type from the
 * intent, sets the title and calls initDateViews and then loadTimeGrid. loadTimeGrid starts
 * DlrBookingTimeTask to fill the grid for the current formattedDate. Tapping the date opens dialog
 * 3, whose listener is BookingDateListener. The refresh item re-inflates the layout and repeats
 * the same two steps. Only a grid cell tagged with status 1 can be chosen.
 */
package com.eltario.dfnapp.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.task.DlrBookingTimeTask;
import com.eltario.dfnapp.util.Navigator;
import com.eltario.dfnapp.util.StringUtils;

import java.util.Calendar;
import java.util.Date;

public class DlrBookingTimeActivity extends DfnSherlockActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private ActionBar actionBar;
	
	/**
	 * Read from the intent and passed to the task as the query name.
	 */
	String extraName;
	/**
	 * Built by StringUtils.formatDateParts. It is sent to the task and also prefixes the result
	 * string.
	 */
	String formattedDate;
	/**
	 * month is 1-based here (Calendar.MONTH + 1), so onCreateDialog subtracts 1 again.
	 */
	int day, year, month;
	/**
	 * Picks the title: 1 or 2. It stays 0 when the name extra is absent, which leaves the title
	 * unchanged.
	 */
	private int bookingType;
	TextView dateView;
	GridView timeGrid;

	DatePickerDialog.OnDateSetListener dateSetListener = new BookingDateListener(this);
	
    private void initDateViews() {
    	dateView=(TextView) findViewById(R.id.datepicker);
		timeGrid=(GridView) findViewById(R.id.workspace_grid);

		// default to tomorrow
		Calendar c = Calendar.getInstance();
		// Adding one to DAY_OF_YEAR rolls over month and year as needed; from the last day of a
		// year it gives the first day of the next.
		c.setTime(new Date());
		c.add(Calendar.DAY_OF_YEAR, 1);
		c.setTime(c.getTime());
		year=c.get(Calendar.YEAR);
		month=c.get(Calendar.MONTH)+1;
		day=c.get(Calendar.DATE);

    	// Month and day are not zero-padded here. The padded form used for requests comes from
    	// formatDateParts.
    	dateView.setText(year+"-"+month+"-"+day);
    	formattedDate=StringUtils.formatDateParts(year, month, day);
    }

	private void loadTimeGrid(){
 	   	// Listeners are attached here, not in initDateViews, so a refresh registers them on the
 	   	// newly inflated views.
 	   	dateView.setOnClickListener(DlrBookingTimeActivity.this);
 	   	timeGrid.setOnItemClickListener(DlrBookingTimeActivity.this);
 		// Goes through executeTask so finish() can cancel the load if the user leaves early.
 		this.executeTask(new DlrBookingTimeTask(this,application,extraName,formattedDate,timeGrid));
    }
    
    @Override
	public final boolean populateMenu(Menu menu) {
		menu.add(Menu.NONE, R.id.action_bar_refresh, Menu.NONE,R.string.refresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		// The base method returns true, so the refresh item is shown.
		return super.populateMenu(menu);
	}
    
	@Override
	public final boolean handleMenuItem(com.actionbarsherlock.view.MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_bar_refresh:
			// Re-inflating recreates the views, so the date goes back to tomorrow and the grid
			// reloads.
			setContentView(R.layout.dlrbookingtime_activity);
			initDateViews();
			loadTimeGrid();
			break;
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}

		return true;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.datepicker:
			// Id 3 is the only case onCreateDialog builds.
			this.showDialog(3);
			break;
		default:
			break;
		}
	}
	
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// The window feature must be requested before setContentView.
    	this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    	this.setContentView(R.layout.dlrbookingtime_activity);
    	actionBar = sherlockActionBar();
    	actionBar.setDisplayHomeAsUpEnabled(true);
    	
    	// getExtras() is used without a check, so the caller must always supply extras.
    	if(this.getIntent().getExtras().getString("intentextra_nametag")!=null){
    		extraName=this.getIntent().getExtras().getString("intentextra_nametag");
    		bookingType=this.getIntent().getExtras().getInt("intentextra_nametag2");
    	}

    	if(1==bookingType){
        	actionBar.setTitle(R.string.carebooking_text);
    	}else if(2==bookingType){
        	actionBar.setTitle(R.string.fixbooking_text);
    	}

		initDateViews();
		loadTimeGrid();
	}
    
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog =null;
		switch (id) {
		case 3:
			// DatePickerDialog takes a 0-based month, so 3 (from Calendar's 2 + 1) goes back to 2.
			dialog = new DatePickerDialog(this, dateSetListener, year, month-1, day);
			break;

		default:
			break;
		}
		return dialog;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		// The cell tag must hold an integer status. 1 returns the slot, 0 shows an error toast,
		// and any other value does nothing.
		int status=Integer.parseInt(v.getTag().toString());
		if(1==status){
			TextView timeView=(TextView) v.findViewById(R.id.workspace_time);
			// Keeps the text before the first newline, so the text must contain one. For a cell
			// reading "09:30\n...", time is "09:30" and the extra becomes formattedDate + "
			// 09:30:00".
			String time=timeView.getText().toString().substring(0, timeView.getText().toString().indexOf("\n"));
	        Intent intent = new Intent();
	        Bundle b=new Bundle();
	        b.putString("intentextra_nametag",formattedDate+" "+time+":00");
	        intent.putExtras(b);  
	        // Result code 20 with the slot string under "intentextra_nametag"; then the activity
	        // closes.
	        this.setResult(20, intent);
		   	 finish();
		}else if(status==0){
			Navigator.showToastResource(DlrBookingTimeActivity.this, R.string.workspace_pickup_error);
		}

	}

}
