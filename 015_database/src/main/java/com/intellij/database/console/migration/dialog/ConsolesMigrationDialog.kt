package com.intellij.database.console.migration.dialog

import com.intellij.database.DatabaseBundle
import com.intellij.database.console.migration.ConsolesMigrationManagerImpl
import com.intellij.database.console.migration.ConsolesMigrator
import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.Messages
import java.awt.event.ActionEvent
import javax.swing.Action
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The base of the migration dialogs: Migrate checks the settings and copies the consoles, Never Show marks the project
 * migrated, Advanced Settings opens the dialog where the consoles, folder and names are chosen.
 */
abstract class ConsolesMigrationDialog(
  project: Project,
  protected val coroutineScope: CoroutineScope,
  protected val migrationInfo: ConsolesMigrationManagerImpl.MigrationInfo,
  protected val onMigrated: () -> Unit,
) : DialogWrapper(project) {

  protected val migrateAction: Action = object : DialogWrapperAction(DatabaseBundle.message("consoles.migration.migrate")) {
    override fun doAction(e: ActionEvent) {
      val migrator = ConsolesMigrator(project, coroutineScope, migrationInfo)
      when (val result = migrator.doPreMigrationChecks()) {
        is ConsolesMigrator.PrecheckResult.Ready -> {
          close(OK_EXIT_CODE)
          coroutineScope.launch {
            val status = migrator.migrateConsoles(result)
            if (status is ConsolesMigrator.MigrationStatus.Successful) onMigrated()
            else if (status is ConsolesMigrator.MigrationStatus.FinishedWithExceptions) withContext(Dispatchers.EDT) {
              FinishedWithExceptionsMigrationDialog(project, status.errors, status.migratedConsoles, migrationInfo, onMigrated).show()
            }
          }
        }
        is ConsolesMigrator.PrecheckResult.Failure -> {
          val error = result.error as ConsolesMigrator.Error.InvalidDirectory
          Messages.showErrorDialog(project, error.message, DatabaseBundle.message("consoles.migration.title"))
        }
        else -> {
          close(OK_EXIT_CODE)
          onMigrated()
        }
      }
    }
  }

  protected val neverShowAction: Action = object : DialogWrapperAction(DatabaseBundle.message("consoles.migration.never.show")) {
    override fun doAction(e: ActionEvent) {
      close(CANCEL_EXIT_CODE)
      onMigrated()
    }
  }

  protected val advancedSettingsAction: Action = object : DialogWrapperAction(DatabaseBundle.message("consoles.migration.advanced.settings")) {
    override fun doAction(e: ActionEvent) {
      close(CANCEL_EXIT_CODE)
      AdvancedConsolesMigrationDialog(project, coroutineScope, migrationInfo, onMigrated).show()
    }
  }

  init {
    title = DatabaseBundle.message("consoles.migration.title")
    init()
  }

  /** The buttons below the content. */
  abstract fun getActions(): Array<Action>

  override fun createActions(): Array<Action> = getActions()
}
