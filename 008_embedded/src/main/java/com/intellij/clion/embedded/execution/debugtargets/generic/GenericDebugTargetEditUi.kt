/*
 * Builds the two settings pages for a generic debug target with the Kotlin UI DSL: one for the
 * gdbserver executable, arguments, working directory and environment, and one for download,
 * warmup, console and reset options. Most fields are bound to a property of
 * GenericDebugTargetParameters, so the dialog's apply and reset copy values between widgets and
 * that object. On the gdbserver page, a checkbox marking the server as external disables the other
 * controls, and edits to the executable, working directory or environment are forwarded to
 * HelpComponent. The help link and validate button snapshot the current fields through
 * getRunParametersHelper and open a dialog whose result can write a new executable and arguments
 * back.
 */
package com.intellij.clion.embedded.execution.debugtargets.generic

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.clion.embedded.execution.debugtargets.acceptableIpPortRange
import com.intellij.execution.configuration.EnvironmentVariablesData
import com.intellij.execution.configuration.EnvironmentVariablesTextFieldWithBrowseButton
import com.intellij.execution.util.ProgramParametersUtil
import com.intellij.ide.macro.MacrosDialog
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.service
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.observable.util.whenStateChanged
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.RawCommandLineEditor
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBTextField
import com.intellij.ui.components.fields.ExtendableTextField
import com.intellij.ui.components.textFieldWithHistoryWithBrowseButton
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.MutableProperty
import com.intellij.ui.dsl.builder.RowLayout
import com.intellij.ui.dsl.builder.bindIntText
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.selected
import com.intellij.ui.dsl.builder.toMutableProperty
import com.intellij.ui.dsl.builder.whenStateChangedFromUi
import com.intellij.ui.dsl.builder.whenTextChangedFromUi
import com.intellij.ui.layout.and
import com.intellij.ui.layout.enteredTextSatisfies
import com.intellij.ui.layout.not
import com.jetbrains.cidr.cpp.CLionExecutionBundle
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.ArgumentEditorDialogFactory
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DEBUG_TARGET_MACRO_FILTER
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetService
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.HelpComponent
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.RunParametersHelper
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.TryRunComponent
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.downloadControl
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.resetControl
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.validateExecutablePath
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.warmupControl

import java.nio.file.Paths

import javax.swing.JLabel
import javax.swing.text.JTextComponent

import kotlin.io.path.isDirectory

/**
 * Returns the gdbserver page; disposable scopes the listeners for edits made in the UI, and
 * diagnosticsCallBack runs each time the user toggles the external checkbox.
 */
