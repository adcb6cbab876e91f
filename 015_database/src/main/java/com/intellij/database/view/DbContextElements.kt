/*
 * Holds a context selection grouped by data source, plus any elements that have no data source.
 */
package com.intellij.database.view

import com.intellij.database.model.RawDataSource
import com.intellij.openapi.project.Project

class DbContextElements<out T : Any>(
  val project: Project,
  val selection: Map<RawDataSource, DbContextDataSourceElements<@UnsafeVariance T>>,
  val other: List<@UnsafeVariance T>
) {
  val dataSources: Iterable<RawDataSource>
    get() = selection.keys

  /**
   * Null when there are ungrouped elements, or when the selection spans zero or several data
   * sources.
   */
  val singleDataSource: DbContextDataSourceElements<@UnsafeVariance T>? get() =
    if (other.isEmpty()) selection.values.singleOrNull() else null
}
