/*
 * Lets the user pick exactly six function items for a grid and saves the choice per VIN. onCreate
 * loads the cached list for the current VIN, or the shared default under the bare key. It splits
 * that list into selectedList and unselectedList by each item's flag and shows the full list in a
 * FunctionGridAdapter. Taps move an item between the two lists and flip its flag. Saving writes
 * the selected items followed by the unselected ones back to the cache.
 */
package com.eltario.dfnapp.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.adapter.FunctionGridAdapter;
import com.eltario.dfnapp.model.FuncItem;
import com.eltario.dfnapp.model.UserInfoStore;
import com.eltario.dfnapp.util.Navigator;

import java.util.ArrayList;

/**自定义常用设置
 */
public class UsuallyFuncSettingActivity extends DfnSherlockActivity implements AdapterView.OnItemClickListener
{
	private DisplayMetrics displayMetrics;
	private GridView gridView;
	
	// selectedList与unselectedList 初始化在此
	private ArrayList<FuncItem> selectedList = new ArrayList<FuncItem>();
	private ArrayList<FuncItem> unselectedList = new ArrayList<FuncItem>();
	
	private ActionBar actionBar;

	@Override
	public final boolean populateMenu(Menu menu)
	{
		// 在Action Bar设置保存
		menu.add(0, R.id.action_bar_save, 0, R.string.action_bar_save).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		// The base populateMenu is not called here.
		return true;
	}

	@Override
	public final boolean handleMenuItem(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
			{
				finish();
				break;
			}
			case R.id.action_bar_save:
			{
				int size = this.selectedList.size();
				// 必须正好选择6项
				if (size < 6 || size > 6)
				{
					// Any count other than six, for example five, shows the error and keeps the
					// screen open.
					Navigator.showToastResource(this, R.string.settinglengtherror);
					break;
				}
				else
				{
					String vin = UserInfoStore.getInstance(UsuallyFuncSettingActivity.this).getVin();
					// 保存设置结果
					// 列表的保存时按照顺序的，先按照所选取的，再按照未选取的
					this.selectedList.addAll(this.unselectedList);
					// addAll appends to selectedList itself, so the cached order is selection
					// order followed by unselected order. For example, with items A to H and A to
					// F selected, deselecting B and then selecting G leaves selected A, C, D, E,
					// F, G and unselected H, B. The list is saved as A, C, D, E, F, G, H, B.
					application.saveCachedObject(this.selectedList, "usuallyfuncsetting_key_" + vin);
					Navigator.showToastResource(this, R.string.settingsuccess);
					// 关闭当前activity
					finish();
				}
				break;
			}
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usuallyfuncsetting_activity);
		actionBar = sherlockActionBar();
		actionBar.setTitle(R.string.usuallyfuncsetting_title);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		this.displayMetrics = this.getResources().getDisplayMetrics();
		// 获取gridview
		this.gridView = (GridView) findViewById(R.id.usuallyfuncsetting_grid);

		ArrayList<FuncItem> funcItems = new ArrayList<FuncItem>();

		String vin = UserInfoStore.getInstance(UsuallyFuncSettingActivity.this).getVin();
		// 如果相应的key对应的arraylist为空从default中取得默认设置
		if (application.loadCachedObject("usuallyfuncsetting_key_" + vin) == null)
		{
			// The default list under the key without a VIN must exist, since the loop below
			// iterates over whatever is returned.
			funcItems = (ArrayList<FuncItem>) application.loadCachedObject("usuallyfuncsetting_key_");
		}
		else
		{
			funcItems = (ArrayList<FuncItem>) application.loadCachedObject("usuallyfuncsetting_key_" + vin);
		}

		// 区分哪些是选择的，哪些是没有选择的
		for (FuncItem item : funcItems)
		{
			if (item.isSelected())
			{
				this.selectedList.add(item);
			}
			else
			{
				this.unselectedList.add(item);
			}
		}

		// 绑定FunctionGridAdapter
		final FunctionGridAdapter adapter = new FunctionGridAdapter(this, this.displayMetrics, funcItems);
		// The adapter gets funcItems, whose order stays fixed while the two lists change.
		this.gridView.setAdapter(adapter);

		this.gridView.setOnItemClickListener(this);
	}

	/*
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */

	public void onItemClick(AdapterView parent, View view, int position, long id)
	{
		// The item comes from the cell's tag rather than from position. ArrayList.remove matches
		// by equals, so the tagged object must equal the one held in the list.
		final FuncItem item = (FuncItem) view.getTag();
		// 根据选项的item的点击类型来进行修改
		if (item.isSelected())
		{
			this.selectedList.remove(item);
			this.unselectedList.add(item);
			item.setSelected(false);
			// login_bt_n is the background for a cleared item and login_bt_p the background for a
			// chosen one.
			view.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.login_bt_n));
		}
		else
		{
			// No limit applies while tapping; the count of six is checked only on save.
			this.selectedList.add(item);
			this.unselectedList.remove(item);
			item.setSelected(true);
			view.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.login_bt_p));
		}
		view.setTag(item);
	}
}
