/*
 * Exposes the SqlFileResolveMode setting defaultConsoleResolveMode of a bound DatabaseSettings as
 * a mutable property reference.
 */
package com.intellij.database.settings

import com.intellij.sql.psi.SqlFileResolveMode
import kotlin.jvm.internal.MutablePropertyReference0Impl

class DefaultConsoleResolveModeReference(receiver: Any?) : MutablePropertyReference0Impl(receiver, DatabaseSettings::class.java,
                                                                                         "defaultConsoleResolveMode",
                                                                                         "getDefaultConsoleResolveMode()Lcom/intellij/sql/psi/SqlFileResolveMode;", 0) {
  override fun get(): Any? {
    // Reads the receiver given to the constructor; it must be a DatabaseSettings, or the cast
    // throws.
    return (this.receiver as DatabaseSettings).defaultConsoleResolveMode
  }

  /**
   * Null fails the non-null cast.
   */
  override fun set(value: Any?) {
    (this.receiver as DatabaseSettings).defaultConsoleResolveMode = value as SqlFileResolveMode
  }
}
