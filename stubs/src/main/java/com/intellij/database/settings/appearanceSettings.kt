// Stand-in for the data grid platform: the data grid appearance controls of a settings page (booleans, stripes, custom font).
@file:JvmName("AppearanceSettingsKt")
package com.intellij.database.settings

import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindSelected
import java.awt.GraphicsEnvironment
import javax.swing.JSpinner
import javax.swing.SpinnerNumberModel

/** The custom font's family and size; applied only when the custom font is used. */
class CustomFontOptionsPanel internal constructor(private val settings: DataGridAppearanceSettings) {
  val family: ComboBox<String> = ComboBox(GraphicsEnvironment.getLocalGraphicsEnvironment().availableFontFamilyNames.ifEmpty { arrayOf(java.awt.Font.MONOSPACED) })
  val size: JSpinner = JSpinner(SpinnerNumberModel(13, 6, 72, 1))

  fun reset() {
    family.selectedItem = settings.gridFontFamily
    size.value = settings.gridFontSize
  }

  fun isModified(useCustomFont: Boolean): Boolean =
    useCustomFont != settings.isUseGridCustomFont || (useCustomFont && (family.selectedItem != settings.gridFontFamily || size.value != settings.gridFontSize))

  fun apply(useCustomFont: Boolean) {
    settings.isUseGridCustomFont = useCustomFont
    if (!useCustomFont) return
    settings.gridFontFamily = family.selectedItem as? String ?: settings.gridFontFamily
    settings.gridFontSize = size.value as Int
  }
}

/** The controls the appearance rows made. */
class AppearanceComponents(val useCustomFontCell: Cell<JBCheckBox>, val customFontOptionsPanel: CustomFontOptionsPanel)

/** Adds rows for the grid appearance; isResetting tells programmatic changes from the user's. */
fun Panel.produceAppearanceSettings(settings: DataGridAppearanceSettings, isResetting: () -> Boolean): AppearanceComponents {
  row {
    checkBox("Striped table").bindSelected(settings::isStripedTable, settings::setStripedTable)
  }
  row {
    checkBox("Show booleans as check boxes").bindSelected({ settings.booleanMode == DataGridAppearanceSettings.BooleanMode.CHECKBOX },
                                                          { settings.booleanMode = if (it) DataGridAppearanceSettings.BooleanMode.CHECKBOX else DataGridAppearanceSettings.BooleanMode.TEXT })
  }
  val fontPanel = CustomFontOptionsPanel(settings)
  lateinit var useCustomFont: Cell<JBCheckBox>
  row {
    useCustomFont = checkBox("Use custom font")
    useCustomFont.component.isSelected = settings.isUseGridCustomFont
    cell(fontPanel.family)
    cell(fontPanel.size)
  }
  fontPanel.reset()
  return AppearanceComponents(useCustomFont, fontPanel)
}
