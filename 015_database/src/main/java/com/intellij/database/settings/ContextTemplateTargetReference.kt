/*
 * Wraps the contextTemplateTarget setting of one bound DatabaseSettings object as a mutable
 * property reference whose get and set reach the real property.
 */
package com.intellij.database.settings

import kotlin.jvm.internal.MutablePropertyReference0Impl

class ContextTemplateTargetReference(receiver: Any?) : MutablePropertyReference0Impl(receiver, DatabaseSettings::class.java,
                                                                                     "contextTemplateTarget",
                                                                                     "getContextTemplateTarget()Lcom/intellij/database/settings/DatabaseSettings\$ContextTemplateTarget;", 0) {
  override fun get(): Any? {
    return (this.boundReceiver as DatabaseSettings).contextTemplateTarget
  }

  /**
   * A value that is null or not a ContextTemplateTarget fails the cast, and nothing is stored.
   */
  override fun set(value: Any?) {
    (this.boundReceiver as DatabaseSettings).contextTemplateTarget = value as DatabaseSettings.ContextTemplateTarget
  }
}
