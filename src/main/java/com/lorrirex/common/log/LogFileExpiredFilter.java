/*
 * Accepts log file names that sort before "<cutoff day>_0.log", where the cutoff is the given date
 * minus saveDays days. A saveDays of zero or less uses LogConfig.FILE_SAVE_DAYS instead.
 */
package com.lorrirex.common.log;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

class LogFileExpiredFilter implements FilenameFilter {

  private String mExpiredFileName;

  public LogFileExpiredFilter() {
    this(new Date(), LogConfig.FILE_SAVE_DAYS);
  }

  public LogFileExpiredFilter(int saveDays) {
    this(new Date(), saveDays);
  }

  public LogFileExpiredFilter(Date date, int saveDays) {
    /**
     * 注: 此处计算是为了获取过期日志的文件名
     */
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    calendar.add(Calendar.DATE, saveDays > 0 ? saveDays * -1 : LogConfig.FILE_SAVE_DAYS * -1);
    Date expiredDate = calendar.getTime();
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    mExpiredFileName =
        new StringBuilder(dateFormat.format(expiredDate)).append('_').append(0)
            .append(".log").toString();
  }

  @Override
  public boolean accept(File dir, String filename) {
    // Case-insensitive string order: names dated before the cutoff sort lower and are expired,
    // while "<cutoff day>_001.log" sorts higher because '0' follows '.', so the cutoff day is
    // kept.
    return filename.compareToIgnoreCase(mExpiredFileName) < 0 ? true : false;
  }

}
