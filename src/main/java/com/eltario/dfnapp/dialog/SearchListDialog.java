/*
 * A GenericDialog whose content pane holds a list layout with a search row: a road name text box
 * and a ListView. The constructor swaps in the list layout before looking up its views, attaches a
 * LengthLimitWatcher to the box, and makes itself the list's item click handler. Callers supply
 * the adapter, the buttons and an ItemSelectListener. A tap on a row goes to that listener and
 * then closes the dialog.
 */
package com.eltario.dfnapp.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.eltario.dfnapp.R;

/**
 * 带输入的简单列表对话框。
 */
public final class SearchListDialog extends GenericDialog implements AdapterView.OnItemClickListener {
    /**
     * Package-private, like roadNameInput, so LengthLimitWatcher can read both for its toast and
     * cursor handling.
     */
    Context context;
    /**
     * 列表项选择监听器。
     */
    private ItemSelectListener itemSelectListener;
    /**
     * 列表适配器。
     */
    private BaseAdapter adapter;
    /**
     * 搜索文本区。
     */
    private RelativeLayout searchLayout;
    /**
     * 道路名称输入框。
     */
    EditText roadNameInput;
    /**
     * 列表。
     */
    private ListView listView;

    /**
     * Constructor.
     * @param context  上下文
     */
    public SearchListDialog(Context context) {
        super(context);
        // The list layout is added first so the lookups below can find its views in the dialog.
        this.setSimpleListContent();
        this.context = context;
        this.searchLayout = (RelativeLayout) findViewById(R.id.exittext_layout);
        this.roadNameInput = (EditText) findViewById(R.id.roadname);
        this.roadNameInput.addTextChangedListener(new LengthLimitWatcher(this));
        this.listView = (ListView) findViewById(R.id.dialog_simplelist_list);
        this.listView.setOnItemClickListener(this);
    }

    /**
     * 设置适配器。
     * @param adapter  列表适配器
     */
    public final void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        // A null adapter is stored, but the list keeps whatever adapter it already had.
        if (this.adapter != null) {
            this.listView.setAdapter(adapter);
        }
    }

    /**
     * 设置列表项点击监听器。
     * @param itemSelectListener  列表项点击监听器
     */
    public final void setItemSelectListener(ItemSelectListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }

    /**
     * 为按钮1、2设置文本和监听器。
     * @param buttonText1   按钮1文本
     * @param button1Listener  按钮1监听器
     * @param buttonText2   按钮2文本
     * @param button2Listener  按钮2监听器
     */
    public final void setButtons(CharSequence buttonText1, DialogInterface.OnClickListener button1Listener,
                                 CharSequence buttonText2, DialogInterface.OnClickListener button2Listener) {
        // Each button shows only when both its text and its listener are non-null, otherwise it is
        // hidden.
        super.setButton1(buttonText1, button1Listener);
        super.setButton2(buttonText2, button2Listener);
    }

    /**
     * 设置道路名。
     * @param roadName  道路名称
     */
    public final void setRoadName(String roadName) {
        this.roadNameInput.setText(roadName);
    }

    /**
     * 获取道路名。
     * @return String 道路名称，为空时返回null
     */
    public final String getRoadName() {
        // The text is trimmed, so input made only of spaces yields null rather than an empty
        // string.
        String roadName = roadNameInput.getText().toString().trim();
        boolean isEmpty = (roadName == null || roadName.length() <= 0);
        return isEmpty ? null : roadNameInput.getText().toString().trim();
    }

    /**
     * 使道路名输入框获得焦点。
     */
    public final void requestInput() {
        this.roadNameInput.requestFocus();
    }

    /**
     * 隐藏搜索区。
     */
    public final void hideSearchLayout() {
        this.searchLayout.setVisibility(View.GONE);
    }

    /* (non-Javadoc)
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
     */
    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // Without a listener, taps do nothing and the dialog stays open. With one, the listener
        // sees the row view before dismiss runs.
        if (this.itemSelectListener != null) {
            this.itemSelectListener.onItemClick(view);
            dismiss();
        }
    }

    /* （非 Javadoc）
     * @see android.app.Dialog#setTitle(java.lang.CharSequence)
     */
    @Override
    public final void setTitle(CharSequence title) {
        // Delegates unchanged, so a null title hides the title bar as in GenericDialog.
        super.setTitle(title);
    }
}
