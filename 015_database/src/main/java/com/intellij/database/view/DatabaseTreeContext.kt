/*
 * Tracks which data sources are marked as cut in the database tree, as a set of unique ids in an
 * atomic reference where null means nothing is cut. Assigning ids replaces the whole set and calls
 * the refresher. A tree node is tested by unwrapping database elements and looking up a
 * LocalDataSource's id in the set.
 */
package com.intellij.database.view

import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.psi.DbElement
import com.intellij.database.util.DbImplUtil
import com.intellij.openapi.project.Project
import java.util.concurrent.atomic.AtomicReference

class DatabaseTreeContext(public val project: Project, private val refresher: Runnable) {
  @Volatile
  private var cutDataSourcesIds: AtomicReference<Set<String>?> = AtomicReference(null)

  fun assignCutDataSources(dataSources: Iterable<LocalDataSource>) = assignCutDataSourcesIds(dataSources.map { it.uniqueId })

  @JvmName("assignCutDataSourcesIds")
  fun assignCutDataSourcesIds(dataSourceIds: Iterable<String>) {
    // An empty input clears the mark and refreshes only if something was cut, so repeated clears
    // don't refresh. A non-empty input always replaces the set and refreshes.
    val set = dataSourceIds.toSet()
    if (set.isEmpty()) {
      if (cutDataSourcesIds.getAndSet(null) != null) {
        invokeRefresh()
      }
    } else {
      cutDataSourcesIds.set(set)
      invokeRefresh()
    }
  }

  fun isSomethingCut(): Boolean = isSomeDataSourceCut()

  fun isSomeDataSourceCut(): Boolean = cutDataSourcesIds.get() != null


  fun isNodeCut(node: Any): Boolean {
    // A null unwrap result, or any object other than a LocalDataSource, counts as not cut.
    when (val obj = (if (node is DbElement) DbImplUtil.unwrap(node) else node) ?: return false) {
      is LocalDataSource -> return isDataSourceCut(obj)
      else -> return false
    }
  }

  private fun isDataSourceCut(dataSource: LocalDataSource): Boolean = cutDataSourcesIds.get()?.contains(dataSource.uniqueId) ?: false

  fun getCutDataSourcesIds(): Set<String>? = cutDataSourcesIds.get()

  fun clearCut() {
    // This goes through the empty-set path, so the refresh runs only when something was cut.
    assignCutDataSourcesIds(emptySet())
  }

  fun invokeRefresh() {
    refresher.run()
  }
}
