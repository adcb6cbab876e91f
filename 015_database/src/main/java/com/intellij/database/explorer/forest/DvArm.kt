package com.intellij.database.explorer.forest

import com.intellij.database.model.basic.BasicNode

/** What a folder of the forest holds: a folder or a reference to a bush (a data source), at a position among its kind. */
sealed class DvArm : BasicNode {
  abstract val parent: DvFolder?

  /** Tells arms apart: the order they were made in. */
  val orderId: Int = nextOrderId.getAndIncrement()

  var position: Int = 0
    internal set

  private companion object {
    val nextOrderId = java.util.concurrent.atomic.AtomicInteger()
  }
}
