// Stand-in for the host platform: dates and times as text.
package com.intellij.util.text;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateFormatUtil {
  private DateFormatUtil() {}

  /** The time of day with seconds, e.g. 14:03:27. */
  public static String formatTimeWithSeconds(long time) {
    return new SimpleDateFormat("HH:mm:ss").format(new Date(time));
  }
}
