/*
 * Contract for connection-backed documentation: optional preamble, content loaded through a
 * provider, and placeholder cut text.
 */
package com.intellij.database.psi.documentation.delegates

import com.intellij.database.access.ConnectionProvider

interface AsyncDocGetter {
  fun beforeGet(consumer: Appendable) {}

  @Throws(Exception::class)
  operator fun get(consumer: Appendable, provider: ConnectionProvider)

  fun asyncDocCut(): String = ASYNC_DOC_CUT
}
