package com.intellij.database.dataSource

import com.intellij.database.introspection.DefiniteIntrospectionTask
import com.intellij.database.introspection.IntrospectionTask
import com.intellij.database.model.RawDataSource
import com.intellij.database.model.basic.BasicModel
import com.intellij.database.util.DbImplUtilCore
import com.intellij.database.util.ObjectPath
import com.intellij.openapi.project.Project

/** Questions about data sources the explorer, the consoles and the refresh ask. */
object DataSourceFun {
  /** The local data source an element, a wrapper or a data source stands for, or null. */
  @JvmStatic
  fun getLocalDataSource(o: Any?): LocalDataSource? = DbImplUtilCore.getMaybeLocalDataSource(o)

  /** The data source as the storages keep it, unwrapped from the psi layer. */
  @JvmStatic
  fun getRawDataSource(o: Any?): RawDataSource? = DbImplUtilCore.unwrapDS(o)

  /** The data source's model, when it is loaded. */
  @JvmStatic
  fun getBasicModel(dataSource: RawDataSource?): BasicModel? =
    if (dataSource != null && dataSource.isModelLoaded) dataSource.model as? BasicModel else null

  /** Whether a synchronization of the data source is running. */
  @JvmStatic
  fun isLoading(dataSource: RawDataSource, project: Project): Boolean = DataSourceSyncManager.getInstance().isActive(dataSource)

  /** The synchronization of the object at the path (the whole scope without one); a local data source is its own point. */
  @JvmStatic
  fun preparePathBasedIntrospectionTask(point: DatabaseConnectionPoint, path: ObjectPath?): IntrospectionTask =
    DefiniteIntrospectionTask(point.dataSource.uniqueId, listOfNotNull(path), false)
}
