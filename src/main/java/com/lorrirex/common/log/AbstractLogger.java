/*
 * Base logger that sends every level call to a single save(level, tag, text) and manages the log
 * files that subclasses write through dump. start records the context, reads the application and
 * device names, and cleans the external-storage and app-data log directories. dump then writes to
 * the external directory when it is available, else to the app data directory, else to logcat.
 * File rotation state (current day, running count, name-sorted file list) is loaded on the first
 * write and kept in unsynchronized fields shared across calls. Files are named by day plus a
 * zero-padded count, and the lowest names are deleted once LogConfig.FILE_MAX_NUMBER is exceeded.
 */
package com.lorrirex.common.log;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.lorrirex.common.app.BaseApplication;
import com.lorrirex.common.util.FileUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 抽象日志器<br />
 * <b>异常的记录方法处理流程</b>：<br />
 * <ol>
 * <li>将msg转换成String；</li>
 * <li>如果throwable不为null，获取其堆栈跟踪字符串；</li>
 * <li>如果throwable不为null，用'\n'将msg和throwable堆栈跟踪字符串拼接起来，否则只使用msg。</li>
 * </ol>
 *
 */
public abstract class AbstractLogger implements ILogger {

  // 日志文件下标
  private int mFileCount;
  // 日志文件对应的日期
  private Date mFileDate;
  // 按文件名排序的日志文件
  private List mSortedLogFiles;
  // 模块名
  private String mModuleName;
  // 应用名
  private String mAppName;
  // 设备名
  private String mDeviceName;
  // 上下文
  private Context mContext;
  // 日志标签过滤器
  private LogTagFilter mTagFilter;
  // 日志文件名过滤器
  private LogFileNameFilter mFileNameFilter;
  // 日志文件下标的格式
  private DecimalFormat mFileCountFormat;
  // 日志文件比较器，比较文件名
  private Comparator mFileComparator;

  // 类名
  private static final String TAG = AbstractLogger.class.getName();

  /**
   * mFileCount of -1 and a null list mean rotation state is not loaded yet, so the first write
   * reads it from the log directory.
   */
  protected AbstractLogger(String moduleName) {
    mFileCount = -1;
    mFileDate = null;
    mSortedLogFiles = null;
    mModuleName = moduleName;
    mTagFilter = new LogTagFilter();
    mFileNameFilter = new LogFileNameFilter();

    // Builds the pattern "000", so a count of 4 formats as "004" and 12 as "012"; counts above 999
    // print in full.
    StringBuilder builder = new StringBuilder();
    for (int index = 0; index < 3; index++) {
      builder.append('0');
    }
    mFileCountFormat = new DecimalFormat(builder.toString());

    // Orders files by name ignoring case, with null sorting first; the delete routines treat the
    // lowest names as the ones to remove first.
    mFileComparator = new Comparator<File>() {

      @Override
      public int compare(File file1, File file2) {
        int result = 0;

        if (file1 == null && file2 == null) {
          result = 0;
        } else if (file1 == null) {
          result = -1;
        } else if (file2 == null) {
          result = 1;
        } else {
          String fileName1 = file1.getName();
          String fileName2 = file2.getName();
          result = fileName1.compareToIgnoreCase(fileName2);
        }

        return result;
      }

    };
  }

  /**
   * 将msg字符串和throwable堆栈跟踪字符串用'\n'拼接起来
   */
  private String concat(String msg, Throwable throwable) {
    // A null throwable returns msg unchanged; otherwise String.valueOf turns a null msg into
    // "null" before the newline and stack trace are appended.
    String result = msg;
    if (throwable != null) {
      result = new StringBuilder(String.valueOf(msg)).append('\n').append(getStackTraceString(throwable)).toString();
    }
    return result;
  }

  private boolean createLogDirectory(File directory) {
    boolean result = true;

    // A null directory fails; a plain file at the directory's path is removed first so
    // FileUtil.createDirectory can create the directory there.
    if (directory == null) {
      result = false;
    } else {
      if (directory.isFile()) {
        directory.delete();
      }

      result = FileUtil.createDirectory(directory);
    }

    return result;
  }

  private void deleteExcessLogFiles(File logDirectory) {
    if (logDirectory != null && logDirectory.isDirectory()) {
      File[] logFiles = logDirectory.listFiles(mFileNameFilter);
      // Only names accepted by the file-name filter count. Example: 12 matching files with a limit
      // of 10 gives deleteNumber 2, so the two lowest names after sorting are deleted.
      if (logFiles != null && logFiles.length > LogConfig.FILE_MAX_NUMBER) {
        Arrays.sort(logFiles, mFileComparator);

        File logFile = null;
        int deleteNumber = logFiles.length - LogConfig.FILE_MAX_NUMBER;
        for (int index = 0; index < deleteNumber; index++) {
          logFile = logFiles[index];
          logFile.delete();
        }
      }
    }
  }

