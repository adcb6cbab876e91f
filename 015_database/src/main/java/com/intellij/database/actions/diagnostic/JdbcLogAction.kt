/*
 * Lets the user edit JDBC logging settings for exactly one selected local data source. `update`
 * and `actionPerformed` both go through `getTarget`, so the action is hidden and does nothing
 * unless exactly one such source is selected. `actionPerformed` loads `JdbcLogSettings` from the
 * source and passes them to `editSettings`, which edits a copy in a dialog and returns null on
 * cancel. Only when a copy comes back are the settings saved to the source and its sessions
 * deactivated, in that order.
 */
package com.intellij.database.actions.diagnostic

import com.intellij.database.DatabaseBundle
import com.intellij.database.console.session.SessionsUtil
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.view.selectedDataSources
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogBuilder
import com.intellij.openapi.ui.FixedComboBoxEditor
import com.intellij.ui.components.JBTextArea
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.columns
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.rows
import com.intellij.ui.dsl.listCellRenderer.textListCellRenderer
import com.intellij.util.text.nullize
import java.util.logging.Level

public class JdbcLogAction : DumbAwareAction() {

  /**
   * Update runs on a background thread, where `getTarget` reads the selection from the data
   * context.
   */
  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    val ds = getTarget(e)
    e.presentation.isEnabledAndVisible = ds != null
  }

  // The only selected local data source, or null when there is none or several
  private fun getTarget(e: AnActionEvent): LocalDataSource? {
    val dataContext = e.dataContext
    val selectedDataSources = dataContext.selectedDataSources
    val single = selectedDataSources.filterMap { it as? LocalDataSource }.single()
    return single
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val ds = getTarget(e) ?: return
    // The loaded object is never changed by the dialog; only the returned copy is saved.
    val settings = JdbcLogSettings().also { it.load(ds) }
    editSettings(project, settings)?.run {
      save(ds)
      // Runs after `save`, so the stored settings are already in place when the sessions are
      // deactivated.
      SessionsUtil.deactivateDataSourceAsync(project, ds)
    }
  }

  private fun editSettings(project: Project, settings: JdbcLogSettings): JdbcLogSettings? {
    // Edits go to a copy so a cancelled dialog leaves the caller's settings untouched.
    val newSettings = settings.copy()
    if (newSettings.config.isEmpty()) {
      // An empty config is prefilled with the same text the console-handler preset inserts: a
      // `ConsoleHandler` at level `ALL`.
      newSettings.config = "handlers=java.util.logging.ConsoleHandler\njava.util.logging.ConsoleHandler.level=ALL\n"
    }
    val configArea = JBTextArea(newSettings.config)
    val panel = panel {
      row(DatabaseBundle.message("ssl.logging")) {
        // The empty string stands for "disabled"; the renderer shows the disabled label in its
        // place.
        val combo = comboBox(listOf("", "all", "ssl", "ssl:handshake"),
                             textListCellRenderer("") { it.ifEmpty { DatabaseBundle.message("label.disabled") } })
          .bindItem(newSettings::debugSsl, { newSettings.debugSsl = it ?: "" })
          .component
        // Being editable, the combo accepts values typed outside the four listed ones.
        combo.isEditable = true
        combo.editor = FixedComboBoxEditor().also { it.field.emptyText.text = DatabaseBundle.message("label.disabled") }
        // Reapplies the current value once the custom editor has been installed.
        combo.selectedItem = newSettings.debugSsl
      }
      row {
        checkBox(DatabaseBundle.message("checkbox.enabled")).bindSelected(newSettings::enabled)
      }
      row {
        checkBox(DatabaseBundle.message("checkbox.capture.output.to.log")).bindSelected(newSettings::captureOutput)
      }
      row(DatabaseBundle.message("driver.log.level")) {
        // The trailing null entry means the driver level is left unset and is rendered as "do not
        // set".
        comboBox(getLogLevels(), textListCellRenderer { it?.name ?: DatabaseBundle.message("do.not.set") }).bindItem(newSettings::driverLevel)
      }
      row(DatabaseBundle.message("driver.log.extra.path")) {
        val descriptor = FileChooserDescriptorFactory.createSingleFolderDescriptor().withTitle(DatabaseBundle.message("dialog.title.log.files.location"))
        // A blank path is stored as null through `nullize`.
        textFieldWithBrowseButton(descriptor, project).align(AlignX.FILL).bindText({ newSettings.path ?: "" }, { newSettings.path = it.nullize() })
      }
      row(DatabaseBundle.message("custom.configuration")) {
        val actions = DefaultActionGroup(createPresetGroup(configArea))
        cell(ActionUtil.createToolbarComponent(configArea, "toolbar", actions, true))
      }
      row {
        // The config area is not bound to the settings; its text is copied back by hand once OK is
        // pressed.
        scrollCell(configArea).align(Align.FILL).rows(8).columns(50)
      }.resizableRow()
    }
    val dialog = DialogBuilder()
    dialog.setCenterPanel(panel)
    dialog.setTitle(DatabaseBundle.message("dialog.title.jdbc.log.settings"))
    // A cancelled dialog yields null, so the caller neither saves nor deactivates anything.
    if (!dialog.showAndGet()) return null
    // Trimming drops the trailing newline, so the default text is saved without it.
    newSettings.config = configArea.text.trim()

    return newSettings
  }

  private fun createPresetGroup(configArea: JBTextArea): DefaultActionGroup {
    val predef = DefaultActionGroup(
      DatabaseBundle.message("action.log.presets.text"), null, AllIcons.Actions.AddFile)
    // Shown as a popup, the presets open from a single `AddFile` button on the toolbar.
    predef.isPopup = true
    predef.add(
      createPresetAction(
        configArea,
        DatabaseBundle.message("action.log.to.file.text"), """
            handlers=java.util.logging.FileHandler
            java.util.logging.FileHandler.level=ALL
            java.util.logging.FileHandler.pattern=%t/jdbc-%u-%g.log
            java.util.logging.FileHandler.formatter=java.util.logging.SimpleFormatter
            
            """.trimIndent()))
    predef.add(
      createPresetAction(
        configArea,
        DatabaseBundle.message("action.log.to.idea.log.text"), """
            handlers=java.util.logging.ConsoleHandler
            java.util.logging.ConsoleHandler.level=ALL
            
            """.trimIndent()))
    return predef
  }

  private fun getLogLevels(): List<Level?> {
    return listOf(Level.ALL, Level.OFF, Level.SEVERE, Level.WARNING, Level.INFO, Level.CONFIG, Level.FINE, Level.FINER, Level.FINEST, null)
  }

  private fun createPresetAction(configArea: JBTextArea, name: String, text: String): DumbAwareAction {
    // Choosing a preset replaces the whole config text instead of appending to it.
    return DumbAwareAction.create(name) { configArea.text = text }
  }
}
