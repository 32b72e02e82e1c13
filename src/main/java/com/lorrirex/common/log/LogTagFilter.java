/*
 * filterString is fixed to empty, so accept returns true for every tag, null included; a non-empty
 * value would accept only tags starting with it.
 */
package com.lorrirex.common.log;

public class LogTagFilter {

  public boolean accept(String tag) {
    String filterString = "";

    boolean result = false;
    if ("".equals(filterString)) {
      result = true;
    } else {
      if (tag == null) {
        result = false;
      } else {
        if (tag.startsWith(filterString)) {
          result = true;
        } else {
          result = false;
        }
      }
    }

    return result;
  }

}
