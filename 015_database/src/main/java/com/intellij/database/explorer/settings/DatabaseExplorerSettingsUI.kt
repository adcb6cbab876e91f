/*
 * Builds the explorer settings panel with the Kotlin UI DSL. The filter checkbox binds straight to
 * a DatabaseSettings property. The color checkboxes read the project's ColorSettings from
 * DatabaseColorManager and write it back through updateSetting, which stores a whole modified copy
 * each time. The four per-area color options sit in an indented block that is usable only while
 * the master color checkbox is ticked.
 */
package com.intellij.database.explorer.settings

import com.intellij.database.DatabaseBundle
import com.intellij.database.settings.DatabaseSettings
import com.intellij.database.view.DatabaseColorManager
import com.intellij.database.view.DatabaseColorManager.ColorSettings
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.selected
import com.intellij.util.PlatformUtils

class DatabaseExplorerSettingsUI(private val project: Project) {

  fun createSettingsPanel(): DialogPanel {
    return panel {
      group(DatabaseBundle.message("database.explorer.settings.section.filter.name")) {
        row {
          // The property reference is taken on the DatabaseSettings instance fetched when the
          // panel is built.
          checkBox(DatabaseBundle.message("database.explorer.settings.filter.remember"))
            .bindSelected(DatabaseSettings.getSettings()::treeFilterIsSticky)
        }
      }

      group(DatabaseBundle.message("database.explorer.settings.section.colors.name")) {
        // This is lateinit because it is assigned inside the row lambda and read afterwards by
        // enabledIf.
        lateinit var enableColors: Cell<JBCheckBox>
        row {
          // Getter and setter lambdas are used here because ColorSettings changes by copy rather
          // than by setting a property. Each setter runs its own read-modify-write on apply.
          enableColors = checkBox(DatabaseBundle.message("database.explorer.settings.colors.enableThem.label"))
            .comment(DatabaseBundle.message("database.explorer.settings.section.colors.comment"))
            .bindSelected(
              { DatabaseColorManager.getSettings(project).useColors },
              { value -> updateSetting { copy(useColors = value) }  }
            )
        }
        // enabledIf follows the master checkbox's live state, not the stored setting, so unticking
        // it greys these rows before apply.
        indent {
          row {
            // DataGrip shows a different label for the same inExplorer option.
            checkBox(if (PlatformUtils.isDataGrip()) {
              DatabaseBundle.message("database.explorer.settings.colors.inExplorer.1")
            } else {
              DatabaseBundle.message("database.explorer.settings.colors.inExplorer.2")
            })
              .bindSelected(
                { DatabaseColorManager.getSettings(project).inExplorer },
                { value -> updateSetting { copy(inExplorer = value) }  }
              )
          }
          row {
            checkBox(DatabaseBundle.message("database.explorer.settings.colors.inEditorTabs"))
              .bindSelected(
                { DatabaseColorManager.getSettings(project).inEditorTabs },
                { value -> updateSetting { copy(inEditorTabs = value) }  }
              )
          }
          row {
            checkBox(DatabaseBundle.message("database.explorer.settings.colors.inEditorBackground"))
              .bindSelected(
                { DatabaseColorManager.getSettings(project).inEditor },
                { value -> updateSetting { copy(inEditor = value) }  }
              )
          }
          row {
            checkBox(DatabaseBundle.message("database.explorer.settings.colors.inEditorToolbars"))
              .bindSelected(
                { DatabaseColorManager.getSettings(project).inToolbars },
                { value -> updateSetting { copy(inToolbars = value) }  }
              )
          }
        }.enabledIf(enableColors.selected)
      }
    }
  }

  /**
   * Fields not named in the copy call keep their old values. Each call starts from what
   * getSettings returns at that moment, so two setters firing in one apply each change only their
   * own field.
   */
  private fun updateSetting(modify: ColorSettings.() -> ColorSettings) {
    val oldSettings = DatabaseColorManager.getSettings(project)
    val newSettings = oldSettings.modify()
    DatabaseColorManager.setSettings(project, newSettings)
  }
}
