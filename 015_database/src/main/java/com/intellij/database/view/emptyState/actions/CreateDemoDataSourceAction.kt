/*
 * Builds a read-only demo data source for a fixed database type and adds it to the project. The
 * action shows only when a driver can be guessed for that type. When run, it first configures a
 * LocalDataSource on the calling thread. It then finishes in a coroutine that downloads the
 * driver, stores the password, validates the config, registers the source on the EDT and
 * introspects it.
 */
package com.intellij.database.view.emptyState.actions

import com.intellij.credentialStore.OneTimeString
import com.intellij.database.DatabaseBundle
import com.intellij.database.Dbms
import com.intellij.database.access.DatabaseCredentials
import com.intellij.database.dataSource.DataSourceStorage
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.dataSource.validation.DatabaseConfigValidator
import com.intellij.database.dataSource.validation.DatabaseDriverValidator
import com.intellij.database.util.DbImplUtilCore
import com.intellij.database.util.DbUtil
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.progress.coroutineToIndicator
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.platform.ide.progress.withBackgroundProgress
import java.util.function.Supplier
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.Nls

/**
 * An action that creates a data source for the provided [dbms].
 */
abstract class CreateDemoDataSourceAction(
  private val dbms: Dbms,
  private val dataSourceName: Supplier<@Nls String>,
  private val dataSourceUrl: String,
  private val dataSourceUsername: String? = "datagrip",
  private val dataSourcePassword: String? = "datagrip",
  private val isReadOnly: Boolean = true,
  private val initScript: String? = null,
) : DumbAwareAction() {

  /**
   * update calls guessDatabaseDriver, so it runs on a background thread rather than the EDT.
   */
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    e.presentation.setText(dataSourceName)
    e.presentation.icon = dbms.icon
    // With no guessed driver the action is hidden, which is what lets actionPerformed treat a
    // missing driver as an error.
    e.presentation.setEnabledAndVisible(DbImplUtilCore.guessDatabaseDriver(dbms) != null)
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = checkNotNull(e.project) { "Failed to get project from action context" }
    val storage = DataSourceStorage.getProjectStorage(project)
    // Re-checked because the driver set can change between update and the click, and checkNotNull
    // throws if the guess is now null.
    val driver = checkNotNull(DbImplUtilCore.guessDatabaseDriver(dbms)) { "Failed to find database driver for ${dbms.displayName}" }

    // The base name comes from the supplier, and the generator changes it if it clashes with an
    // existing data source in the project.
    val uniqueDataSourceName = DbUtil.generateUniqueDataSourceName(project, dataSourceName.get())
    val dataSource = driver.createDataSource(uniqueDataSourceName).apply {
      url = dataSourceUrl
      passwordStorage = LocalDataSource.Storage.PERSIST
      isReadOnly = this@CreateDemoDataSourceAction.isReadOnly
      if (dataSourceUsername != null) {
        username = dataSourceUsername
      }
      // The qualified this is required because the apply receiver has its own initScript, so an
      // unqualified name would read the data source's value.
      if (this@CreateDemoDataSourceAction.initScript != null) this.initScript = this@CreateDemoDataSourceAction.initScript
    }

    e.coroutineScope.launch(ModalityState.defaultModalityState().asContextElement()) {
      downloadDriverIfNecessary(project, dataSource)

      val dataSourceIsValid = DatabaseConfigValidator.getProblems(project, dataSource.name, dataSource, null).isEmpty()
      if (!dataSourceIsValid) {
        // error throws, ending the coroutine before addDataSource, so an invalid source is never
        // registered.
        error("Failed to create demo data source")
      }

      withContext(Dispatchers.EDT) {
        // The storage change happens on the EDT, after validation and before introspection.
        storage.addDataSource(dataSource)
      }

      runIntrospection(project, dataSource)
    }
  }

  /**
   * Runs introspection of [dataSource] on the default dispatcher.
   */
  private suspend fun runIntrospection(
    project: Project,
    dataSource: LocalDataSource,
  ) {
    withContext(Dispatchers.Default) {
      introspectDataSource(dataSource, project)
    }
  }

  private suspend fun downloadDriverIfNecessary(project: Project, dataSource: LocalDataSource) {
    withBackgroundProgress(project, DatabaseBundle.message("progress.title.downloading", dbms.displayName)) {
      withContext(Dispatchers.Default) {
        // coroutineToIndicator bridges to the ProgressIndicator-based download task, so it shows
        // under the background progress bar.
        coroutineToIndicator { indicator ->
          val callback = DatabaseDriverValidator.createDownloaderTask(dataSource, null, project)
          callback.run(indicator)

          // The password is stored inside the same block right after the download, so it is in
          // place before validation runs; a null password stores nothing.
          dataSourcePassword?.let {
            DatabaseCredentials.getInstance().storePassword(dataSource, OneTimeString(it))
          }
        }
      }
    }
  }
}