  /**
   * 删除过期的日志文件
   */
  private void deleteExpiredLogFiles() {
    if (mSortedLogFiles != null) {
      if (!mSortedLogFiles.isEmpty()) {
        // Iterates a copy so entries can be removed from mSortedLogFiles during the loop; each
        // file the expiry filter accepts is deleted from disk and dropped from the list.
        List logFiles = new ArrayList(mSortedLogFiles);

        LogFileExpiredFilter filter = new LogFileExpiredFilter();

        File file = null;
        File logDirectory = null;
        String fileName = null;
        for (Object obj : logFiles) {
          file = (File) obj;
          logDirectory = file.getParentFile();
          fileName = file.getName();
          if (filter.accept(logDirectory, fileName)) {
            file.delete();

            mSortedLogFiles.remove(file);
          }
        }
      }
    }
  }

  private void deleteUselessLogFiles(File logDirectory) {
    if (logDirectory != null && logDirectory.isDirectory()) {
      File[] logFiles = logDirectory.listFiles();
      if (logFiles != null && logFiles.length > 0) {
        File logFile = null;
        String fileName = null;
        LogFileExpiredFilter filter = new LogFileExpiredFilter();
        for (int index = 0; index < logFiles.length; index++) {
          logFile = logFiles[index];
          fileName = logFile.getName();

          // 删除非日志文件和过期的日志文件
          if (!mFileNameFilter.accept(logDirectory, fileName) || filter.accept(logDirectory, fileName)) {
            logFile.delete();
          }
        }

        deleteExcessLogFiles(logDirectory);
      }
    }
  }

  /**
   * 获取应用程序日志目录路径
   */
  private String getAppLogDirPath() {
    // App-private fallback: <dataDir>/log, used by dump when external storage is unavailable.
    StringBuilder fileDirPath = new StringBuilder();
    fileDirPath.append(mContext.getApplicationInfo().dataDir).append(File.separator).append("log");
    return fileDirPath.toString();
  }

  private void getCurLogFileInfo(Date date, SimpleDateFormat dateFormat) {
    // Acts only while mFileCount is -1 and needs mSortedLogFiles already set. An empty list starts
    // at count 1 for the given date; otherwise the last, highest-named file is parsed.
    if (mFileCount == -1) {
      int size = mSortedLogFiles.size();
      if (size == 0) {
        mFileCount = 1;
        mFileDate = date;
      } else {
        File logFile = (File) mSortedLogFiles.get(size - 1);
        String fileName = logFile.getName();
        // Example: "yyyyMMdd_004.log" loses ".log", is split at the last '_', and gives the parsed
        // day and count 4; a bad date falls back to the given date, a bad count to 1.
        fileName = fileName.replace(".log", "");
        int index = fileName.lastIndexOf("_");
        try {
          mFileDate = dateFormat.parse(fileName.substring(0, index));
        } catch (ParseException e) {
          Log.e(TAG, "Failed to parse the file name.", e);
          mFileDate = date;
        }

        try {
          mFileCount = Integer.parseInt(fileName.substring(index + 1));
        } catch (NumberFormatException e) {
          Log.e(TAG, "Failed to parse the file name.", e);
          mFileCount = 1;
        }
      }
    }
  }

  private File getLatestLogFile(File logDirectory, Date date) {
    File file = null;

    if (logDirectory != null && logDirectory.isDirectory()) {
      // Days are compared as formatted strings, so the time of day plays no part in choosing a
      // file.
      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
      // First call only: load the sorted list, then the current day and count from it.
      if (mSortedLogFiles == null) {
        mSortedLogFiles = getSortedLogFiles(logDirectory);

        getCurLogFileInfo(date, dateFormat);
      }

      StringBuilder path = new StringBuilder(logDirectory.getPath()).append(File.separator);
      String dateString = dateFormat.format(date);
      String fileDateString = dateFormat.format(mFileDate);
      // On a new day, expired files are deleted and numbering restarts at 1 under today's date.
      if (dateString.compareToIgnoreCase(fileDateString) != 0) {
        deleteExpiredLogFiles();
        mFileCount = 1;
        mFileDate = date;
        fileDateString = dateString;
      }
      file =
          new File(path.append(fileDateString).append('_')
              .append(mFileCountFormat.format(mFileCount)).append(".log").toString());

      // A missing file has length 0, so the loop stops at the first count whose file is absent or
      // below FILE_MAX_SIZE. Each step adds the new name to the list and deletes the list's first
      // file once it exceeds FILE_MAX_NUMBER. The count wraps from 999999999 to 1.
      while (file.length() >= LogConfig.FILE_MAX_SIZE) {
        if (mFileCount == 999999999) {
          mFileCount = 1;
        } else {
          mFileCount++;
        }

        // Reset the builder to the directory prefix before appending the next name.
        path.setLength(0);
        path.append(logDirectory.getPath()).append(File.separator);

        file =
            new File(path.append(fileDateString).append('_')
                .append(mFileCountFormat.format(mFileCount)).append(".log").toString());
        mSortedLogFiles.add(file);

        if (mSortedLogFiles.size() > LogConfig.FILE_MAX_NUMBER) {
          File deleteFile = (File) mSortedLogFiles.remove(0);
          deleteFile.delete();
        }
      }
    } else {
      file = null;
    }

    return file;
  }

