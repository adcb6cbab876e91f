package com.intellij.database.settings

import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * Bound mutable property reference to numberPattern; both accessors use the same DatabaseSettings
 * receiver.
 */
internal class NumberPatternReference(receiver: Any?) : MutablePropertyReference0Impl(receiver, DatabaseSettings::class.java, "numberPattern", "getNumberPattern()Ljava/lang/String;", 0) {
  override fun get(): Any? {
    return (receiver as DatabaseSettings).numberPattern
  }

  /**
   * Null is stored as is; a non-String value throws ClassCastException.
   */
  override fun set(value: Any?) {
    (receiver as DatabaseSettings).numberPattern = value as String?
  }
}
