package com.intellij.database.psi.documentation.delegates

import com.intellij.database.access.ConnectionProvider

/**
 * Fetches documentation that needs a live connection; get may throw, and the scheduler turns any
 * exception into a failure message in the popup.
 */
interface AsyncDocGetter {
  @Throws(Exception::class) operator fun get(consumer: Appendable, provider: ConnectionProvider)

  fun beforeGet(consumer: Appendable) {}

  fun asyncDocCut(): String = ASYNC_DOC_CUT
}
