/*
 * Forwards each log call to a file-writing ApplicationLogger while one is running, and otherwise
 * prints straight to android.util.Log. start and stop are synchronized on the class and swap the
 * shared volatile logger. Each level method reads that field once into a local, so a stop on
 * another thread between the null check and the call cannot cause a NullPointerException.
 */
package com.lorrirex.common.log;

import android.content.Context;
import android.util.Log;

/**
 * 日志记录器<br />
 * start之后，日志在打印的同时由ApplicationLogger写入日志文件（见LogConfig）；
 * start之前或stop之后只打印。
 */
public final class Logger {

  // 应用日志器
  private static volatile ApplicationLogger sLogger = null;

  private Logger() {
  }

  /**
   * 开始记录日志文件
   *
   * @param context 上下文（其Application须为BaseApplication）
   * @param moduleName 模块名
   * @return 是否启动成功
   */
  public static synchronized boolean start(Context context, String moduleName) {
    // Calling start again while a logger is running does nothing and reports success, even with a
    // different module name.
    if (sLogger != null) {
      return true;
    }
    // A new logger is published only if its own start succeeds; a failed start leaves the Log
    // fallback in place and can be retried.
    ApplicationLogger logger = new ApplicationLogger(moduleName);
    boolean result = logger.start(context);
    if (result) {
      sLogger = logger;
    }
    return result;
  }

  /**
   * 停止记录日志文件，队列中的日志先写入文件
   */
  public static synchronized void stop() {
    if (sLogger != null) {
      // Clearing the field after stopping makes every later call print to Log only.
      sLogger.stop();
      sLogger = null;
    }
  }

  private static String concat(Object msg, Throwable throwable) {
    // The message and stack trace are joined with a newline; a null message becomes the text
    // "null".
    return String.valueOf(msg) + '\n' + Log.getStackTraceString(throwable);
  }

  public static void d(String tag, Object msg) {
    ILogger logger = sLogger;
    if (logger != null) {
      logger.d(tag, msg);
    } else {
      Log.d(tag, String.valueOf(msg));
    }
  }

  public static void d(String tag, Object msg, Throwable throwable) {
    ILogger logger = sLogger;
    if (logger != null) {
      logger.d(tag, msg, throwable);
    } else {
      Log.d(tag, concat(msg, throwable));
    }
  }

  public static void e(String tag, Object msg) {
    ILogger logger = sLogger;
    if (logger != null) {
      logger.e(tag, msg);
    } else {
      Log.e(tag, String.valueOf(msg));
    }
  }

  public static void e(String tag, Object msg, Throwable throwable) {
    ILogger logger = sLogger;
    if (logger != null) {
      logger.e(tag, msg, throwable);
    } else {
      Log.e(tag, concat(msg, throwable));
    }
  }

  public static void i(String tag, Object msg) {
    ILogger logger = sLogger;
    if (logger != null) {
      logger.i(tag, msg);
    } else {
      Log.i(tag, String.valueOf(msg));
    }
  }

  public static void i(String tag, Object msg, Throwable throwable) {
    ILogger logger = sLogger;
    if (logger != null) {
      logger.i(tag, msg, throwable);
    } else {
      Log.i(tag, concat(msg, throwable));
    }
  }

  public static void v(String tag, Object msg, Throwable throwable) {
    ILogger logger = sLogger;
    if (logger != null) {
      logger.v(tag, msg, throwable);
    } else {
      Log.v(tag, concat(msg, throwable));
    }
  }

  public static void w(String tag, Object msg) {
    ILogger logger = sLogger;
    if (logger != null) {
      logger.w(tag, msg);
    } else {
      Log.w(tag, String.valueOf(msg));
    }
  }

  public static void w(String tag, Object msg, Throwable throwable) {
    ILogger logger = sLogger;
    if (logger != null) {
      logger.w(tag, msg, throwable);
    } else {
      Log.w(tag, concat(msg, throwable));
    }
  }

}
