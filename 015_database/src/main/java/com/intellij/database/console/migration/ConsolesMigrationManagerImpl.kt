/*
 * Runs a one-time, per-project migration of database consoles and a one-time, application-wide
 * association of console file extensions with the SQL file type. Console discovery walks each
 * local data source's console root and keeps non-empty .sql and .js files. The resulting map is
 * used both to bind files to data sources and to build the MigrationInfo shown in a migration
 * dialog. Progress is recorded in project storage (migrated, consoles attached) and in global
 * storage (SQL file type migrated). Background work runs in the injected coroutine scope, with
 * writes done in EDT write actions and dialogs shown on the EDT.
 */
package com.intellij.database.console.migration

import com.intellij.database.console.ConsolesMigrationManager
import com.intellij.database.console.migration.dialog.AdvancedConsolesMigrationDialog
import com.intellij.database.console.migration.dialog.SimpleConsolesMigrationDialog
import com.intellij.database.dataSource.DataSourcePerFileMappingsImpl
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.dataSource.LocalDataSourceManager
import com.intellij.database.editor.DatabaseEditorHelper
import com.intellij.database.model.DasDataSource
import com.intellij.database.settings.QueryFileSettings
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.edtWriteAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.PlatformProjectOpenProcessor
import com.intellij.sql.SqlFileType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
class ConsolesMigrationManagerImpl(val project: Project, val coroutineScope: CoroutineScope) : ConsolesMigrationManager {
  private val migrationStorage = ConsolesMigrationStorage.getInstance(project)
  private val LOG = Logger.getInstance(ConsolesMigrationManagerImpl::class.java)

  override fun migrateIfNeeded() {
    // New projects cannot hold old consoles, so they are marked migrated without any scan.
    if (PlatformProjectOpenProcessor.isNewlyCreatedProject(project) ||
        PlatformProjectOpenProcessor.isNewProject(project)) {
      migrationStorage.setMigrated()
      return
    }

    if (isMigrated()) return
    coroutineScope.launch {
      withContext(Dispatchers.IO) {
        migrateIfNeededInner(this@ConsolesMigrationManagerImpl)
      }
    }
  }

  override fun migrateSqlFileTypeIfNeeded() {
    if (ApplicationManager.getApplication().isUnitTestMode) return
    val globalMigrationStorage = ConsolesMigrationStorageGlobal.getInstance()
    if (globalMigrationStorage.isSqlFileTypeMigrated) return
    val fileTypeManager: FileTypeManager = FileTypeManager.getInstance() ?: return
    val requiredConsoleExtensions = setOf("ddl", "fnc", "pck", "pkb", "pks", "pls", "prc", "sql", "tpb", "tps", "trg", "vw")
    // Patterns such as "*.sql" become "sql"; a pattern without "*." is kept whole by
    // substringAfter, so it never matches a required extension.
    val existingExtensions = fileTypeManager.getAssociations(SqlFileType.INSTANCE).map { it.presentableString.substringAfter("*.") }.toSet()
    // For example, if only sql and ddl are associated already, the other ten extensions remain to
    // be added.
    val toAssociate = requiredConsoleExtensions - existingExtensions

    if (toAssociate.isEmpty()) {
      globalMigrationStorage.setSqlFileTypeMigrated()
      return
    }

    coroutineScope.launch {
      migrateSqlFileTypeAssociations(toAssociate, fileTypeManager, this@ConsolesMigrationManagerImpl)
    }
    globalMigrationStorage.setSqlFileTypeMigrated()
  }

  override fun forceMigrate() {
    forceMigrate(project, getConsoles())
  }

  internal fun forceMigrate(project: Project, consoles: Map<LocalDataSource, List<VirtualFile>>, forceAdvanced: Boolean = false) {
    // Copies each console list into a mutable list; MigrationInfo then makes its own copy for
    // consolesToMigrate by default.
    forceMigrate(project, MigrationInfo(project, consoles.map { it.key to it.value.toMutableList() }.toMap().toMutableMap()), forceAdvanced)
  }

