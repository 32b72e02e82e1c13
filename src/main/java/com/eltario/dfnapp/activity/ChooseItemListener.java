/*
 * Starts the crop intent of the CropOption the user picked in a chooser dialog, using request code
 * 2.
 */
package com.eltario.dfnapp.activity;

import android.content.DialogInterface;

import com.eltario.dfnapp.model.CropOption;

import java.util.ArrayList;

final class ChooseItemListener implements DialogInterface.OnClickListener {
    /**
     * 可选的裁剪选项
     */
    private final ArrayList items;

    /**
     * 所属界面
     */
    final AccountInfoActivity activity;

    ChooseItemListener(AccountInfoActivity accountInfoActivity, ArrayList items) {
        super();
        this.activity = accountInfoActivity;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        // The dialog item index is used directly as the index into items, so the dialog must list
        // the options in the same order.
        activity.startActivityForResult(((CropOption)items.get(item)).intent,
                2);

    }
}
