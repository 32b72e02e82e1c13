/*
 * A GenericDialog whose content is replaced by a progress spinner layout with one text line. The
 * constructor runs the full GenericDialog setup first, then setContentView swaps in the loading
 * layout, so the views found by the superclass are no longer on screen. setMessage changes the
 * text later.
 */
package com.eltario.dfnapp.dialog;

import android.content.Context;
import android.widget.ProgressBar;

import com.eltario.dfnapp.R;
import com.eltario.dfnapp.view.HandyTextView;

/**
 * 带加载动画的对话框，同时显示一段文本消息。
 */
public final class LoadingDialog extends GenericDialog {

    /**
     * 动画效果。
     */
    private ProgressBar progressBar;
    /**
     * Message。
     */
    private HandyTextView messageView2;

    /**
     * 提示信息。
     */
    private String message;

    /**
     * 构造函数。
     * @param context
     *            UI组件上下文
     * @param message
     *            消息文本
     */
    public LoadingDialog(Context context, String message) {
        super(context);
        this.message = message;

        setContentView(R.layout.common_flipping_loading_diloag);

        this.progressBar = (ProgressBar) findViewById(R.id.loadingdialog_fiv_progressbar);
        this.messageView2 = (HandyTextView) findViewById(R.id.loadingdialog_htv_text);

        this.messageView2.setText(this.message);
    }

    /**
     * 设置文本内容。
     * @param message  文本消息
     */
    public final void setMessage(String message) {
        this.message = message;
        this.messageView2.setText(this.message);
    }

    /**
     * 关闭Dialog。
     */
    @Override
    public final void dismiss() {
        // A second dismiss call returns without reaching Dialog.dismiss.
        if (isShowing()) {
            super.dismiss();
        }
    }
}
