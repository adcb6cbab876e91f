package com.intellij.database.settings

import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * Bound mutable property reference to the infinity text; the receiver must be a DatabaseSettings.
 */
internal class InfinityReference(receiver: Any?) : MutablePropertyReference0Impl(receiver, DatabaseSettings::class.java, "infinity", "getInfinity()Ljava/lang/String;", 0) {
  override fun get(): Any? {
    return (receiver as DatabaseSettings).infinity
  }

  /**
   * Null passes through to the setting; other non-String values fail the cast.
   */
  override fun set(value: Any?) {
    (receiver as DatabaseSettings).infinity = value as String?
  }
}