fun createGdbServerTab(
  project: Project,
  disposable: Disposable,
  debugTargetParameters: GenericDebugTargetParameters,
  diagnosticsCallBack: () -> Any,
): DialogPanel = panel {
  // These are assigned while later rows are built; the closures below read them only when invoked,
  // so none may run before the row that sets it, or access throws
  // UninitializedPropertyAccessException.
  lateinit var exePath: JTextComponent
  lateinit var workDir: JTextComponent
  lateinit var gdbServerDisabled: Cell<JBCheckBox>
  lateinit var argumentsLabel: JLabel
  lateinit var argumentsEditor: RawCommandLineEditor

  val envComponent = EnvironmentVariablesTextFieldWithBrowseButton()

  // Background validations below run in the coroutine scope of the project-level
  // DebugTargetService, which HelpComponent also receives.
  val dialogCoroutineScope = project.service<DebugTargetService>().coroutineScope
  val helpComponent = HelpComponent(project, dialogCoroutineScope, disposable)
  val tryRunComponent = TryRunComponent()
  // Receives the executable and arguments chosen in the help or test-run dialog, overwrites both
  // fields and re-notifies the help component with the new executable.
  val factory = ArgumentEditorDialogFactory(helpComponent, tryRunComponent) { newExe, newArgs ->
    exePath.text = newExe
    argumentsEditor.text = newArgs

    helpComponent.notifyExecutableChanged(newExe, workDir.text, envComponent.data)
  }

  row {
    // The checkbox is the inverse of isGdbServerEnabled: loading true shows it unchecked, and
    // saving it checked stores false.
    gdbServerDisabled = checkBox(EmbeddedBundle.message("debug.targets.edit.label.external"))
      .bindSelected(
        getter = { !debugTargetParameters.isGdbServerEnabled },
        setter = { debugTargetParameters.isGdbServerEnabled = !it }
      )
      .whenStateChangedFromUi(disposable) { diagnosticsCallBack() }
    // Shown only while the external checkbox is checked.
    comment(EmbeddedBundle.message("debug.targets.edit.comment.disabled"))
      .visibleIf(gdbServerDisabled.selected)
  }

  row {
    val descriptor = FileChooserDescriptorFactory.singleFileOrAppBundle()
      .withTitle(EmbeddedBundle.message("debug.targets.edit.title.gdbserver.executable"))
    cell(
      textFieldWithHistoryWithBrowseButton(project, descriptor, helpComponent.historyProvider) {
        helpComponent.notifyExecutableChanged(it.path, workDir.text, envComponent.data)
      }.apply {
        childComponent.whenStateChanged {
          helpComponent.notifyExecutableChanged(exePath.text, workDir.text, envComponent.data)
        }
        // Keeps the combo's text editor, which the closures in this function read for the current
        // executable path.
        exePath = childComponent.textEditor
      }
    )
      .label(EmbeddedBundle.message("debug.targets.edit.label.executable"))
      .bindText(
        getter = { debugTargetParameters.gdbServerExecutable },
        setter = { debugTargetParameters.gdbServerExecutable = it }
      )
      .validation(
        BackgroundValidation(dialogCoroutineScope, {
          // The checkbox state and path are captured together, then checked in the background,
          // with validateExecutablePath told whether the server is enabled.
          gdbServerDisabled.component.isSelected to it.text
        }) { (disabled, path) ->
          validateExecutablePath(!disabled, path,
            EmbeddedBundle.messagePointer("debug.targets.edit.message.gdb.server.not.found"))
        }
      ).enabledIf(!gdbServerDisabled.selected)
      .align(Align.FILL)
      .resizableColumn()
  }.layout(RowLayout.LABEL_ALIGNED)


  row {
    argumentsLabel = label(EmbeddedBundle.message("debug.targets.edit.label.arguments"))
      .align(AlignX.LEFT)
      .enabledIf(!gdbServerDisabled.selected)
      .component

    link(EmbeddedBundle.message("debug.server.generic.get.help.label")) {
      val runParametersHelper = getRunParametersHelper(envComponent, project, exePath, argumentsEditor, workDir)
      factory.createDialog(runParametersHelper).showHelp()
    }
      .align(AlignX.RIGHT)
      .enabledIf(!gdbServerDisabled.selected)
      .applyToComponent {
        // The link stays shown, greyed out, when the external checkbox disables it, instead of
        // hiding.
        autoHideOnDisable = false
      }

  }.layout(RowLayout.LABEL_ALIGNED)

  row {
    argumentsEditor = RawCommandLineEditor()
    // Copies between gdbServerParameters and the editor through the editor's own getText and
    // setText.
    cell(argumentsEditor)
      .bind(
        RawCommandLineEditor::getText, RawCommandLineEditor::setText,
        debugTargetParameters::gdbServerParameters.toMutableProperty()
      )
      .enabledIf(!gdbServerDisabled.selected)
      .align(Align.FILL)
      .resizableColumn()
      .applyToComponent {
        // Adds the macro-insertion extension, limited to macros passing DEBUG_TARGET_MACRO_FILTER.
        MacrosDialog.addTextFieldExtension(editorField, DEBUG_TARGET_MACRO_FILTER, null)
        editorField.emptyText.setText(EmbeddedBundle.message("debug.targets.edit.arguments.empty.text"))
        // Ties the label to the editor so its mnemonic and accessibility target the editor.
        argumentsLabel.labelFor = this
      }
  }.layout(RowLayout.INDEPENDENT)

  row {
    button(EmbeddedBundle.message("debug.targets.edit.button.validate")) {
      val runParametersHelper = getRunParametersHelper(envComponent, project, exePath, argumentsEditor, workDir)
      factory.createDialog(runParametersHelper).showTestRun()
    }
      .enabledIf(!gdbServerDisabled.selected and exePath.enteredTextSatisfies { it.isNotBlank() })

    comment(EmbeddedBundle.message("debug.server.generic.test.run.comment"))
  }.layout(RowLayout.INDEPENDENT)

  collapsibleGroup(EmbeddedBundle.message("debug.server.settings.advanced")) {
    row {
      textFieldWithBrowseButton(
        FileChooserDescriptorFactory.singleDir()
          .withTitle(EmbeddedBundle.message("debug.targets.edit.dialog.title.gdbserver.working.directory")),
        project,
      )
        .label(EmbeddedBundle.message("debug.targets.edit.label.debugger.work.dir"))
        .bindText(debugTargetParameters::gdbServerWorkingDirectory)
        .validation(
          BackgroundValidation(dialogCoroutineScope, {
            // Macros in the directory are expanded before the check, so the resolved path is what
            // gets tested.
            gdbServerDisabled.component.isSelected to ProgramParametersUtil.expandPathAndMacros(it.text, null, project)
          }) { (disabled, path) ->
            when {
              disabled -> null
              path.isBlank() -> null
              Paths.get(path).isDirectory() -> null
              else -> ValidationInfo(EmbeddedBundle.message("dialog.message.gdbserver.working.directory.not.found")).withOKEnabled()
            }
          }
        ).enabledIf(!gdbServerDisabled.selected)
        .align(Align.FILL)
        .whenTextChangedFromUi(disposable) {
          helpComponent.notifyExecutableChanged(exePath.text, it, envComponent.data)
        }
        .applyToComponent {
          // Stored for the closures above; the cast below requires the field to be an
          // ExtendableTextField.
          workDir = this.textField
          MacrosDialog.addTextFieldExtension(this.textField as ExtendableTextField, DEBUG_TARGET_MACRO_FILTER, null)
        }
    }.layout(RowLayout.LABEL_ALIGNED)
    row {
      cell(envComponent)
        .label(EmbeddedBundle.message("debug.targets.edit.label.environment.variables"))
        .bind(
          { it.data },
          { component, data -> component.data = data },
          MutableProperty(
            { EnvironmentVariablesData.create(debugTargetParameters.gdbServerEnvVariables, debugTargetParameters.isGdbServerEnvPassParent, debugTargetParameters.gdbServerEnvironmentFile) },
            {
              debugTargetParameters.gdbServerEnvVariables = it.envs
              debugTargetParameters.isGdbServerEnvPassParent = it.isPassParentEnvs
              // A missing environment file in the widget's data is stored as an empty string.
              debugTargetParameters.gdbServerEnvironmentFile = it.environmentFile ?: ""
            }
          )
        )
        .enabledIf(!gdbServerDisabled.selected)
        .whenTextChangedFromUi(disposable) {
          helpComponent.notifyExecutableChanged(exePath.text, workDir.text, envComponent.data)
        }
        .align(Align.FILL)
    }.layout(RowLayout.LABEL_ALIGNED)
  }.enabledIf(!gdbServerDisabled.selected)

  // Once all rows exist, notifies the help component with the current executable, directory and
  // environment.
  helpComponent.notifyExecutableChanged(exePath.text, workDir.text, envComponent.data)
}

