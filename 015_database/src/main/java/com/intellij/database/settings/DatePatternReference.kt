package com.intellij.database.settings

import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * Mutable reference for datePattern; set accepts only a String, and the pattern text is stored as
 * given without validation here.
 */
internal class DatePatternReference(receiver0: Any?) : MutablePropertyReference0Impl(receiver0, DatabaseSettings::class.java, "datePattern", "getDatePattern()Ljava/lang/String;", 0) {
  override fun get() = ((receiver) as DatabaseSettings).datePattern

  override fun set(value: Any?) {
    ((receiver) as DatabaseSettings).datePattern = value as String
  }
}
