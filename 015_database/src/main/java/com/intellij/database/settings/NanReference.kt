package com.intellij.database.settings

import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * Bound mutable property reference to the nan text; the receiver must be a DatabaseSettings.
 */
internal class NanReference(receiver: Any?) : MutablePropertyReference0Impl(receiver, DatabaseSettings::class.java, "nan", "getNan()Ljava/lang/String;", 0) {
  override fun get(): Any? {
    return (receiver as DatabaseSettings).nan
  }

  /**
   * Null passes through to the setting; non-String values fail the cast.
   */
  override fun set(value: Any?) {
    (receiver as DatabaseSettings).nan = value as String?
  }
}
