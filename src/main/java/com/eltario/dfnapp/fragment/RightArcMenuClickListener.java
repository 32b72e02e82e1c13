/*
 * Handles a tap on a right arc menu item by switching on the item's index in the fragment's
 * actionIcons. Index 0 opens the newest-action web page, 1 opens dealer search and 2 opens brand
 * news, all through Navigator and the fragment's application, hostActivity or context. Any other
 * index does nothing.
 */
package com.eltario.dfnapp.fragment;

import android.content.Intent;
import android.view.View;

import com.eltario.dfnapp.R;
import com.eltario.dfnapp.util.Navigator;

final class RightArcMenuClickListener implements View.OnClickListener {

    final NotCustomerMainFragment fragment;
    private final int position;
    
    RightArcMenuClickListener(final NotCustomerMainFragment fragment, final int position) {
        this.fragment = fragment;
        this.position = position;
    }
    
    @Override
    public final void onClick(View v) {
        switch (position) {
        case 0:
            // Same title, flag and URL resources as NissanCenterFragment's newest-action button,
            // so both open the same page.
            Intent it = new Intent();
            it.putExtra("intentextra_nametag", R.string.nissannewestaction_title);
            it.putExtra("intentextra_nametag2", 1);
            it.putExtra("intentextra_msg", R.string.nissannewestaction_url);
            Navigator.openWebView(fragment.application, fragment.hostActivity, it);
            break;
        case 1:
            Navigator.openDlrSearch(fragment.hostActivity);
            break;
        case 2:
            Navigator.openBrandNews(fragment.application, fragment.context);
            break;
        }
        
    }
}
