package com.eltario.dfnapp.dial;

/**
 * 选择回调接口。
 */
public interface SelectionCallback {

    /**
     * 选择某一项时调用。
     * @param index  选项索引
     */
    void select(int index);

    /**
     * 无参数的回调。
     */
    void clear();
}
