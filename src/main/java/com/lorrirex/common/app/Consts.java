package com.lorrirex.common.app;

/**
 * Shared constants: a debug switch, a success code string, key names for the current user id and
 * text and for new-intent reset, and the two broadcast permissions chosen by device type.
 */
public class Consts {

	public static final boolean DEBUG = true;

	public static final String SUCCESS = "0000";

	public static final String KEY_CURRENT_USER_ID = "CURRENT_USER_ID";

	public static final String KEY_CURRENT_USER_TEXT = "CURRENT_USER_TEXT";

	public static final String KEY_NEW_INTENT_NEED_RESET = "NEW_INTENT_NEED_RESET";
	
	public static final String PERMISSION_PHONE_BROADCAST = "com.lorrirex.permission.PHONE_BROADCAST";
	
	public static final String PERMISSION_PAD_BROADCAST = "com.lorrirex.permission.PAD_BROADCAST";
}
