/*
 * Builds the settings page for user parameters: three check boxes bound to flags under the shared
 * settings' userPatterns, plus the pattern table under a label at the top. Reset, isModified and
 * apply each cover both the table and the panel. Apply writes both, then sends a settings-changed
 * notice and reparses the open files.
 */
package com.intellij.database.settings

import com.intellij.database.DatabaseBundle
import com.intellij.openapi.Disposable
import com.intellij.openapi.options.ConfigurableUi
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.LabelPosition
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.FileContentUtil

import javax.swing.JComponent

class UserParametersComponent : ConfigurableUi<DatabaseSettings>, Disposable {
  private val pattenList = UserParametersTable(this)
  private val panel: DialogPanel = panel {
    // The check boxes bind to the settings object fetched here when the panel is built, not to the
    // one passed into reset or apply.
    val settings = DatabaseSettings.getSettings()
    row {
      checkBox(DatabaseBundle.message("settings.enable.in.console.and.sql.files"))
        .bindSelected(settings.userPatterns::enableInConsoleAndSqlFiles)
    }
    row {
      checkBox(DatabaseBundle.message("settings.enable.in.string.literals.with.sql.injection"))
        .bindSelected(settings.userPatterns::enableInStringLiteralsWithSqlInjection)
    }
    row {
      checkBox(DatabaseBundle.message("settings.substitute.inside.sql.strings"))
        .bindSelected(settings.userPatterns::substituteInsideSqlStrings)
    }
    row {
      cell(pattenList.component).label(DatabaseBundle.message("settings.parameter.patterns"), LabelPosition.TOP).align(Align.FILL)
    }
  }

  override fun reset(settings: DatabaseSettings) {
    pattenList.reset(settings)
    panel.reset()
  }

  override fun isModified(settings: DatabaseSettings) = pattenList.isModified(settings) || panel.isModified()

  override fun apply(settings: DatabaseSettings) {
    pattenList.apply(settings)
    panel.apply()
    // The notice goes out only after both the table and the check boxes have stored their values.
    DatabaseSettings.fireSettingsChanged()
    FileContentUtil.reparseOpenedFiles()
  }

  override fun getComponent(): JComponent = panel

  override fun dispose() { }
}
