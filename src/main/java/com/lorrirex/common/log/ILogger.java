package com.lorrirex.common.log;

/**
 * Logging entry points for the android.util.Log levels v, d, i, w, e and wtf, each with four
 * overloads. In AbstractLogger the Object overloads go through String.valueOf, so a null message
 * becomes "null". The overloads that take a throwable append its stack trace after a '\n'.
 */
public interface ILogger {

  /**
   * Debug
   *
   * @param tag 标签
   * @param msg 内容对象
   */
  void d(String tag, Object msg);

  /**
   * Debug
   *
   * @param tag 标签
   * @param msg 内容对象
   * @param throwable 异常对象
   */
  void d(String tag, Object msg, Throwable throwable);

  /**
   * Debug
   *
   * @param tag 标签
   * @param msg 内容
   */
  void d(String tag, String msg);

  /**
   * Debug
   *
   * @param tag 标签
   * @param msg 内容
   * @param throwable 异常对象
   */
  void d(String tag, String msg, Throwable throwable);

  /**
   * Error
   *
   * @param tag 标签
   * @param msg 内容对象
   */
  void e(String tag, Object msg);

  /**
   * Error
   *
   * @param tag 标签
   * @param msg 内容对象
   * @param throwable 异常对象
   */
  void e(String tag, Object msg, Throwable throwable);

  /**
   * Error
   *
   * @param tag 标签
   * @param msg 内容
   */
  void e(String tag, String msg);

  /**
   * Error
   *
   * @param tag 标签
   * @param msg 内容
   * @param throwable 异常对象
   */
  void e(String tag, String msg, Throwable throwable);

  /**
   * Information
   *
   * @param tag 标签
   * @param msg 内容对象
   */
  void i(String tag, Object msg);

  /**
   * Information
   *
   * @param tag 标签
   * @param msg 内容对象
   * @param throwable 异常对象
   */
  void i(String tag, Object msg, Throwable throwable);

  /**
   * Information
   *
   * @param tag 标签
   * @param msg 内容
   */
  void i(String tag, String msg);

  /**
   * Information
   *
   * @param tag 标签
   * @param msg 内容
   * @param throwable 异常对象
   */
  void i(String tag, String msg, Throwable throwable);

  /**
   * Verbose
   *
   * @param tag 标签
   * @param msg 内容对象
   */
  void v(String tag, Object msg);

  /**
   * Verbose
   *
   * @param tag 标签
   * @param msg 内容对象
   * @param throwable 异常对象
   */
  void v(String tag, Object msg, Throwable throwable);

  /**
   * Verbose
   *
   * @param tag 标签
   * @param msg 内容
   */
  void v(String tag, String msg);

  /**
   * Verbose
   *
   * @param tag 标签
   * @param msg 内容
   * @param throwable 异常对象
   */
  void v(String tag, String msg, Throwable throwable);

  /**
   * Warning
   *
   * @param tag 标签
   * @param msg 内容对象
   */
  void w(String tag, Object msg);

  /**
   * Warning
   *
   * @param tag 标签
   * @param msg 内容对象
   * @param throwable 异常对象
   */
  void w(String tag, Object msg, Throwable throwable);

  /**
   * Warning
   *
   * @param tag 标签
   * @param msg 内容
   */
  void w(String tag, String msg);

  /**
   * Warning
   *
   * @param tag 标签
   * @param msg 内容
   * @param throwable 异常对象
   */
  void w(String tag, String msg, Throwable throwable);

  /**
   * What a Terrible Failure
   *
   * @param tag 标签
   * @param msg 内容对象
   */
  void wtf(String tag, Object msg);

  /**
   * What a Terrible Failure
   *
   * @param tag 标签
   * @param msg 内容对象
   * @param throwable 异常对象
   */
  void wtf(String tag, Object msg, Throwable throwable);

  /**
   * What a Terrible Failure
   *
   * @param tag 标签
   * @param msg 内容
   */
  void wtf(String tag, String msg);

  /**
   * What a Terrible Failure
   *
   * @param tag 标签
   * @param msg 内容
   * @param throwable 异常对象
   */
  void wtf(String tag, String msg, Throwable throwable);

}
