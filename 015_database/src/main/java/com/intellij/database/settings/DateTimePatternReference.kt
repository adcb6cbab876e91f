package com.intellij.database.settings

import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * Mutable reference for dateTimePattern; a null or non-String value throws at the cast and nothing
 * is written.
 */
internal class DateTimePatternReference(receiver0: Any?) : MutablePropertyReference0Impl(receiver0, DatabaseSettings::class.java, "dateTimePattern", "getDateTimePattern()Ljava/lang/String;", 0) {
  override fun get() = ((receiver) as DatabaseSettings).dateTimePattern

  override fun set(value: Any?) {
    ((receiver) as DatabaseSettings).dateTimePattern = value as String
  }
}
