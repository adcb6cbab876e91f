/*
 * Builds the center of the migration dialog: a horizontal split with the console tree in a scroll
 * pane on the left and a preview on the right, and the settings panel along the bottom. Selecting
 * a console in the tree passes its data source name, file name and file to the preview. The
 * settings panel reports each change of its validation status, which turns the migrate action on
 * or off. The dialog offers the never-show action followed by the migrate action.
 */
package com.intellij.database.console.migration.dialog

import com.intellij.database.console.migration.ConsolesMigrationManagerImpl
import com.intellij.database.console.migration.view.ConsolesMigrationChoosingTree
import com.intellij.database.console.migration.view.ConsolesMigrationEditingPanel
import com.intellij.database.console.migration.view.ConsolesMigrationSettingsPanel
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.components.JBScrollPane
import com.intellij.util.ui.JBUI
import java.awt.BorderLayout
import javax.swing.Action
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JSplitPane
import kotlinx.coroutines.CoroutineScope

/**
 * Vertical padding applied above and below the whole center panel; the sides get none.
 */
private const val DEFAULT_V_MARGIN = 8

/**
 * The migration dialog with its settings: the tree chooses the consoles, the preview shows the one selected, and the
 * settings panel sets the folder and the names of the query files.
 */
class AdvancedConsolesMigrationDialog(
  project: Project,
  coroutineScope: CoroutineScope,
  migrationInfo: ConsolesMigrationManagerImpl.MigrationInfo,
  onMigrated: () -> Unit,
) : ConsolesMigrationDialog(project, coroutineScope, migrationInfo, onMigrated) {

  override fun getActions(): Array<Action> = arrayOf(neverShowAction, migrateAction)

  override fun createCenterPanel(): JComponent {
    val tree = ConsolesMigrationChoosingTree(migrationInfo)
    val preview = ConsolesMigrationEditingPanel(project, coroutineScope)
    tree.addConsoleSelectionListener(object : ConsolesMigrationChoosingTree.ConsoleSelectedListener {
      override fun onConsoleSelected(dataSourceName: String, fileName: String, consoleVirtualFile: VirtualFile) {
        preview.setPreview(dataSourceName, fileName, consoleVirtualFile)
      }
    })
    val settings = ConsolesMigrationSettingsPanel(project, disposable, migrationInfo)
    settings.setValidationStatusChangedListener(object : ConsolesMigrationSettingsPanel.ValidationStatusChangedListener {
      override fun onValidationStatusChanged(isValid: Boolean) {
        // Migration can only be started while the settings panel reports its input as valid.
        migrateAction.isEnabled = isValid
      }
    })
    val split = JSplitPane(JSplitPane.HORIZONTAL_SPLIT, JBScrollPane(tree), preview)
    return JPanel(BorderLayout()).apply {
      add(split, BorderLayout.CENTER)
      add(settings, BorderLayout.SOUTH)
      // Pads the top and bottom by the scaled margin and leaves the left and right at zero.
      border = JBUI.Borders.empty(DEFAULT_V_MARGIN, 0)
    }
  }
}
