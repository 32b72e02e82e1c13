package com.lorrirex.common.file;

/**
 * Description file task status
 */
public enum FileTaskStatus {
    /**
     * 未知
     */
    Default(0),
    /**
     * 等待开始或等待中
     */
    Waiting(60),
    /**
     * 正在运行中
     */
    Running(70),
    /**
     * 中断
     */
    Paused(80),
    /**
     * 完成
     */
    Completed(90);

    /**
     * 值
     */
    private int mVale;

    /**
     * 构造函数
     *
     * @param value 值
     */
    private FileTaskStatus(int value) {
        this.mVale = value;
    }

    /**
     * 将Int转换成FileTaskStatus
     *
     * @param value Int
     * @return FileTaskStatus
     */
    public static FileTaskStatus valueOf(int value) {
        // Converts a stored int back into a status. Any value not listed, including 0, gives
        // Default.
        switch (value) {
            case 60:
                return Waiting;
            case 70:
                return Running;
            case 80:
                return Paused;
            case 90:
                return Completed;
            default:
                return Default;
        }
    }

    /**
     * 获取值
     *
     * @return int
     */
    public final int value() {
        return this.mVale;
    }
}
