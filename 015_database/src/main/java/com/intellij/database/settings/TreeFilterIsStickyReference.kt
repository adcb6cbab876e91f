/*
 * Exposes the Boolean treeFilterIsSticky setting of one bound DatabaseSettings as a mutable
 * property reference.
 */
package com.intellij.database.settings

import kotlin.jvm.internal.MutablePropertyReference0Impl

class TreeFilterIsStickyReference(receiver: Any?) : MutablePropertyReference0Impl(receiver, DatabaseSettings::class.java,
                                                                                  "treeFilterIsSticky", "getTreeFilterIsSticky()Z",
                                                                                  0) {
  override fun get(): Any? {
    // The constructor's receiver must be a DatabaseSettings, or the cast throws.
    return (this.receiver as DatabaseSettings).treeFilterIsSticky
  }

  /**
   * Null fails the Boolean cast.
   */
  override fun set(value: Any?) {
    (this.receiver as DatabaseSettings).treeFilterIsSticky = value as Boolean
  }
}
