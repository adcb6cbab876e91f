package com.intellij.database.dataSource

import com.intellij.openapi.application.edtWriteAction
import kotlinx.coroutines.CoroutineScope

/**
 * Drops every mapping that points at the removed data source, in a single write action.
 */
internal class DataSourcePerFileMappingsImplRemovedDataSourceMappingsDropper(
  private val impl: DataSourcePerFileMappingsImpl,
  private val dataSource: LocalDataSource,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    edtWriteAction {
      // Rebuilds the map instead of mutating it, so readers of the old mappings never see a
      // partial removal; matching is by unique id only.
      impl.mappings = impl.mappings.filterValues { it.uniqueId != dataSource.uniqueId }
    }
  }
}
