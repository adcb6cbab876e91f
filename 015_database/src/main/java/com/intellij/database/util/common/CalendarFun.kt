package com.intellij.database.util.common

import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

/** Helpers over dates. */
object CalendarFun {
  /** Formats dates and times in the medium style of the locale, in the default time zone. */
  @JvmStatic
  fun getLocaleDataTimeFormatterMediumStyle(): DateTimeFormatter =
    DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM).withZone(ZoneId.systemDefault())
}
