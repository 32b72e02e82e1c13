/*
 * Describes one frequently used function entry. The icon and text are kept as resource names, not
 * ids, so callers resolve them to drawables and strings themselves. selected is the only field
 * with a setter, and funcTag has no getter here.
 */
package com.eltario.dfnapp.model;

import java.io.Serializable;

/**
 * 常用功能项（来自assets的usuallyfuns.json，用户的选择按VIN保存）
 */
public final class FuncItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String funcTag;      // 功能标识
	private String iconName;     // 图标的drawable资源名
	private String textName;     // 名称的string资源名
	private boolean selected;    // 是否选为常用功能

	public FuncItem(String funcTag, String iconName, String textName, boolean selected) {
		this.funcTag = funcTag;
		this.iconName = iconName;
		this.textName = textName;
		this.selected = selected;
	}

	public final String getIconName() {
		return iconName;
	}

	public final String getTextName() {
		return textName;
	}

	public final boolean isSelected() {
		return selected;
	}

	public final void setSelected(boolean selected) {
		this.selected = selected;
	}
}
