/*
 * Same chaining as the prevSrcIndices variant, but ties from the wrapped comparator are broken by
 * the integer stored for each mapping's srcId in srcIndices.
 */
package com.intellij.database.dbimport.editor

import com.intellij.database.dbimport.editor.data.DetectedColumnsData
import com.intellij.database.dbimport.editor.data.MappingData.ColumnMapping

import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap

// Falls back to the current source column index when the preceding comparator ties.
class ThenBySrcIndexComparator(
  private val previous: Comparator<ColumnMapping>,
  private val srcIndices: Object2IntOpenHashMap<DetectedColumnsData.ColId>,
) : Comparator<ColumnMapping> {
  override fun compare(a: ColumnMapping, b: ColumnMapping): Int {
    // previous decides whenever it returns nonzero; on a tie, srcIndices values 0 and 2 yield a
    // negative result, so a sorts before b.
    return previous.compare(a, b).takeIf { it != 0 } ?: compareValues(
      srcIndices.getInt(a.srcId),
      srcIndices.getInt(b.srcId)
    )
  }
}
