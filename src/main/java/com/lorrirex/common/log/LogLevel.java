/*
 * Log levels ordered by value from V (0) to S (6); save compares getValue against a threshold, and
 * getName returns a long name separate from name().
 */
package com.lorrirex.common.log;

public enum LogLevel {

  /** Verbose */
  V("Verbose", 0),
  /** Debug */
  D("Debug", 1),
  /** Information */
  I("Information", 2),
  /** Warning */
  W("Warning", 3),
  /** Error */
  E("Error", 4),
  /** What a Terrible Failure */
  F("Fatal", 5),
  /** Silent */
  S("Silent", 6);

  private String mName;

  private int mVale;

  private LogLevel(String name, int value) {
    mName = name;
    mVale = value;
  }

  public final String getName() {
    return mName;
  }

  public final int getValue() {
    return mVale;
  }

}