  /**
   * Returns null when the directory cannot be created; otherwise creates the chosen file if
   * absent, and an IOException from createNewFile goes up to dump's caller.
   */
  private File getLatestLogFile(String dir) throws IOException {
    File file = new File(dir);
    if (!createLogDirectory(file)) {
      file = null;
    } else {
      // 根据时间查找或建立日志文件
      file = getLatestLogFile(file, new Date());
      if (!file.exists()) {
        file.createNewFile();
      }
    }

    return file;
  }

  /**
   * 获取日志存放手机目录
   */
  private String getSDCardLogDirPath() {
    // Computed once from the SD card directory, mAppName and mDeviceName, then kept in static
    // LogConfig.DIR_PATH, so later calls and other instances reuse the first result even if the
    // names change.
    if (LogConfig.DIR_PATH == null) {
      LogConfig.DIR_PATH =
          String.format(LogConfig.DIR_PATH_FORMAT, FileUtil.getSDCardDir(), mAppName, mDeviceName);
    }
    return LogConfig.DIR_PATH;
  }

  /**
   * Never returns null: the list is empty when the directory is missing or holds no matching
   * files, and otherwise holds the matching files in ascending name order.
   */
  private List getSortedLogFiles(File logDirectory) {
    List sortedLogFiles = null;

    if (logDirectory != null && logDirectory.isDirectory()) {
      File[] logFiles = logDirectory.listFiles(mFileNameFilter);
      if (logFiles == null || logFiles.length == 0) {
        sortedLogFiles = new ArrayList();
      } else {
        Arrays.sort(logFiles, mFileComparator);
        sortedLogFiles = new ArrayList();
        for (File logFile : logFiles) {
          sortedLogFiles.add(logFile);
        }
      }
    } else {
      sortedLogFiles = new ArrayList();
    }

    return sortedLogFiles;
  }

  private String getStackTraceString(Throwable throwable) {
    String stackTraceString = null;

    if (throwable == null) {
      stackTraceString = "Throwable is null.";
    } else {
      StringWriter stringWriter = new StringWriter();
      PrintWriter printWriter = new PrintWriter(stringWriter);
      throwable.printStackTrace(printWriter);
      stackTraceString = stringWriter.toString();
    }

    return stackTraceString;
  }

  /**
   * Delegates to LogTagFilter; subclasses call this before recording a message.
   */
  protected boolean checkTag(String tag) {
    return mTagFilter.accept(tag);
  }

  @Override
  public void d(String tag, Object msg) {
    // The Object overloads pass through String.valueOf, so a null msg logs "null"; all four
    // overloads of each level end in save.
    save(LogLevel.D, tag, String.valueOf(msg));
  }

  @Override
  public void d(String tag, Object msg, Throwable throwable) {
    save(LogLevel.D, tag, concat(String.valueOf(msg), throwable));
  }

  @Override
  public void d(String tag, String msg) {
    save(LogLevel.D, tag, msg);
  }

  @Override
  public void d(String tag, String msg, Throwable throwable) {
    save(LogLevel.D, tag, concat(msg, throwable));
  }

