package com.lorrirex.common.log;

import java.io.File;

/**
 * 日志配置，应用启动时可修改
 */
public class LogConfig {

  /**
   * SD卡上日志目录的格式：%1$s SD卡目录，%2$s 应用名，%3$s 设备名
   */
  public static final String DIR_PATH_FORMAT = "%1$s" + File.separator + "%2$s" + File.separator
      + "log" + File.separator + "%3$s";

  /**
   * SD卡上的日志目录，为null时按DIR_PATH_FORMAT生成
   */
  public static String DIR_PATH = null;

  /**
   * 记录到文件的最低日志等级
   */
  public static LogLevel LOWEST_LEVEL = LogLevel.V;

  /**
   * 单个日志文件的最大字节数，超过后写入下一个文件
   */
  public static long FILE_MAX_SIZE = 1024 * 1024;

  /**
   * 日志目录中日志文件的最大个数
   */
  public static int FILE_MAX_NUMBER = 30;

  /**
   * 日志文件的保存天数
   */
  public static int FILE_SAVE_DAYS = 7;

}
