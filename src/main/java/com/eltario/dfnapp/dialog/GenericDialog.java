/*
 * A transparent-themed dialog built from one layout with a title bar, a message area and up to
 * three buttons. The three static helpers all delegate to build. build creates a fresh dialog,
 * stores it in the static current field and hides each pane whose inputs are null. It returns the
 * dialog without calling show. Button taps reach onClick, which routes them to the stored
 * DialogInterface listeners with indices 0, 1 and 2. After disableBackKey, onKeyDown swallows the
 * back key.
 */
package com.eltario.dfnapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.eltario.dfnapp.R;
import com.eltario.dfnapp.view.HandyTextView;

/**
 * 通用对话框，包含Title、Message、Button等元素。
 */
public class GenericDialog extends Dialog implements View.OnClickListener {

    /**
     * 按钮1监听器。
     */
    private DialogInterface.OnClickListener button1Listener;

    /**
     * 按钮2监听器。
     */
    private DialogInterface.OnClickListener button2Listener;

    /**
     * 按钮3监听器。
     */
    private DialogInterface.OnClickListener button3Listener;

    /**
     * 是否允许后退键。
     */
    private boolean backKeyEnabled = true;

    /**
     * 宿主组件上下文。
     */
    private Context context;

    /**
     * 对话框根布局元素。
     */
    private LinearLayout rootLayout;

    /**
     * 对话框顶部布局元素。
     */
    private LinearLayout topLayout;

    /**
     * 对话框标题布局元素。
     */
    private LinearLayout titleLayout;

    /**
     * 标题文本元素。
     */
    private HandyTextView titleView;

    /**
     * 标题分隔线。
     */
    private View titleLine;

    /**
     * 对话框内容布局元素。
     */
    private LinearLayout contentLayout;

    /**
     * 消息文本元素。
     */
    private HandyTextView messageView;

    /**
     * 对话框按钮布局元素。
     */
    private LinearLayout bottomLayout;

    /**
     * 按钮1元素。
     */
    private Button button1;

    /**
     * 按钮2元素。
     */
    private Button button2;

    /**
     * 按钮3元素。
     */
    private Button button3;

    /**
     * 最近构建的Dialog。
     */
    private static GenericDialog current;

