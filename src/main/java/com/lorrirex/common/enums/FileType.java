package com.lorrirex.common.enums;

/**
 * <p>音频文件类型</p>
 */
public enum FileType {

	/** AMR */
	AMR,
	/** MP3 */
	MP3
}
