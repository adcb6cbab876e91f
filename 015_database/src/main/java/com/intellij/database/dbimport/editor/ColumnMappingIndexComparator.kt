/*
 * Orders column mappings ascending by the integer the supplied function computes for each mapping,
 * so the caller chooses the sort key.
 */
package com.intellij.database.dbimport.editor

import com.intellij.database.dbimport.editor.data.MappingData

class ColumnMappingIndexComparator<T>(private val idxProvider: (MappingData.ColumnMapping) -> Int): Comparator<MappingData.ColumnMapping> {
  override fun compare(a: MappingData.ColumnMapping, b: MappingData.ColumnMapping): Int = compareValues(idxProvider(a), idxProvider(b))
}
