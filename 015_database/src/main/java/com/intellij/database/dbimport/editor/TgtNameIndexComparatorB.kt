/*
 * Orders mappings by target-name index: with indices {a=0, b=2}, a mapping targeting a sorts
 * before one targeting b; unknown names get the map's default.
 */
package com.intellij.database.dbimport.editor

import com.intellij.database.dbimport.editor.data.MappingData
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap

class TgtNameIndexComparatorB<T>(private val indices: Object2IntOpenHashMap<String>): Comparator<MappingData.ColumnMapping> {
  override fun compare(a: MappingData.ColumnMapping, b: MappingData.ColumnMapping): Int = compareValues(indices.getInt(a.tgtName), indices.getInt(b.tgtName))
}
