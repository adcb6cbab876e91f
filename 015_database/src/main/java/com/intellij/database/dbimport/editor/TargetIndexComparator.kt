package com.intellij.database.dbimport.editor

import com.intellij.database.dbimport.editor.data.MappingData.ColumnMapping

import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap

// Orders column mappings by the index of their target column name.
class TargetIndexComparator(private val indices: Object2IntOpenHashMap<String>) : Comparator<ColumnMapping> {
  /**
   * A target name missing from indices gets the map's default return value, 0 unless changed, so
   * it ties with the mapping at index 0.
   */
  override fun compare(a: ColumnMapping, b: ColumnMapping): Int {
    return compareValues(
      indices.getInt(a.tgtName),
      indices.getInt(b.tgtName)
    )
  }
}