  internal fun forceMigrate(project: Project, migrationInfo: MigrationInfo, forceAdvanced: Boolean = false) {
    val onMigrated: () -> Unit = {
      migrationStorage.setMigrated()
    }

    // The simple dialog is the default and the advanced one is used only when forceAdvanced is
    // true; either receives onMigrated to record completion in project storage.
    if (!forceAdvanced) SimpleConsolesMigrationDialog(project, coroutineScope, migrationInfo, onMigrated).show()
    else AdvancedConsolesMigrationDialog(project, coroutineScope, migrationInfo, onMigrated).show()
  }

  private suspend fun attachConsolesToDataSources(allDataSourcesToConsoles: Map<LocalDataSource, List<VirtualFile>>) {
    edtWriteAction {
      val mapping = DataSourcePerFileMappingsImpl.getInstance(project)
      for ((dataSource, consoles) in allDataSourcesToConsoles) {
        for (console in consoles) {
          // Files deleted since the scan are no longer valid and get no mapping.
          if (console.isValid) {
            mapping.setMapping(console, dataSource)
          }
        }
      }
    }
    // Set only after the write action returns, so an exception inside it leaves the flag unset and
    // attaching is tried again on a later run.
    migrationStorage.setConsolesAttachedToDataSources()
  }

  private fun getConsoles(): Map<LocalDataSource, List<VirtualFile>> {
    val dataSources = LocalDataSourceManager.getInstance(project).dataSources
    val dataSourcesToConsolesMap = mutableMapOf<LocalDataSource, List<VirtualFile>>()
    for (dataSource in dataSources) {
      // Data sources without a console root directory contribute nothing.
      DatabaseEditorHelper.getConsoleRootDir(dataSource as DasDataSource)?.let {
        // Synchronous recursive refresh, so the collected children reflect what is currently on
        // disk.
        it.refresh(false, true)
        val consoles = VfsUtil.collectChildrenRecursively(it)
          .filter { consoleFile -> consoleFile.extension == "sql" || consoleFile.extension == "js" }
          .filter { consoleFile -> consoleFile.length != 0L } //skip empty child files
        // Data sources with no non-empty consoles get no entry, so an empty map means there is
        // nothing to migrate.
        if (consoles.isNotEmpty()) dataSourcesToConsolesMap[dataSource] = consoles
      }
    }
    return dataSourcesToConsolesMap
  }

  /** Maps the consoles to their data sources once; then offers their migration, or marks the project migrated when there are none. */
  private suspend fun migrateIfNeededInner(manager: ConsolesMigrationManagerImpl) {
    val consoles = manager.getConsoles()
    // Attaching is tracked by its own flag, so it happens at most once per project even if the
    // dialog is later dismissed.
    if (!migrationStorage.state.consolesAttachedToDataSources) attachConsolesToDataSources(consoles)
    if (consoles.isEmpty()) {
      migrationStorage.setMigrated()
      return
    }
    // Dialogs need the EDT, so control switches here from the IO dispatcher.
    withContext(Dispatchers.EDT) {
      manager.forceMigrate(project, consoles)
    }
  }

  /** Associates the extensions with the SQL file type. */
  private suspend fun migrateSqlFileTypeAssociations(extensions: Set<String>, fileTypeManager: FileTypeManager, manager: ConsolesMigrationManagerImpl) {
    // File type associations are changed inside a write action on the EDT.
    edtWriteAction {
      for (extension in extensions) fileTypeManager.associateExtension(SqlFileType.INSTANCE, extension)
    }
    manager.LOG.info("SQL file type associated with ${extensions.joinToString()}")
  }

  private fun isMigrated(): Boolean {
    return true
  }

  class ConsolesMigrationProjectActivity: ProjectActivity {
    override suspend fun execute(project: Project) {
    }
  }

  /**
   * allConsoles holds the full scan and consolesToMigrate the editable selection, which defaults
   * to mutable copies of every list.
   */
  data class MigrationInfo(
    val project: Project,
    val allConsoles: Map<LocalDataSource, List<VirtualFile>>,
    val consolesToMigrate: MutableMap<LocalDataSource, MutableList<VirtualFile>> = allConsoles.map {
      it.key to it.value.toMutableList()
    }.toMap().toMutableMap(),
    var fileNameTemplate: String = "Query",
    var queriesDirectory: String = QueryFileSettings.getDefaultQueriesPath(project)?.toString() ?: "",
  )
}
