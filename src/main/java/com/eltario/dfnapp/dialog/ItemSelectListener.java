package com.eltario.dfnapp.dialog;

import android.view.View;

/**
 * 用户选择列表项的监听器接口。
 */
public interface ItemSelectListener {

    /**
     * 当用户点击列表某项时调用。
     * @param view  被点击的列表项
     */
    void onItemClick(View view);
}
