/*
 * Builds a Kotlin UI DSL dialog panel that edits the GDB-side settings of a debug target, binding
 * each row to a property of the supplied parameters object. createPanel adds rows in a fixed
 * order: debugger, working directory, environment variables and live watches. It then passes the
 * same Panel to the subclass's connectionSettings, so connection rows always come last. The
 * debugger and working-directory fields are checked with BackgroundValidation on the
 * DebugTargetService coroutine scope, and the panel only writes values back when the DSL applies
 * its bindings.
 */
package com.intellij.clion.embedded.execution.debugtargets

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.clion.embedded.execution.debugtargets.generic.BackgroundValidation
import com.intellij.execution.configuration.EnvironmentVariablesData
import com.intellij.execution.configuration.EnvironmentVariablesTextFieldWithBrowseButton
import com.intellij.execution.util.ProgramParametersUtil
import com.intellij.icons.AllIcons
import com.intellij.ide.macro.MacrosDialog
import com.intellij.openapi.components.service
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.fields.ExtendableTextField
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.MutableProperty
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.RowLayout
import com.intellij.ui.dsl.builder.actionListener
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.selected
import com.jetbrains.cidr.cpp.CLionExecutionBundle
import com.jetbrains.cidr.cpp.execution.debugger.CLionDebuggerKind
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DEBUG_TARGET_MACRO_FILTER
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetService
import com.jetbrains.cidr.cpp.execution.remote.DebuggerData
import com.jetbrains.cidr.cpp.execution.remote.DebuggersComboBoxWithModel

import java.nio.file.InvalidPathException
import java.nio.file.Paths

import javax.swing.JComponent

import kotlin.io.path.isDirectory

/**
 * Base panel for one kind of debug target; subclasses supply only the connection rows.
 * diagnosticsCallBack is invoked from the extended-mode checkbox, and its return value is ignored.
 */
