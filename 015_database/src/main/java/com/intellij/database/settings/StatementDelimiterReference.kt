/*
 * Exposes the nullable String statementDelimiter setting of a bound DatabaseSettings as a mutable
 * property reference.
 */
package com.intellij.database.settings

import kotlin.jvm.internal.MutablePropertyReference0Impl

class StatementDelimiterReference(receiver: Any?) : MutablePropertyReference0Impl(receiver, DatabaseSettings::class.java,
                                                                                  "statementDelimiter", "getStatementDelimiter()Ljava/lang/String;",
                                                                                  0) {
  override fun get(): Any? {
    return (this.receiver as DatabaseSettings).statementDelimiter
  }

  /**
   * The cast is to String?, so null is stored as is; any other non-String value throws.
   */
  override fun set(value: Any?) {
    (this.receiver as DatabaseSettings).statementDelimiter = value as String?
  }
}
