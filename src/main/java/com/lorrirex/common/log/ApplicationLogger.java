/*
 * Puts each accepted message, with its time, into a bounded queue and writes them in batches from
 * a background thread started by start. save echoes to logcat when isDebug is true, then queues
 * only while running, at or above LogConfig.LOWEST_LEVEL and when the tag passes the filter. Every
 * LOG_THREAD_INTERVAL milliseconds the thread drains the queue, joins the formatted lines and
 * hands them to dump. stop ends the loop and flushes what is left on the caller's thread.
 */
package com.lorrirex.common.log;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

class ApplicationLogger extends AbstractLogger {

  /**
   * 日志消息
   */
  class LogMsg {
    // 日志时间
    private Date mTime;
    // 日志等级
    private LogLevel mLevel;
    // 日志标签
    private String mTag;
    // 日志消息
    private String mMsg;

    public LogMsg(Date time, LogLevel level, String tag, String msg) {
      mTime = time;
      mLevel = level;
      mTag = tag;
      mMsg = msg;
    }

    /**
     * 格式：时间 等级/标签 消息
     */
    @Override
    public String toString() {
      // Example line: "yyyy-MM-dd HH:mm:ss.SSS E/tag text\n"; name() gives the one-letter level,
      // so F prints as "F", not "Fatal".
      return String.format("%1$s %2$s/%3$s %4$s\n",
          new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(mTime), mLevel.name(), mTag, mMsg);
    }
  }

  // 日志队列容量
  private static final int LOG_QUEUE_CAPACITY = 500;
  // 日志线程间隔时间：毫秒
  private static final int LOG_THREAD_INTERVAL = 1000;
  // 日志队列超时时间：毫秒
  private static final int LOG_QUEUE_TIMEOUT = 100;
  // 日志线程名
  private static final String LOG_THREAD_NAME = "ApplicationLogger.Thread";

  // 类名
  static final String TAG = ApplicationLogger.class.getName();

  // 日志线程是否可执行
  volatile boolean mIsRunning;
  // 日志队列
  private ArrayBlockingQueue mLogQueue;
  // 日志线程
  private Thread mLogThread;

  protected ApplicationLogger(String moduleName) {
    super(moduleName);

    mIsRunning = false;
    mLogQueue = new ArrayBlockingQueue(LOG_QUEUE_CAPACITY);
  }

  @SuppressWarnings("unchecked")
  final void dump(List logMsgs, StringBuilder builder) {
    if (logMsgs == null) {
      logMsgs = new ArrayList();
    } else {
      logMsgs.clear();
    }

    if (builder == null) {
      builder = new StringBuilder();
    } else {
      builder.delete(0, builder.length());
    }

    mLogQueue.drainTo(logMsgs);
    if (logMsgs.size() > 0) {
      Iterator logMsgIterator = logMsgs.iterator();
      Object logMsgObj = null;
      LogMsg logMsg = null;
      while (logMsgIterator.hasNext()) {
        logMsgObj = logMsgIterator.next();
        if (logMsgObj != null) {
          logMsg = (LogMsg) logMsgObj;
          builder.append(logMsg.toString());
        }
      }

      int capacity = builder.length();
      if (capacity > 0) {
        String msg = builder.toString();
        try {
          dump(msg);
        } catch (IOException e) {
          Log.i(TAG, msg);
          Log.e(TAG, "Failed to dump msg.", e);
        }
        builder.delete(0, capacity);
      }
      logMsgs.clear();
    }
  }

  @Override
  protected void save(LogLevel level, String tag, String msg) {
    // 调试状态下才打印日志
    if (isDebug()) {
      print(level, tag, msg);
    }

    // 如果未启动日志记录工作，直接返回
    if (!mIsRunning) {
      return;
    }

    // 如果日志等级小于等级阀值，不记录日志
    if (level.getValue() < LogConfig.LOWEST_LEVEL.getValue()) {
      return;
    }

    // 如果日志标签未通过过滤，不记录日志
    if (!checkTag(tag)) {
      return;
    }

    // Waits up to 100 ms for room; if the queue is still full, offer returns false and the message
    // is not stored.
    try {
      mLogQueue.offer(new LogMsg(new Date(), level, tag, msg), LOG_QUEUE_TIMEOUT,
          TimeUnit.MILLISECONDS);
    } catch (InterruptedException e) {
      Log.e(TAG, "Failed to save the log. LogQueue size: " + mLogQueue.size(), e);
    }
  }

  @Override
  protected boolean start(Context context) {
    boolean result = true;
    // Setting mIsRunning before super.start lets messages logged during startup reach the queue;
    // it is reset if start fails. A second start while running returns true and does nothing.
    if (!mIsRunning) {
      // 1.直接设置运行标记
      mIsRunning = true;
      // 2.启动工作
      result = super.start(context);
      if (!result) {
        mIsRunning = false;
      } else {
        // 3.启动日志记录线程
        mLogThread = new Thread(LOG_THREAD_NAME) {
          @Override
          public void run() {
            super.run();

            StringBuilder builder = new StringBuilder();
            ArrayList logMsgs = new ArrayList();
            while (mIsRunning && !isInterrupted()) {
              dump(logMsgs, builder);

              try {
                Thread.sleep(LOG_THREAD_INTERVAL);
              } catch (InterruptedException e) {
                Log.v(TAG, "Log thread is interrupted.", e);
              }
            }
          }
        };
        mLogThread.start();
      }
    }

    return result;
  }

  @Override
  protected void stop() {
    super.stop();

    // The flag is cleared before the interrupt: sleep's InterruptedException is caught inside the
    // loop, which then exits because the volatile mIsRunning is false.
    mIsRunning = false;
    if (mLogThread != null) {
      mLogThread.interrupt();
      mLogThread = null;
    }
    dump(null, null);
  }
}