abstract class DebugTargetGdbPanel<T : DebugTargetParametersBase>(
  protected val project: Project,
  protected val debugTargetParameters: T,
  protected val diagnosticsCallBack: () -> Any,
) {
  /**
   * Picks one of two hint messages. true selects the extended-remote hint and false the plain
   * remote hint.
   */
  protected fun getPersistentSessionHintText(persistent: Boolean) =
    if (persistent) EmbeddedBundle.message("debug.targets.edit.debugger.extended.remote.hint") else EmbeddedBundle.message("debug.targets.edit.debugger.remote.hint")

  /**
   * Adds a label-aligned row with a checkbox bound to gdbConnectionExtendedMode and a hint beside
   * it. It returns the checkbox cell so callers can use its state in further DSL calls.
   */
  protected fun persistentSessionSettings(panel: Panel): Cell<JBCheckBox> {
    // lateinit because the cell is assigned inside the row builder and returned after the builder
    // has run.
    lateinit var checkBoxCell: Cell<JBCheckBox>
    panel.row {
      checkBoxCell = checkBox(EmbeddedBundle.message("debug.targets.edit.debugger.extended.remote.label"))
        .bindSelected(debugTargetParameters::gdbConnectionExtendedMode)
        .actionListener { _, _ -> diagnosticsCallBack() }
        .gap(RightGap.SMALL)

      // The first hint text follows the checkbox state when the row is built. onChanged then keeps
      // the hint matched to later toggles.
      val hint = comment(getPersistentSessionHintText(checkBoxCell.component.isSelected))
      checkBoxCell.onChanged { checkBox -> hint.component.text = getPersistentSessionHintText(checkBox.isSelected) }
    }.layout(RowLayout.LABEL_ALIGNED)

    return checkBoxCell
  }

  /**
   * Called once, at the end of createPanel, with the same Panel, so rows added here appear below
   * the common ones.
   */
  abstract fun connectionSettings(panel: Panel)

  /**
   * With liveWatchesWarning left false, no warning row is created at all.
   */
  fun createPanel(liveWatchesWarning: Boolean = false): DialogPanel =
    panel {
      // Assigned in the live-watches row and read later by the warning row's visibleIf, which is
      // why it is declared outside both rows.
      lateinit var liveWatchesEnabled: Cell<JBCheckBox>

      row {
        // Adapts debuggerData.kind so the combo binding reads and writes only the debugger kind on
        // the parameters.
        val property = MutableProperty(
          getter = { debugTargetParameters.debuggerData.kind },
          setter = { debuggerKind -> debugTargetParameters.debuggerData.kind = debuggerKind }
        )
        val debuggers = DebuggersComboBoxWithModel(project, false, true)
        // On reset, the combo model is rebuilt from a new DebuggerData holding just the kind. On
        // apply, the selected kind is written back through the property.
        cell(debuggers.component)
          .label(EmbeddedBundle.message("debug.targets.edit.label.debugger"))
          .bind({ debuggers.selectedDebugger.kind }, { _, debuggerKind -> debuggers.resetModel(DebuggerData(debuggerKind)) }, property)
          .align(Align.FILL)
          .validation(BackgroundValidation(
            project.service<DebugTargetService>().coroutineScope,
            { debuggers.selectedDebugger.kind },
            { debuggerKind -> validateDebuggerPath(debuggerKind, debuggers.combo) }
          ))
          .resizableColumn()
      }.layout(RowLayout.LABEL_ALIGNED)

      row {
        textFieldWithBrowseButton(FileChooserDescriptorFactory.createSingleFolderDescriptor()
                                    .withTitle(EmbeddedBundle.message("debug.targets.edit.title.debugger.working.directory")), project)
          .label(EmbeddedBundle.message("debug.targets.edit.label.debugger.work.dir"))
          .bindText(
            getter = { debugTargetParameters.debuggerWorkingDir },
            setter = { debugTargetParameters.debuggerWorkingDir = it },
          )
          .validation(BackgroundValidation(
            project.service<DebugTargetService>().coroutineScope,
            {
              // The first lambda extracts the input, expanding path macros in the field text. The
              // second lambda checks that expanded text.
              val text = it.text
              ProgramParametersUtil.expandPathAndMacros(text, null, project)
            },
            { text ->
              val workDir = try {
                // A string that is not valid path syntax becomes null, so it falls through to the
                // not-found message unless it is blank.
                Paths.get(text)
              }
              catch (e: InvalidPathException) {
                null
              }
              when {
                // An empty or whitespace-only directory is accepted without a message.
                text.isBlank() -> {
                  null
                }
                workDir != null && workDir.isDirectory() -> {
                  null
                }
                else -> {
                  // withOKEnabled makes this a non-blocking message: the dialog can still be
                  // confirmed with a missing directory.
                  ValidationInfo(EmbeddedBundle.message("debug.targets.edit.message.debugger.work.dir.not.found")).withOKEnabled()
                }
              }
            }
          ))
          .align(Align.FILL)
          .resizableColumn()
          .applyToComponent {
            // The cast requires the inner text field to be an ExtendableTextField. The extension
            // adds macro insertion limited by DEBUG_TARGET_MACRO_FILTER.
            MacrosDialog.addTextFieldExtension(this.textField as ExtendableTextField, DEBUG_TARGET_MACRO_FILTER, null)
          }
      }.layout(RowLayout.LABEL_ALIGNED)

      row {
        // Combines two separate parameter fields, the variables map and the pass-parent flag, into
        // one EnvironmentVariablesData value for the field.
        val dataProperty = MutableProperty(
          getter = { EnvironmentVariablesData.create(debugTargetParameters.debuggerEnvVars, debugTargetParameters.isDebuggerEnvPassParent) },
          setter = {
            debugTargetParameters.debuggerEnvVars = it.envs
            debugTargetParameters.isDebuggerEnvPassParent = it.isPassParentEnvs
          }
        )

        cell(EnvironmentVariablesTextFieldWithBrowseButton())
          .bind({ component: EnvironmentVariablesTextFieldWithBrowseButton -> component.data }, { component: EnvironmentVariablesTextFieldWithBrowseButton, variables: EnvironmentVariablesData -> component.data = variables }, dataProperty)
          .label(EmbeddedBundle.message("debug.targets.edit.label.debugger.environment.variables"))
          .align(Align.FILL)
          .resizableColumn()
      }.layout(RowLayout.LABEL_ALIGNED)

      row {
        liveWatchesEnabled = checkBox(EmbeddedBundle.message("checkbox.live.watches"))
          .bindSelected(debugTargetParameters::isLiveWatchesEnabled)
        comment(CLionExecutionBundle.message("text.enable.live.watches"))
      }.layout(RowLayout.LABEL_ALIGNED)

      // When present, the warning row is shown only while the live-watches checkbox is selected.
      if (liveWatchesWarning) {
        row {
          icon(AllIcons.General.Warning)
          label(EmbeddedBundle.message("label.live.watches.warning"))
        }.visibleIf(liveWatchesEnabled.selected)
      }

      connectionSettings(this)
    }

  /**
   * Only ad hoc custom debugger kinds are checked; every other kind passes. The message is
   * attached to the combo and leaves OK enabled.
   */
  private fun validateDebuggerPath(debuggerKind: CLionDebuggerKind, component: JComponent): ValidationInfo? =
    if (debuggerKind is CLionDebuggerKind.Custom.AdHocSpecified && !debuggerKind.isValidAndSupported()) {
      ValidationInfo(EmbeddedBundle.message("dialog.message.invalid.debugger.path"), component).withOKEnabled()
    }
    else null
}
