/*
 * Comparator that sorts nice folders by position, ascending, and reports equal positions as ties.
 */
package com.intellij.database.explorer.structure

import com.intellij.database.explorer.forest.DvNiceFolder

class DvForestActionServiceImplCanShiftFoldersInlinedSortByClosure : Comparator<DvNiceFolder> {
  override fun compare(a: DvNiceFolder, b: DvNiceFolder): Int = compareValues(a.position, b.position)
}