/**
 * Returns null for a disabled field or a port inside acceptableIpPortRange; otherwise a warning.
 */
fun validatePortRange(field: JBTextField): ValidationInfo? {
  if (!field.isEnabled) {
    return null
  }
  // A port outside the acceptable range, or not a number, only warns; OK stays enabled.
  return try {
    val range = acceptableIpPortRange
    // The return inside try leaves the function at once, skipping the elvis below; the other two
    // branches yield null, which the elvis turns into the warning. For text "abc", toInt throws,
    // the catch yields null, and the warning is returned.
    if (field.text.toInt() in range.first..range.last) {
      return null
    } else {
      null
    }
  }
  catch (e: NumberFormatException) {
    null
  } ?: ValidationInfo(CLionExecutionBundle.message("dialog.message.console.port.range")).withOKEnabled()
}

/**
 * Returns the target page; diagnosticsCallBack runs when the user toggles the console checkbox.
 */
fun createTargetTab(
  debugTargetParameters: GenericDebugTargetParameters,
  diagnosticsCallBack: () -> Any,
): DialogPanel = panel {
  // The download, warmup and reset controls add their own rows bound to the same parameters.
  downloadControl(debugTargetParameters)

  warmupControl(debugTargetParameters)

  group(EmbeddedBundle.message("debug.targets.edit.label.console")) {
    row {
      val console = checkBox(CLionExecutionBundle.message("debug.targets.edit.console.label.enable"))
        .bindSelected(debugTargetParameters::isConsoleEnabled).whenStateChangedFromUi { diagnosticsCallBack() }

      // The port field is enabled only while the console is checked, and validatePortRange returns
      // null while it is disabled, so an unused port never warns.
      intTextField()
        .bindIntText(debugTargetParameters::consolePort)
        .label(EmbeddedBundle.message("debug.targets.edit.label.console.port"))
        .validationInfo { validatePortRange(it) }
        .enabledIf(console.selected)
    }
  }

  resetControl(debugTargetParameters)
}

private fun getRunParametersHelper(
  envComponent: EnvironmentVariablesTextFieldWithBrowseButton,
  project: Project,
  exePath: JTextComponent,
  argumentsEditor: RawCommandLineEditor,
  workDir: JTextComponent
): RunParametersHelper {
  // Snapshots the live widgets rather than debugTargetParameters, so unsaved edits are used; the
  // environment is built from the variables and pass-parent flag only.
  val environmentVariablesData = EnvironmentVariablesData.create(envComponent.envs, envComponent.isPassParentEnvs)
  return RunParametersHelper(project, exePath.text, argumentsEditor.text, workDir.text, environmentVariablesData)
}
