/*
 * Edits a remote debug run configuration through a form with toolchain, connection command, symbol
 * file, sysroot and path mappings. createEditor builds the form and assigns the lateinit fields,
 * so it must run before resetEditorFrom or applyEditorTo touch them. resetEditorFrom copies the
 * configuration into the fields, and applyEditorTo reads the fields back into a fresh parameters
 * object.
 */
package com.jetbrains.cidr.cpp.execution.remote

import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.util.Disposer
import com.intellij.ui.AddEditRemovePanel
import com.intellij.ui.components.fields.ExtendableTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.LabelPosition
import com.intellij.ui.dsl.builder.panel
import com.jetbrains.cidr.cpp.CLionExecutionBundle
import com.jetbrains.cidr.cpp.toolchains.CPPToolchainsComboBox
import com.jetbrains.cidr.execution.debugger.remote.CidrRemoteDebugParameters
import com.jetbrains.cidr.execution.debugger.remote.CidrRemotePathMapping
import javax.swing.JComponent

class CLionRemoteRunConfigurationDebugProfileEditor(private val project: Project) : SettingsEditor<CLionRemoteRunConfiguration>() {
  private lateinit var myToolchainComboBox: CPPToolchainsComboBox
  private lateinit var myCommandField: ExtendableTextField
  private lateinit var mySymbolFileField: TextFieldWithBrowseButton
  private lateinit var mySysrootField: TextFieldWithBrowseButton
  private lateinit var myPathMappingsTable: AddEditRemovePanel<CidrRemotePathMapping>

  /**
   * Holds the configuration's debugger data between reset and apply, since no field on the form
   * edits it. It stays null until the first reset, and in that case applyEditorTo leaves the
   * configuration's own value untouched.
   */
  private var debuggerData: DebuggerData? = null

  override fun createEditor(): JComponent = panel {
    row(CLionExecutionBundle.message("gdbRemote.toolchain")) {
      myToolchainComboBox = CPPToolchainsComboBox().also {
        // Registering the combo box with this editor as parent disposes it when the editor itself
        // is disposed.
        Disposer.register(this@CLionRemoteRunConfigurationDebugProfileEditor, it)
      }
      cell(myToolchainComboBox).align(AlignX.FILL)
    }

    row(CLionExecutionBundle.message("gdbRemote.connection")) {
      myCommandField = extendableTextField()
        .comment(CLionExecutionBundle.message("gdbRemote.connection.comment"))
        .align(AlignX.FILL)
        .component
    }

    row(CLionExecutionBundle.message("gdbRemote.symbolFile")) {
      mySymbolFileField = textFieldWithBrowseButton(project = project)
        .align(AlignX.FILL)
        .component
    }

    row(CLionExecutionBundle.message("gdbRemote.sysroot")) {
      mySysrootField = textFieldWithBrowseButton(project = project)
        .align(AlignX.FILL)
        .component
    }

    row {
      myPathMappingsTable = createPathMappingsComponent()
      cell(myPathMappingsTable).label(CLionExecutionBundle.message("gdbRemote.pathMappings"), LabelPosition.TOP).align(AlignX.FILL)
    }
  }

  override fun resetEditorFrom(s: CLionRemoteRunConfiguration) {
    debuggerData = s.debuggerData

    val toolchain = s.toolchainData.currentToolchainName
    // An empty toolchain name skips the reset, so the combo box keeps whatever it already shows.
    if (toolchain.isNotEmpty()) myToolchainComboBox.reset(toolchain)
    myCommandField.text = s.params.remoteCommand
    mySymbolFileField.text = s.params.symbolFile
    mySysrootField.text = s.params.sysroot
    // The table gets a copy of the list, so edits in the table do not change the configuration's
    // list before apply.
    myPathMappingsTable.setData(ArrayList(s.params.pathMappings))
  }

  override fun applyEditorTo(s: CLionRemoteRunConfiguration) {
    debuggerData?.let { s.debuggerData = it }
    s.toolchainData = ToolchainData.createFromToolchainName(myToolchainComboBox.toolchainName)

    // The parameters object is rebuilt from the fields, and the mappings are copied again so the
    // configuration does not share the table's list.
    s.params = CidrRemoteDebugParameters(
      myCommandField.text,
      mySymbolFileField.text,
      mySysrootField.text,
      ArrayList(myPathMappingsTable.data)
    )
  }
}
