/*
 * Pairs each Android device kind with its request byte and a name string, with no lookup from the
 * byte back to a constant.
 */
package com.lorrirex.common.enums;

/**
 * <p>设备类型</p>
 * 
 * <p>value()是请求中"devicetype"的值，getName()用于日志目录名</p>
 */
public enum DeviceType {

	/** Android手机 */
	Android_Phone((byte) 1, "AndroidPhone"),
	/** Android平板 */
	Android_Pad((byte) 2, "AndroidPad");

	private final byte value;
	private final String name;

	private DeviceType(byte value, String name) {
		this.value = value;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public byte value() {
		return value;
	}
}
