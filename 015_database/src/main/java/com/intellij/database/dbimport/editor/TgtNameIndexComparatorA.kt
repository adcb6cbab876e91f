/*
 * Orders column mappings ascending by the index of each mapping's target name in the given map.
 * Names missing from the map get the map's default return value.
 */
package com.intellij.database.dbimport.editor

import com.intellij.database.dbimport.editor.data.MappingData
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap

class TgtNameIndexComparatorA<T>(private val indices: Object2IntOpenHashMap<String>): Comparator<MappingData.ColumnMapping> {
  override fun compare(a: MappingData.ColumnMapping, b: MappingData.ColumnMapping): Int = compareValues(indices.getInt(a.tgtName), indices.getInt(b.tgtName))
}
