package com.intellij.database.settings

import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * Mutable reference for zonedTimePattern; set needs a non-null String, or the cast throws before
 * the receiver is touched.
 */
internal class ZonedTimePatternReference(receiver0: Any?) : MutablePropertyReference0Impl(receiver0, DatabaseSettings::class.java, "zonedTimePattern", "getZonedTimePattern()Ljava/lang/String;", 0) {
  override fun get() = ((receiver) as DatabaseSettings).zonedTimePattern

  override fun set(value: Any?) {
    ((receiver) as DatabaseSettings).zonedTimePattern = value as String
  }
}
