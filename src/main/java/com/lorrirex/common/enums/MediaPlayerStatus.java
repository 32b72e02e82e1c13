package com.lorrirex.common.enums;

/**
 * <p>播放器（录音器）的状态</p>
 */
public enum MediaPlayerStatus {

	/** 初始 */
	Initial,
	/** 已开始 */
	Started,
	/** 已暂停 */
	Paused,
	/** 已恢复 */
	Resumed,
	/** 已停止 */
	Stoped
}
