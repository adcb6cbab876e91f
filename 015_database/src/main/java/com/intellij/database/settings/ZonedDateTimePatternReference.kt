package com.intellij.database.settings

import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * Mutable reference for zonedDateTimePattern; set casts to String, so a null value throws instead
 * of clearing the pattern.
 */
internal class ZonedDateTimePatternReference(receiver0: Any?) : MutablePropertyReference0Impl(receiver0, DatabaseSettings::class.java, "zonedDateTimePattern", "getZonedDateTimePattern()Ljava/lang/String;", 0) {
  override fun get() = ((receiver) as DatabaseSettings).zonedDateTimePattern

  override fun set(value: Any?) {
    ((receiver) as DatabaseSettings).zonedDateTimePattern = value as String
  }
}
