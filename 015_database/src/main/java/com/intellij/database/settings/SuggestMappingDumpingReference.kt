/*
 * Exposes the Boolean suggestMappingDumping setting of one bound DatabaseSettings as a mutable
 * property reference whose get and set forward to it.
 */
package com.intellij.database.settings

import kotlin.jvm.internal.MutablePropertyReference0Impl

class SuggestMappingDumpingReference(receiver: Any?) : MutablePropertyReference0Impl(receiver, DatabaseSettings::class.java,
                                                                                     "suggestMappingDumping",
                                                                                     "getSuggestMappingDumping()Z", 0) {
  override fun get(): Any? {
    return (this.boundReceiver as DatabaseSettings).suggestMappingDumping
  }

  /**
   * Null or a non-Boolean value fails the cast, leaving the setting unchanged.
   */
  override fun set(value: Any?) {
    (this.boundReceiver as DatabaseSettings).suggestMappingDumping = value as Boolean
  }
}
