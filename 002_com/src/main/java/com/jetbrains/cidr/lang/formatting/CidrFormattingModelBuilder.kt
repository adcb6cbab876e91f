package com.jetbrains.cidr.lang.formatting

import java.util.concurrent.atomic.AtomicInteger

/**
 * The formatting of C/C++ files: while an edit of several places asks for it (requests and releases nest), the whole
 * formatting model of a file is built, not only that of the changed range.
 */
object CidrFormattingModelBuilder {
  private val fullModelRequests = AtomicInteger()

  @JvmStatic
  fun requestAlwaysCreateFullModel() {
    fullModelRequests.incrementAndGet()
  }

  @JvmStatic
  fun releaseAlwaysCreateFullModel() {
    fullModelRequests.decrementAndGet()
  }
}
