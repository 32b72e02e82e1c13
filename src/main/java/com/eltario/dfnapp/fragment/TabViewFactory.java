/*
 * Supplies tab content for a TabHost: each call returns a new empty View in the stored context,
 * whatever the tag.
 */
package com.eltario.dfnapp.fragment;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

public final class TabViewFactory
  implements TabHost.TabContentFactory
{
  private Context context;
  
  public TabViewFactory(Context context)
  {
    this.context = context;
  }

  public final View createTabContent(String tag)
  {
    return new View(this.context);
  }
}
