package com.intellij.database.settings

import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * Bound mutable property reference to decimalSeparator; get and set both go through the same
 * DatabaseSettings receiver.
 */
internal class DecimalSeparatorReference(receiver: Any?) : MutablePropertyReference0Impl(receiver, DatabaseSettings::class.java, "decimalSeparator", "getDecimalSeparator()Ljava/lang/String;", 0) {
  override fun get(): Any? {
    return (receiver as DatabaseSettings).decimalSeparator
  }

  /**
   * Null passes the cast and is stored; a non-String value throws ClassCastException.
   */
  override fun set(value: Any?) {
    (receiver as DatabaseSettings).decimalSeparator = value as String?
  }
}
