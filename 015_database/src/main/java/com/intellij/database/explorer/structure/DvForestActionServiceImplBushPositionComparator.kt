/*
 * Comparator that orders bush references by position, smallest first; equal positions compare as
 * zero.
 */
package com.intellij.database.explorer.structure

import com.intellij.database.explorer.forest.DvBushRef

class DvForestActionServiceImplBushPositionComparator : Comparator<DvBushRef<*>> {
  override fun compare(a: DvBushRef<*>, b: DvBushRef<*>): Int = compareValues(a.position, b.position)
}
