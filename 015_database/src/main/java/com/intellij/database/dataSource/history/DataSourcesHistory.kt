package com.intellij.database.dataSource.history

import com.intellij.database.dataSource.DataSourceStorage
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.dataSource.LocalDataSourceSerialization
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import java.nio.file.Path

/**
 * The project's data sources over time, kept beside them (.idea/dataSources/history, in the form of dataSources.xml): every data
 * source the project's storage has held, as last seen, and apart those removed from it. Restoring adds back to the storage the
 * missing ones (gone without a removal, e.g. dataSources.xml replaced from outside) or the removed ones. Recording ends with
 * the project: closing it waits for a record under way, and later changes (from background work) are not recorded.
 */
@Service(Service.Level.PROJECT)
class DataSourcesHistory(private val project: Project) : Disposable {
  private var disposed = false
  private val seenDir = Path.of(DataSourceStorage.getStorageDir(project), "history", "seen")
  private val removedDir = Path.of(DataSourceStorage.getStorageDir(project), "history", "removed")

  /** Records the storage's data sources as they are now, and the one just removed, if any. */
  @Synchronized
  fun record(removed: LocalDataSource? = null) {
    if (disposed) return
    val seen = LocalDataSourceSerialization.read(seenDir).associateByTo(LinkedHashMap()) { it.uniqueId }
    val gone = LocalDataSourceSerialization.read(removedDir).associateByTo(LinkedHashMap()) { it.uniqueId }
    for (dataSource in DataSourceStorage.getProjectStorage(project).dataSources) {
      seen[dataSource.uniqueId] = dataSource
      gone.remove(dataSource.uniqueId)
    }
    if (removed != null) {
      seen.remove(removed.uniqueId)
      gone[removed.uniqueId] = removed
    }
    LocalDataSourceSerialization.write(seenDir, seen.values.toList())
    LocalDataSourceSerialization.write(removedDir, gone.values.toList())
  }

  @Synchronized
  override fun dispose() {
    disposed = true
  }

  /** Adds back to the project's storage the data sources of the history it lacks: the missing ones, or else the removed ones. */
  fun restoreDataSources(missing: Boolean) {
    val storage = DataSourceStorage.getProjectStorage(project)
    val present = storage.dataSources.map { it.uniqueId }.toSet()
    for (dataSource in LocalDataSourceSerialization.read(if (missing) seenDir else removedDir)) {
      if (dataSource.uniqueId !in present) storage.addDataSource(dataSource)
    }
  }

  /** Records the data sources as the project opens, then each change of them (a startup activity). */
  class Recorder : ProjectActivity {
    override suspend fun execute(project: Project) {
      val history = getInstance(project)
      history.record()
      project.messageBus.connect(history).subscribe(DataSourceStorage.TOPIC, object : DataSourceStorage.Listener {
        override fun dataSourceAdded(dataSource: LocalDataSource) = history.record()
        override fun dataSourceRemoved(dataSource: LocalDataSource) = history.record(dataSource)
        override fun dataSourceChanged(dataSource: LocalDataSource?) = history.record()
      })
    }
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): DataSourcesHistory = project.service()
  }
}
