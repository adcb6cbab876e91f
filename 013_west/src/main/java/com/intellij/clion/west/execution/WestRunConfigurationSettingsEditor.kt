/*
 * Edits the flash and debug option strings of a west run configuration. Each string lives in an
 * observable property bound to a command-line text field. resetEditorFrom copies the stored
 * options into the properties, and applyEditorTo writes the current property values back and
 * refreshes the target and configuration data.
 */
package com.intellij.clion.west.execution

import com.intellij.clion.west.CLionWestBundle
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.observable.util.bind
import com.intellij.openapi.options.SettingsEditor
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel

import javax.swing.JComponent

class WestRunConfigurationSettingsEditor : SettingsEditor<WestRunConfiguration>() {
  private val propertyGraph = PropertyGraph()

  /**
   * Starts empty until resetEditorFrom fills it. The delegate below reads its current value,
   * including edits made through the bound field.
   */
  private val flashOptionsProperty = propertyGraph.lazyProperty { "" }
  private val flashOptions by flashOptionsProperty

  private val debugOptionsProperty = propertyGraph.lazyProperty { "" }
  private val debugOptions by debugOptionsProperty

  override fun resetEditorFrom(s: WestRunConfiguration) {
    // A null stored option is shown as empty text.
    flashOptionsProperty.set(s.options.flashOptions ?: "")
    debugOptionsProperty.set(s.options.debugOptions ?: "")
  }

  override fun applyEditorTo(runConfiguration: WestRunConfiguration) {
    // Empty text is written back as an empty string, not null.
    runConfiguration.options.flashOptions = flashOptions
    runConfiguration.options.debugOptions = debugOptions
    // Each apply repeats the candidate lookup for the IDE's active execution target and passes the
    // result to the configuration.
    runConfiguration.setTargetAndConfigurationData(runConfiguration.generateBuildTargetAndConfigurationData())
  }

  override fun createEditor(): JComponent {
    return panel {
      row(CLionWestBundle.message("label.flash.options")) {
        commandLineEditor().align(AlignX.FILL).component.textField.bind(flashOptionsProperty)
      }
      row(CLionWestBundle.message("label.debug.options")) {
        commandLineEditor().align(AlignX.FILL).component.textField.bind(debugOptionsProperty)
      }
    }
  }
}
