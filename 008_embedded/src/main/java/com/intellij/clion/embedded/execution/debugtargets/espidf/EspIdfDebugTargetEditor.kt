/*
 * Builds the ESP-IDF target settings form and hosts it in the debug-target editor.
 * createTargetPanel binds the UART, warm-up, monitor auto-start and console fields straight to the
 * given parameters. The editor hands apply, change tracking and validation to that one panel and
 * shows it in a resizable row. The panel's validators are registered against the parent
 * configurable's disposable and rerun the editor's own validation.
 */
package com.intellij.clion.embedded.execution.debugtargets.espidf

import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.Panel
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetEditorBase
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.NamedDebugTargetConfigurable
import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.RowLayout
import com.intellij.ui.dsl.builder.bindIntText
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.selected
import com.jetbrains.cidr.cpp.CLionExecutionBundle
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.PortFieldValidator
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.warmupControl

class EspIdfDebugTargetEditor(
  parentConfigurable: NamedDebugTargetConfigurable,
  override val debugTargetParameters: EspIdfDebugTargetParameters,
  newItem: Boolean,
) : DebugTargetEditorBase(parentConfigurable, debugTargetParameters, newItem) {

  private val targetPanel: DialogPanel = createTargetPanel(debugTargetParameters).also {
    // The validators are tied to the parent configurable's disposable, so they are released with
    // it.
    it.registerValidators(parentConfigurable.disposable) { validateEditorComponents() }
  }

  override fun applyEditorComponents() {
    targetPanel.apply()
  }

  /**
   * The editor counts as modified when either the base editor state or any bound panel field
   * differs from the parameters.
   */
  override fun isModified() = super.isModified() || targetPanel.isModified()

  override fun Panel.editorComponentsRow() {
    row {
      cell(targetPanel).align(Align.FILL)
    }.resizableRow()
  }

  override fun validateEditorComponents(): List<ValidationInfo> = targetPanel.validateAll()
}

fun createTargetPanel(debugTargetParameters: EspIdfDebugTargetParameters): DialogPanel = panel {
  group(EmbeddedBundle.message("border.title.connection")) {
    row {
      textField()
        .label(EmbeddedBundle.message("label.uart"))
        .bindText(debugTargetParameters::uart)
        .applyToComponent {
          // An empty UART field only shows placeholder text; the bound value stays whatever was
          // typed, even if that is empty.
          emptyText.text = EmbeddedBundle.message("text.uart.auto")
        }
        .comment(EmbeddedBundle.message("uart.comment"))
    }
    warmupControl(debugTargetParameters)
  }
  group(EmbeddedBundle.message("debug.targets.edit.label.console")) {
    row {
      checkBox(EmbeddedBundle.message("checkbox.start.monitor.after.upload"))
        .bindSelected(debugTargetParameters::autoStartMonitor)
    }
    row {
      // The checkbox has no text of its own; its caption is the row label. Its selection also
      // decides whether the port field is enabled.
      val consoleEnabled = checkBox("")
        .label(EmbeddedBundle.message("enable.console"))
        .bindSelected({ debugTargetParameters.isConsoleEnabled }, { debugTargetParameters.isConsoleEnabled = it })

      // The port is only checked while the console is enabled; an invalid value still leaves OK enabled.
      fun validatePort(field: JBTextField): ValidationInfo? {
        if (!consoleEnabled.selected()) {
          return null
        }
        try {
          val acceptableIpPortRange = PortFieldValidator.acceptableIpPortRange
          // Empty or non-numeric text makes toInt throw NumberFormatException, which falls through
          // to the range message. A number outside the acceptable range gets the same message, so
          // "abc" and an out-of-range number are reported alike.
          if (field.text.toInt() in acceptableIpPortRange) {
            return null
          }
        }
        catch (e: NumberFormatException) {
        }
        return ValidationInfo(CLionExecutionBundle.message("dialog.message.console.port.range")).withOKEnabled()
      }

      intTextField()
        .bindIntText({ debugTargetParameters.consolePort }, { debugTargetParameters.consolePort = it })
        .label(EmbeddedBundle.message("debug.targets.edit.label.console.port"))
        .validationInfo { validatePort(it) }
        .enabledIf(consoleEnabled.selected)
    }.layout(RowLayout.LABEL_ALIGNED)
  }
}
