/*
 * Moves database console files into a chosen query-files directory and hands their per-file state
 * over to the copies. doPreMigrationChecks must run first: it finds or creates the target
 * directory, checks that it is a writable directory, and returns Ready, NoWork or Failure.
 * migrateConsoles takes the Ready result, copies each console inside its own write action and
 * records each success in copiedFiles. Both paths end in migrationFinished, which sends the
 * notification and then uses copiedFiles to move data source mappings, search path and notebook
 * mode to the copies, reopen tabs and close console connections, before storing the chosen
 * directory and template in settings.
 */
package com.intellij.database.console.migration

import com.intellij.database.DatabaseBundle
import com.intellij.database.actions.DatabaseToggleNotebookModeAction
import com.intellij.database.console.DataSourcePerFileMappings
import com.intellij.database.console.JdbcConsole
import com.intellij.database.console.SearchPathStorage
import com.intellij.database.console.migration.dialog.FinishedWithExceptionsMigrationDialog.ErrorInfo
import com.intellij.database.console.session.DatabaseSession
import com.intellij.database.console.session.SessionsUtil
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.settings.QueryFileSettings
import com.intellij.database.vfs.DbConsoleRootTypeCore
import com.intellij.ide.scratch.ScratchFileService
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.WriteAction
import com.intellij.openapi.application.edtWriteAction
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.module.ModuleTypeManager
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ModuleRootModificationUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.project.stateStore
import com.intellij.util.concurrency.annotations.RequiresWriteLock
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ConsolesMigrator(
  private val project: Project,
  private val scope: CoroutineScope,
  private val migrationInfo: ConsolesMigrationManagerImpl.MigrationInfo,
) {

  /**
   * Matches "console" alone or "console_" followed by one to five digits with no leading zero, so
   * "console_3" matches while "console_0" and "console_01" do not.
   */
  private val defaultConsoleRegex by lazy { Regex("console(_[1-9]\\d{0,4})?") }
  /**
   * Keyed by the original console file and filled only by copyFiles; updateMappings, closeTab and
   * migrateConsoles read it, so it must be complete before migrationFinished runs.
   */
  private val copiedFiles = mutableMapOf<VirtualFile, CopiedFile>()

  private val allConsoles = migrationInfo.allConsoles
  private val consolesToMigrate = migrationInfo.consolesToMigrate
  internal val fileEditorManager = FileEditorManager.getInstance(project)

  private fun invalidDirectoryError(path: String): PrecheckResult.Failure {
    return PrecheckResult.Failure(Error.InvalidDirectory(path, DatabaseBundle.message("consoles.migration.dialog.path.error.unsure")))
  }

  /**
   * If no console is selected, the migration finishes at once as Successful, which still runs the
   * full migrationFinished cleanup. An exception while creating the directory becomes a Failure
   * carrying that exception's message.
   */
  fun doPreMigrationChecks(): PrecheckResult {
    val destination = consolesToMigrate.values.flatten()
    if (destination.isEmpty()) {
      migrationFinished(MigrationStatus.Successful)
      return PrecheckResult.NoWork
    }
    val projectPath = QueryFileSettings.getValidPathOrNull(Paths.get(migrationInfo.queriesDirectory))
    val localFileSystem = LocalFileSystem.getInstance()
    val result = runCatching {
      getOrCreateDirectory(projectPath, localFileSystem)
    }
    result.exceptionOrNull()?.let {
      return PrecheckResult.Failure(Error.InvalidDirectory(migrationInfo.queriesDirectory, it.localizedMessage))
    }
    // A null result means the path was rejected by getValidPathOrNull or the directory could not
    // be found after it was created.
    val projectDir = result.getOrNull() ?: return invalidDirectoryError(migrationInfo.queriesDirectory)
    validateDir(projectDir)?.let { return PrecheckResult.Failure(it) }
    return PrecheckResult.Ready(projectDir)
  }

  /**
   * The status is FinishedWithExceptions when at least one console failed. The migrated list is
   * read from copiedFiles, so consoles copied before a failure are still reported. The attach
   * prompt is marked as asked even when no suggestion is shown.
   */
  suspend fun migrateConsoles(result: PrecheckResult.Ready): MigrationStatus {
    val queryFilesDirectory = result.projectDir

    return withBackgroundProgress(project, DatabaseBundle.message("consoles.migration.title"), cancellable = false) {
      val notMigratedConsoles = copyFiles(queryFilesDirectory)
      val migratedConsoles = copiedFiles.values.map { it.from }
      val status = if (notMigratedConsoles.isNotEmpty()) {
        MigrationStatus.FinishedWithExceptions(notMigratedConsoles, migratedConsoles)
      }
      else {
        MigrationStatus.Successful
      }

      migrationFinished(status)
      suggestAttachingDirectoryIfNotAttached(project, queryFilesDirectory)

      QueryFileSettings.getInstance(project).setAskedToAttachProjectDirectory()

      status
    }
  }

  /**
   * Returns early when some module already contains the directory. Unit-test mode attaches
   * synchronously under a write action instead of launching the asynchronous suggestion.
   */
  private fun suggestAttachingDirectoryIfNotAttached(project: Project, directory: VirtualFile) {
    ModuleUtilCore.findModuleForFile(directory, project)
      ?.let { return }

    if (ApplicationManager.getApplication().isUnitTestMode) {
      WriteAction.runAndWait<Throwable> { attachDirectory(project, directory) }
      return
    }

    QueryFileSettings.getInstance(project).scope.launch {
      this@ConsolesMigrator.suggestAttachingDirectoryAsync(directory, project)
    }
  }

  /**
   * Adds the directory as a content entry of the first module, creating a module when the project
   * has none. A directory that is no longer valid is skipped silently.
   */
  @RequiresWriteLock
  internal fun attachDirectory(project: Project, directory: VirtualFile) {
    if (!directory.isValid) return
    val modules = ModuleManager.getInstance(project).modules
    val module = if (modules.isEmpty()) {
      createDefaultModule(project)
    }
    else {
      modules[0]
    }
    ModuleRootModificationUtil.updateModel(module) { model ->
      model?.addContentEntry(directory)
    }
    LOG.debug("Directory '$directory' attached to module '${module.name}'")
  }

  /**
   * The module file sits beside the project file and is named after the project, so project "shop"
   * gets "shop.iml" in that folder with the default module type.
   */
  private fun createDefaultModule(project: Project): Module {
    val store = project.stateStore
    val proDir = store.projectFilePath.parent
    val modulePath = proDir.resolve("${project.name}.iml")
    val defType = ModuleTypeManager.getInstance().defaultModuleType
    return ModuleManager.getInstance(project).newModule(modulePath, defType.id)
  }

  /**
   * Refreshing first lets the lookup see a directory created outside the IDE; only if it is still
   * missing is it created, and any exception from creation reaches the runCatching in
   * doPreMigrationChecks.
   */
  private fun getOrCreateDirectory(path: Path?, localFileSystem: LocalFileSystem): VirtualFile? {
    if (path == null) return null
    return localFileSystem.refreshAndFindFileByPath(path.toString()) ?: tryToCreateRoot(path, localFileSystem)
  }

  /**
   * The directory check runs before the write check, so a path that is a regular file is reported
   * as not a directory.
   */
  private fun validateDir(file: VirtualFile): Error? {
    if (!checkIfDirectory(file)) {
      return Error.InvalidDirectory(file.path, DatabaseBundle.message("consoles.migration.dialog.path.error.not.a.dir", file.path))
    }
    if (!checkIfHavePermissionToWrite(Paths.get(file.path))) {
      return Error.InvalidDirectory(file.path, DatabaseBundle.message("consoles.migration.dialog.path.error.no.permission", file.path))
    }
    return null
  }

  /**
   * Any exception while querying counts as false, which turns into a validation error instead of
   * propagating.
   */
  private fun checkIfDirectory(file: VirtualFile): Boolean {
    return runCatching { file.isDirectory }.getOrDefault(false)
  }

  private fun checkIfHavePermissionToWrite(path: Path): Boolean {
    return runCatching { Files.isWritable(path) }.getOrDefault(false)
  }

  /**
   * The cleanup steps run in chain order, but closeTabs and cleanUpConnections only launch
   * coroutines, so their work may finish after saveSettings returns.
   */
  private fun migrationFinished(status: MigrationStatus) {
    ConsolesMigrationNotification(migrationInfo, status).notify(project)
    updateMappings().also { closeTabs() }.also { cleanUpConnections() }.also { saveSettings() }
  }

  /**
   * Closes the old console's editor and, when a copy exists, opens the copy in its place; errors
   * are logged, not rethrown.
   */
  internal fun closeTab(console: VirtualFile) {
    val result = runCatching {
      fileEditorManager.closeFile(console)
      copiedFiles[console]?.let { fileEditorManager.openFile(it.to) }
    }
    result.exceptionOrNull()?.let { LOG.error("Couldn't close tab for ${console.path}", it) }
  }

  private fun closeTabs() {
    // Editor tabs may only be changed on the EDT, so the work is launched there rather than run on
    // the caller's thread.
    scope.launch {
      withContext(Dispatchers.EDT) {
        closeTabsOnEdt()
      }
    }
  }

  /**
   * Each console gets its own runCatching and write action, so one failed copy does not stop the
   * rest; the failure is recorded together with its data source name.
   */
  private suspend fun copyFiles(destinationDir: VirtualFile): List<ErrorInfo> {
    val notMigratedConsoles = mutableListOf<ErrorInfo>()
    consolesToMigrate.forEach { (ds, consoles) ->
      consoles.forEach { console ->
        runCatching {
          edtWriteAction {
            LOG.info("Starting migration of ${console.path} to ${destinationDir.path}")
            val defaultName = resolveNameForMigratedFile(console, ds)
            // Consoles without an extension are copied as ".sql"; getNextAvailableName then picks
            // a name not yet used in the destination directory, so copies never overwrite existing
            // files.
            val extension = console.extension ?: "sql"
            val newName = VfsUtil.getNextAvailableName(destinationDir, defaultName, extension)
            val newFile = console.copy(this, destinationDir, newName)
            copiedFiles[console] = CopiedFile(ds, console, newFile)
            LOG.info("File ${console.path} successfully migrated to ${destinationDir.path} with name $newName")
          }
        }.recover {
          notMigratedConsoles.add(ErrorInfo(console, ds.name, it))
          LOG.error("Couldn't migrate ${console.path}", it)
          LOG.error(it)
        }
      }
    }
    return notMigratedConsoles
  }

  // Default-named consoles get a name built from the file name template; others keep their own name
  private fun resolveNameForMigratedFile(file: VirtualFile, ds: LocalDataSource): String {
    val nameWithoutExtension = file.nameWithoutExtension
    // For example, "console_2" of data source "PG" is renamed through the template with "PG",
    // while "report" keeps the name "report".
    if (defaultConsoleRegex.matches(nameWithoutExtension)) {
      return QueryFileSettings.getNameForQueryFile(migrationInfo.fileNameTemplate, ds.name)
    }
    return file.nameWithoutExtension
  }

  /**
   * Mappings are removed for every console in allConsoles, including those that were not selected
   * or failed to copy, and each copy is then mapped to its data source. The map is edited as a
   * copy and assigned back in one step.
   */
  private fun updateMappings() {
    runCatching {
      val perFileMapping = DataSourcePerFileMappings.getInstance(project)
      val mappings = perFileMapping.mappings.toMutableMap()
      allConsoles.values.flatten().forEach {
        mappings.remove(it)
      }
      copiedFiles.values.forEach { mappings[it.to] = it.dataSource }
      perFileMapping.mappings = mappings.toMap()
    }.onFailure {
      LOG.error("Couldn't update mappings", it)
    }.onSuccess {
      LOG.info("DataSourcePerFileMappings successfully updated")
    }
    // Schema and notebook mode are copied for each copied file even if the mapping update failed;
    // each step logs its own failure.
    copiedFiles.values.forEach {
      copySchema(it)
      copyNotebookMode(it)
    }
  }

  internal fun closeSessionIfNeeded(session: DatabaseSession) {
    // The session is closed only when no clients remain attached to it.
    if (session.clients.isEmpty()) {
      SessionsUtil.close(session)
      LOG.info("Session closed for ${session.displayName}")
    }
  }

  private fun closeConnection(console: JdbcConsole) {
    scope.launch {
      disconnectConsole(console)
    }
  }

  /**
   * Only active consoles whose file lies under the database console root type are disconnected,
   * each in its own launched coroutine.
   */
  private fun cleanUpConnections() {
    JdbcConsole.getActiveConsoles(project)
      .filter { ScratchFileService.findRootType(it.virtualFile) is DbConsoleRootTypeCore }
      .forEach(::closeConnection)
  }

  private fun copyNotebookMode(file: CopiedFile) {
    runCatching {
      val isNotebook = DatabaseToggleNotebookModeAction.isNotebookMode(project, file.from)
      DatabaseToggleNotebookModeAction.setNotebookMode(project, file.to, isNotebook)
    }.onFailure {
      LOG.error("Couldn't copy notebook mode for ${file.from.path} to ${file.to.path}", it)
    }.onSuccess {
      LOG.info("Notebook mode for ${file.from.path} successfully copied to ${file.to.path}")
    }
  }

  private fun copySchema(file: CopiedFile) {
    runCatching {
      SearchPathStorage
        .getInstance(project)
        .copySearchPathTo(file.from, file.to, file.dataSource)
    }.onFailure {
      LOG.error("Couldn't copy schema for ${file.from.path} to ${file.to.path}", it)
    }.onSuccess {
      LOG.info("Schema from ${file.from.path} successfully copied to ${file.to.path}")
    }
  }

  private fun saveSettings() {
    val settings = QueryFileSettings.getInstance(project)
    // A directory string that cannot be parsed as a path is stored as null.
    settings.queriesDirectory = runCatching { Paths.get(migrationInfo.queriesDirectory) }.getOrNull()
    settings.fileNameTemplate = migrationInfo.fileNameTemplate
  }

  private fun tryToCreateRoot(contentRootPath: Path, localFileSystem: LocalFileSystem): VirtualFile? {
    LOG.info("Trying to find or create directory $contentRootPath for migrated files")
    // Files.createDirectories does nothing when the directory already exists and throws when a
    // non-directory file occupies the path.
    Files.createDirectories(contentRootPath)
    val file = localFileSystem.refreshAndFindFileByNioFile(contentRootPath)
    if (file == null) {
      LOG.error("Couldn't find or create directory $contentRootPath for migrated files")
    }
    else {
      LOG.info("Directory $contentRootPath successfully created")
    }
    return file
  }

  sealed class Error {
    class InvalidDirectory(val directory: String, val message: String) : Error()
  }

  private data class CopiedFile(val dataSource: LocalDataSource, val from: VirtualFile, val to: VirtualFile)

  /**
   * Ready carries the validated directory that migrateConsoles requires; Failure wraps the reason
   * for the rejection.
   */
  open class PrecheckResult {
    data class Ready(val projectDir: VirtualFile) : PrecheckResult()
    data object NoWork : PrecheckResult()
    data class Failure(val error: Error) : PrecheckResult()
  }

  sealed class MigrationStatus {
    object Successful : MigrationStatus()
    /**
     * errors lists the consoles that failed to copy; migratedConsoles lists the originals that
     * were copied successfully.
     */
    internal class FinishedWithExceptions(val errors: List<ErrorInfo>, val migratedConsoles: List<VirtualFile>) : MigrationStatus()
  }
}
