/*
 * Turns a tap on a dialog's list item into a phone call. The position `which` indexes
 * phoneNumbers, the chosen number becomes a tel: URI, and an ACTION_CALL intent is started from
 * the stored context.
 */
package com.eltario.dfnapp.dial;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * 拨打电话的点击监听器。
 */
public final class CallClickListener implements DialogInterface.OnClickListener {

    /**
     * 电话号码数组。
     */
    private String[] phoneNumbers;

    /**
     * UI组件上下文。
     */
    private Context context;

    /**
     * 构造函数。
     * @param context  UI组件上下文
     * @param phoneNumbers  电话号码数组
     */
    public CallClickListener(Context context, String[] phoneNumbers) {
        super();
        this.context = context;
        this.phoneNumbers = phoneNumbers;
    }

    private int selectedIndex = 0;

    /* (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // `which` must be a valid index into phoneNumbers. selectedIndex only keeps the last
        // position tapped.
        this.selectedIndex = which;
        Uri uri = Uri.parse("tel:" + this.phoneNumbers[this.selectedIndex]);
        // ACTION_CALL dials at once instead of opening the dialer, and Android grants it only with
        // the CALL_PHONE permission.
        Intent callIntent = new Intent(Intent.ACTION_CALL, uri);
        this.context.startActivity(callIntent);
    }

}
