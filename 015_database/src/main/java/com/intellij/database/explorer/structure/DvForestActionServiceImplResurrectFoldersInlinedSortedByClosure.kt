/*
 * Comparator that orders nice folders by ascending orderId alone, without looking at position or
 * level.
 */
package com.intellij.database.explorer.structure

import com.intellij.database.explorer.forest.DvNiceFolder

class DvForestActionServiceImplResurrectFoldersInlinedSortedByClosure : Comparator<DvNiceFolder> {
  override fun compare(a: DvNiceFolder, b: DvNiceFolder): Int = compareValues(a.orderId, b.orderId)
}
