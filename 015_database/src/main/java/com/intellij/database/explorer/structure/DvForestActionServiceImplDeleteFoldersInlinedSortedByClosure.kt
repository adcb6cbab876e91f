package com.intellij.database.explorer.structure

import com.intellij.database.explorer.forest.DvNiceFolder

/**
 * Orders by level, then by orderId within a level, using one packed key. For example, level 1 and
 * orderId 5 give 16777216 + 5 = 16777221. This holds only while orderId stays below 2^24 and level
 * is small enough that the shift stays inside Int.
 */
class DvForestActionServiceImplDeleteFoldersInlinedSortedByClosure : Comparator<DvNiceFolder> {
  // orders by level first, then by order id within the same level
  override fun compare(a: DvNiceFolder, b: DvNiceFolder): Int = compareValues((a.level shl 24) + a.orderId, (b.level shl 24) + b.orderId)
}
