/*
 * Exposes the Boolean ddlConfirmLoss setting of a bound DatabaseSettings as a mutable property
 * reference.
 */
package com.intellij.database.settings

import kotlin.jvm.internal.MutablePropertyReference0Impl

class DdlConfirmLossReference(receiver: Any?) : MutablePropertyReference0Impl(receiver, DatabaseSettings::class.java, "ddlConfirmLoss",
                                                                              "getDdlConfirmLoss()Z", 0) {
  override fun get(): Any? {
    return (this.boundReceiver as DatabaseSettings).ddlConfirmLoss
  }

  /**
   * Only a Boolean is accepted; null or another type fails the cast.
   */
  override fun set(value: Any?) {
    (this.boundReceiver as DatabaseSettings).ddlConfirmLoss = value as Boolean
  }
}
