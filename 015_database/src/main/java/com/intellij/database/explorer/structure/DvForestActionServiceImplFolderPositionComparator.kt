/*
 * Comparator that orders nice folders by their position, the lowest first; equal positions tie.
 */
package com.intellij.database.explorer.structure

import com.intellij.database.explorer.forest.DvNiceFolder

class DvForestActionServiceImplFolderPositionComparator : Comparator<DvNiceFolder> {
  override fun compare(a: DvNiceFolder, b: DvNiceFolder): Int = compareValues(a.position, b.position)
}
