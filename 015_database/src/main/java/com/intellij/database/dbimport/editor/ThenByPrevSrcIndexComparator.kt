/*
 * Wraps another comparator and breaks its ties by the integer stored for each mapping's srcId in
 * prevSrcIndices, so mappings the wrapped comparator ranks as equal still get a definite order.
 */
package com.intellij.database.dbimport.editor

import com.intellij.database.dbimport.editor.data.DetectedColumnsData
import com.intellij.database.dbimport.editor.data.MappingData.ColumnMapping

import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap

// Falls back to the previous source column index when the preceding comparator ties.
class ThenByPrevSrcIndexComparator(
  private val previous: Comparator<ColumnMapping>,
  private val prevSrcIndices: Object2IntOpenHashMap<DetectedColumnsData.ColId>,
) : Comparator<ColumnMapping> {
  override fun compare(a: ColumnMapping, b: ColumnMapping): Int {
    // A nonzero result from previous always wins; only a zero falls through, e.g. prevSrcIndices
    // values 3 and 1 give a positive result, placing b first.
    return previous.compare(a, b).takeIf { it != 0 } ?: compareValues(
      prevSrcIndices.getInt(a.srcId),
      prevSrcIndices.getInt(b.srcId)
    )
  }
}