  protected void dump(String msg) throws IOException {
    // External storage wins, then the app data directory when a context is set; with neither, the
    // text goes to logcat at info level. The file is appended to in UTF-8 and closed in finally.
    // Write failures are logged, not thrown, but an IOException from locating the file propagates.
    if (FileUtil.checkSDCard() || mContext != null) {
      String logDirectoryPath = null;
      if (FileUtil.checkSDCard()) {
        logDirectoryPath = getSDCardLogDirPath();
      } else {
        logDirectoryPath = getAppLogDirPath();
      }

      File file = getLatestLogFile(logDirectoryPath);
      BufferedWriter bufferedWriter = null;
      try {
        bufferedWriter =
            new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true),
                "UTF-8"));
        bufferedWriter.write(msg);
      } catch (Exception e) {
        Log.e(TAG, "Failed to write msg: " + msg, e);
      } finally {
        if (bufferedWriter != null) {
          try {
            bufferedWriter.close();
          } catch (IOException e) {
            Log.e(TAG, "Failed to close the BufferedWriter.", e);
          }
        }
      }
    } else {
      Log.i(TAG, msg);
    }
  }

  @Override
  public void e(String tag, Object msg) {
    save(LogLevel.E, tag, String.valueOf(msg));
  }

  @Override
  public void e(String tag, Object msg, Throwable throwable) {
    save(LogLevel.E, tag, concat(String.valueOf(msg), throwable));
  }

  @Override
  public void e(String tag, String msg) {
    save(LogLevel.E, tag, msg);
  }

  @Override
  public void e(String tag, String msg, Throwable throwable) {
    save(LogLevel.E, tag, concat(msg, throwable));
  }

  public String getModuleName() {
    return mModuleName;
  }

  @Override
  public void i(String tag, Object msg) {
    save(LogLevel.I, tag, String.valueOf(msg));
  }

  @Override
  public void i(String tag, Object msg, Throwable throwable) {
    save(LogLevel.I, tag, concat(String.valueOf(msg), throwable));
  }

  @Override
  public void i(String tag, String msg) {
    save(LogLevel.I, tag, msg);
  }

  @Override
  public void i(String tag, String msg, Throwable throwable) {
    save(LogLevel.I, tag, concat(msg, throwable));
  }

  /**
   * Always true here, so callers that check it echo every message to logcat; subclasses can
   * override it.
   */
  protected boolean isDebug() {
    return true;
  }

  @TargetApi(Build.VERSION_CODES.FROYO)
  protected void print(LogLevel level, String tag, String msg) {
    if (level != null) {
      switch (level) {
        case V:
          Log.v(tag, msg);
          break;
        case D:
          Log.d(tag, msg);
          break;
        case I:
          Log.i(tag, msg);
          break;
        case W:
          Log.w(tag, msg);
          break;
        case E:
          Log.e(tag, msg);
          break;
        case F:
          Log.wtf(tag, msg);
          break;
        case S:
        default:
          break;
      }
    }
  }

  /**
   * Receives the already-joined text from every level overload; the subclass decides where it
   * goes.
   */
  protected abstract void save(LogLevel level, String tag, String msg);

  /**
   * Returns false only when the context is null and no external storage is present. A non-null
   * context's application context must be a BaseApplication or the cast throws. The names are read
   * before getSDCardLogDirPath so the external path can include them. Each available directory is
   * created and cleaned.
   */
  protected boolean start(Context context) {
    boolean result = true;

    mContext = context;
    if (mContext != null || FileUtil.checkSDCard()) {
      if (mContext != null) {
        BaseApplication application = (BaseApplication) mContext.getApplicationContext();
        mAppName = application.getName();
        mDeviceName = application.getDeviceType().getName();
      }

      File logDirectory = null;
      if (FileUtil.checkSDCard()) {
        logDirectory = new File(getSDCardLogDirPath());
        if (createLogDirectory(logDirectory)) {
          deleteUselessLogFiles(logDirectory);
        }
      }
      if (mContext != null) {
        logDirectory = new File(getAppLogDirPath());
        if (createLogDirectory(logDirectory)) {
          deleteUselessLogFiles(logDirectory);
        }
      }
    } else {
      result = false;
    }

    return result;
  }

  /**
   * Nothing to release in the base class; subclasses override.
   */
  protected void stop() {

  }

  @Override
  public void v(String tag, Object msg) {
    save(LogLevel.V, tag, String.valueOf(msg));
  }

  @Override
  public void v(String tag, Object msg, Throwable throwable) {
    save(LogLevel.V, tag, concat(String.valueOf(msg), throwable));
  }

  @Override
  public void v(String tag, String msg) {
    save(LogLevel.V, tag, msg);
  }

  @Override
  public void v(String tag, String msg, Throwable throwable) {
    save(LogLevel.V, tag, concat(msg, throwable));
  }

  @Override
  public void w(String tag, Object msg) {
    save(LogLevel.W, tag, String.valueOf(msg));
  }

  @Override
  public void w(String tag, Object msg, Throwable throwable) {
    save(LogLevel.W, tag, concat(String.valueOf(msg), throwable));
  }

  @Override
  public void w(String tag, String msg) {
    save(LogLevel.W, tag, msg);
  }

  @Override
  public void w(String tag, String msg, Throwable throwable) {
    save(LogLevel.W, tag, concat(msg, throwable));
  }

  @Override
  public void wtf(String tag, Object msg) {
    save(LogLevel.F, tag, String.valueOf(msg));
  }

  @Override
  public void wtf(String tag, Object msg, Throwable throwable) {
    save(LogLevel.F, tag, concat(String.valueOf(msg), throwable));
  }

  @Override
  public void wtf(String tag, String msg) {
    save(LogLevel.F, tag, msg);
  }

  @Override
  public void wtf(String tag, String msg, Throwable throwable) {
    save(LogLevel.F, tag, concat(msg, throwable));
  }

}
