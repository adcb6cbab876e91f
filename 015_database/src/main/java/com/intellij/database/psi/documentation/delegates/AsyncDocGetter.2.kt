package com.intellij.database.psi.documentation.delegates

import com.intellij.database.access.ConnectionProvider

interface AsyncDocGetter {
  fun beforeGet(consumer: Appendable) {}

  @Throws(Exception::class)
  fun get(consumer: Appendable, provider: ConnectionProvider)

  /**
   * Marker string that separates the immediate part of the documentation from the asynchronously
   * loaded part.
   */
  fun asyncDocCut(): String = "<!-- async-doc-cut -->"
}
