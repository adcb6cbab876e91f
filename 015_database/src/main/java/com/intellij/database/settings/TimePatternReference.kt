package com.intellij.database.settings

import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * Mutable property reference for timePattern; set casts with "as String", so a null or non-String
 * throws rather than clearing the pattern.
 */
internal class TimePatternReference(receiver0: Any?) : MutablePropertyReference0Impl(receiver0, DatabaseSettings::class.java, "timePattern", "getTimePattern()Ljava/lang/String;", 0) {
  override fun get() = ((receiver) as DatabaseSettings).timePattern

  /**
   * The unchecked cast here fails fast on a wrong value type instead of storing it.
   */
  override fun set(value: Any?) {
    ((receiver) as DatabaseSettings).timePattern = value as String
  }
}
