/*
 * Accepts only file names made of eight digits, an underscore, three or more digits and .log;
 * matches() requires the whole name to fit, and null is rejected.
 */
package com.lorrirex.common.log;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

/**
 * 日志文件名过滤器，日志文件名格式：yyyyMMdd_下标.log（下标至少3位）
 */
class LogFileNameFilter implements FilenameFilter {

  private static final Pattern LOG_FILE_NAME = Pattern.compile("\\d{8}_\\d{3,}\\.log");

  @Override
  public boolean accept(File dir, String filename) {
    return filename != null && LOG_FILE_NAME.matcher(filename).matches();
  }

}
