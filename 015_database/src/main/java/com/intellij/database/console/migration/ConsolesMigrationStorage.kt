package com.intellij.database.console.migration

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.StoragePathMacros
import com.intellij.openapi.project.Project

/** Whether the project's consoles were migrated (or the user asked never to migrate them). */
@Service(Service.Level.PROJECT)
@State(name = "ConsolesMigration", storages = [Storage(StoragePathMacros.WORKSPACE_FILE)])
class ConsolesMigrationStorage : PersistentStateComponent<ConsolesMigrationStorage.MigrationState> {
  class MigrationState {
    var migrated: Boolean = false
    var consolesAttachedToDataSources: Boolean = false
  }

  private var myState = MigrationState()

  val isMigrated: Boolean get() = myState.migrated

  fun setMigrated() {
    myState.migrated = true
  }

  fun setConsolesAttachedToDataSources() {
    myState.consolesAttachedToDataSources = true
  }

  override fun getState(): MigrationState = myState

  override fun loadState(state: MigrationState) {
    myState = state
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): ConsolesMigrationStorage = project.getService(ConsolesMigrationStorage::class.java)
  }
}

/** Whether the console files' extensions were associated with the SQL file type (once for the application). */
@Service
@State(name = "ConsolesMigrationGlobal", storages = [Storage("consolesMigration.xml")])
class ConsolesMigrationStorageGlobal : PersistentStateComponent<ConsolesMigrationStorageGlobal.GlobalState> {
  class GlobalState {
    var sqlFileTypeMigrated: Boolean = false
  }

  private var myState = GlobalState()

  val isSqlFileTypeMigrated: Boolean get() = myState.sqlFileTypeMigrated

  fun setSqlFileTypeMigrated() {
    myState.sqlFileTypeMigrated = true
  }

  override fun getState(): GlobalState = myState

  override fun loadState(state: GlobalState) {
    myState = state
  }

  companion object {
    @JvmStatic
    fun getInstance(): ConsolesMigrationStorageGlobal =
      ApplicationManager.getApplication().getService(ConsolesMigrationStorageGlobal::class.java)
  }
}