    /**
     * Dialog构造函数。
     * @param context 上下文。
     */
    public GenericDialog(Context context) {
        // R.style.Transparent becomes the window theme. setContentView must run before the
        // findViewById calls below, or every lookup returns null.
        super(context, R.style.Transparent);
        this.context = context;

        setContentView(R.layout.common_dialog_generic);

        // Each view is cast to the type the layout declares, so a type mismatch in
        // common_dialog_generic fails here with ClassCastException.
        this.rootLayout = (LinearLayout) findViewById(R.id.dialog_generic_layout_root);
        this.topLayout = (LinearLayout) findViewById(R.id.dialog_generic_layout_top);
        this.titleLayout = (LinearLayout) findViewById(R.id.dialog_generic_layout_title);
        this.titleView = (HandyTextView) findViewById(R.id.dialog_generic_htv_title);
        this.titleLine = findViewById(R.id.dialog_generic_view_titleline);
        this.contentLayout = (LinearLayout) findViewById(R.id.dialog_generic_layout_content);
        this.messageView = (HandyTextView) findViewById(R.id.dialog_generic_htv_message);
        this.bottomLayout = (LinearLayout) findViewById(R.id.dialog_generic_layout_bottom);
        this.button1 = (Button) findViewById(R.id.dialog_generic_btn_button1);
        this.button2 = (Button) findViewById(R.id.dialog_generic_btn_button2);
        this.button3 = (Button) findViewById(R.id.dialog_generic_btn_button3);

        this.rootLayout.setVisibility(View.VISIBLE);
        // The title line is shown by default, and callers may hide it through
        // setTitleLineVisibility.
        setTitleLineVisibility(View.VISIBLE);

        // All three buttons share this dialog as their click handler, so onClick tells them apart
        // by view id.
        this.button1.setOnClickListener(this);
        this.button2.setOnClickListener(this);
        this.button3.setOnClickListener(this);

        // Back and outside taps cancel by default, and build sets the same two flags again on
        // every instance it creates.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    /**
     * 构建一个只含标题和消息的对话框，不显示按钮栏。
     * @param context  上下文。
     * @param title    标题。为null时，不显示标题栏。
     * @param message  消息。为null时，不显示消息内容。
     * @return         构建完成的Dialog。
     */
    public static GenericDialog showMessage(Context context, CharSequence title,
                                            CharSequence message) {
        return GenericDialog.build(context, title, message, null, null, null, null);
    }

    /**
     * 构建一个无标题、带有一个按钮的消息对话框，并在用户点击按钮后执行相关操作。
     * @param context  上下文 宿主组件上下文
     * @param message  消息 对话框消息。为null时，不显示消息内容。
     * @param button1Text  按钮1 文本 为null时，不显示按钮1。
     * @param button1Listener  按钮1监听器 为null时，不显示按钮1。
     * @return dialog
     */
    public static GenericDialog showMessageWithListener(Context context, CharSequence message,
                                                        CharSequence button1Text, DialogInterface.OnClickListener button1Listener) {
        return GenericDialog.build(context, null, message, button1Text, button1Listener, null, null);
    }

    /**
     * 构建一个带有两个按钮的消息对话框，并在用户点击按钮后执行相关操作。
     * @param context           上下文 宿主组件上下文。
     * @param title             标题 对话框标题。为null时，不显示标题栏。
     * @param message           消息 对话框消息。为null时，不显示消息内容。
     * @param button1Text       按钮1 文本 为null时，不显示按钮1。
     * @param button1Listener   按钮1监听器 为null时，不显示按钮1。
     * @param button2Text       按钮2 文本 为null时，不显示按钮2。
     * @param button2Listener   按钮2监听器 为null时，不显示按钮2。
     * @return dialog
     */
    public static GenericDialog showWithButtons(Context context, CharSequence title,
                                                   CharSequence message, CharSequence button1Text, DialogInterface.OnClickListener button1Listener,
                                                   CharSequence button2Text, DialogInterface.OnClickListener button2Listener) {
        return GenericDialog.build(context, title, message, button1Text, button1Listener, button2Text,
                button2Listener);
    }

    /**
     * 构建对话框。
     */
    private static GenericDialog build(Context context, CharSequence title,
                                       CharSequence message, CharSequence button1Text, DialogInterface.OnClickListener button1Listener,
                                       CharSequence button2Text, DialogInterface.OnClickListener button2Listener) {

        // Each call replaces current, so it refers only to the most recently built dialog.
        current = new GenericDialog(context);

        boolean showTitlePane = false;
        boolean showButtonPane = false;

        // The top pane holds both the title and the message, so it stays visible if either is
        // given. Example: with title null and message "Saved", the top pane shows, setTitle(null)
        // hides the title bar, and the message is shown.
        if (title != null || message != null) {
            showTitlePane = true;
            current.topLayout.setVisibility(View.VISIBLE);
        }
        else {
            current.topLayout.setVisibility(View.GONE);
        }

        if (showTitlePane) {
            current.setTitle(title);

            if (message != null) {
                current.contentLayout.setVisibility(View.VISIBLE);
                // The message is parsed as HTML, so tags in it render as formatting rather than
                // appearing as text.
                current.messageView.setText(Html.fromHtml(message.toString()));
            }
            else {
                current.contentLayout.setVisibility(View.GONE);
            }
        }

        // The bar shows when at least one button has both text and a listener. A button given text
        // but no listener counts as absent.
        if ((button1Text != null && button1Listener != null)
                || (button2Text != null && button2Listener != null)) {
            showButtonPane = true;
            current.bottomLayout.setVisibility(View.VISIBLE);
        }
        else {
            current.bottomLayout.setVisibility(View.GONE);
        }

        // setButton1 and setButton2 hide whichever button lacks text or a listener. Button 3 is
        // always hidden here because build takes no arguments for it.
        if (showButtonPane) {
            current.setButton1(button1Text, button1Listener);
            current.setButton2(button2Text, button2Listener);
            current.button3.setVisibility(View.GONE);
        }

        current.setCancelable(true);
        current.setCanceledOnTouchOutside(true);

        return current;
    }

    /**
     * 禁用后退键。
     */
    public final void disableBackKey() {
        // Takes effect on the next key press, and no method in this class turns the back key on
        // again.
        this.backKeyEnabled = false;
    }

    /**
     * 设置标题分隔线的可见性。
     * @param visibility View.VISIBLE 显示 View.GONE 不显示
     */
    public final void setTitleLineVisibility(int visibility) {
        this.titleLine.setVisibility(visibility);
    }

    /**
     * 为按钮1设置文本和监听器。文本或监听器为空时，不显示按钮。
     * @param text  按钮文本
     * @param listener  按钮监听器
     */
    public final void setButton1(CharSequence text, DialogInterface.OnClickListener listener) {
        // The bar is made visible here too, so calling this after build can reveal a bar that
        // build had hidden. The else branch hides only the button, not the bar.
        if ((text != null) && (listener != null)) {
            this.bottomLayout.setVisibility(View.VISIBLE);
            this.button1.setVisibility(View.VISIBLE);
            this.button1.setText(text);
            this.button1Listener = listener;
        }
        else {
            this.button1.setVisibility(View.GONE);
        }
    }

    /**
     * 使用列表样式的布局作为Dialog的内容。
     */
    public final void setSimpleListContent() {
        // Inflated with a null parent, so layout params from the root of include_dialog_simplelist
        // are not applied to the added view.
        View contentView = LayoutInflater.from(context).inflate(R.layout.include_dialog_simplelist,
                null);
        // Whatever the content pane held is removed first, so only the list layout remains in it.
        if (this.contentLayout.getChildCount() > 0) {
            this.contentLayout.removeAllViews();
        }
        this.contentLayout.addView(contentView);
    }

    /**
     * 为按钮2设置文本和监听器。文本或监听器为空时，不显示按钮。
     *
     * @param text      按钮文本
     * @param listener  按钮监听器
     */
    public final void setButton2(CharSequence text, DialogInterface.OnClickListener listener) {
        // Same rule as setButton1, applied to the second button.
        if ((text != null) && (listener != null)) {
            this.bottomLayout.setVisibility(View.VISIBLE);
            this.button2.setVisibility(View.VISIBLE);
            this.button2.setText(text);
            this.button2Listener = listener;
        }
        else {
            this.button2.setVisibility(View.GONE);
        }
    }

    /* (non-Javadoc)
     * @see android.app.Dialog#setTitle(java.lang.CharSequence)
     */
    @Override
    public void setTitle(CharSequence title) {
        // Puts the text into the custom title bar instead of the window title. A null title
        // collapses the bar rather than showing empty text.
        if (title != null) {
            this.titleLayout.setVisibility(View.VISIBLE);
            this.titleView.setText(title);
        }
        else {
            this.titleLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 处理按钮点击事件。
     */
    @Override
    public void onClick(View v) {
        // The listener gets this dialog plus the fixed index 0, 1 or 2 of the tapped button, not
        // the DialogInterface.BUTTON_* constants. A button without a listener does nothing, and
        // because nothing here dismisses, the dialog stays open.
        switch (v.getId()) {
            case R.id.dialog_generic_btn_button1:
                if (this.button1Listener != null) {
                    this.button1Listener.onClick(this, 0);
                }
                break;
            case R.id.dialog_generic_btn_button2:
                if (this.button2Listener != null) {
                    this.button2Listener.onClick(this, 1);
                }
                break;
            case R.id.dialog_generic_btn_button3:
                if (this.button3Listener != null) {
                    this.button3Listener.onClick(this, 2);
                }
                break;
        }
    }

    /* (non-Javadoc)
     * @see android.app.Dialog#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true reports the back key as handled, so Dialog never cancels. Other keys, and
        // the back key while it is enabled, fall through to the default handling.
        if (!this.backKeyEnabled) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
