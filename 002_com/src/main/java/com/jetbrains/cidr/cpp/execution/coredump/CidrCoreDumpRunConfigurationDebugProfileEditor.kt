/*
 * Editor for the core-dump configuration used when debug profiles are enabled, with fields for
 * toolchain, core dump, symbol file, sysroot and path mappings. createEditor must run before
 * resetEditorFrom or applyEditorTo, because it assigns the lateinit components they use. The
 * editor shows no debugger field. Instead it keeps the debuggerData seen in resetEditorFrom and
 * writes it back on apply, so that setting survives an edit.
 */
package com.jetbrains.cidr.cpp.execution.coredump

import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.util.Disposer
import com.intellij.ui.AddEditRemovePanel
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.LabelPosition
import com.intellij.ui.dsl.builder.panel
import com.jetbrains.cidr.cpp.CLionExecutionBundle
import com.jetbrains.cidr.cpp.execution.remote.DebuggerData
import com.jetbrains.cidr.cpp.execution.remote.ToolchainData
import com.jetbrains.cidr.cpp.execution.remote.createPathMappingsComponent
import com.jetbrains.cidr.cpp.toolchains.CPPToolchainsComboBox
import com.jetbrains.cidr.execution.debugger.remote.CidrRemotePathMapping

import javax.swing.JComponent

class CidrCoreDumpRunConfigurationDebugProfileEditor(val project: Project) : SettingsEditor<CidrCoreDumpRunConfiguration>() {
  private lateinit var myToolchainComboBox: CPPToolchainsComboBox
  private lateinit var myCoreDump: TextFieldWithBrowseButton
  private lateinit var mySymbolFile: TextFieldWithBrowseButton
  private lateinit var mySysroot: TextFieldWithBrowseButton
  private lateinit var myPathMappingsTable: AddEditRemovePanel<CidrRemotePathMapping>
  /**
   * Null until resetEditorFrom runs; after that it holds the configuration's own debugger data.
   */
  private var debuggerData: DebuggerData? = null

  override fun createEditor(): JComponent = panel {
    row(CLionExecutionBundle.message("coredump.toolchain")) {
      myToolchainComboBox = CPPToolchainsComboBox()
      // Registering the combo box with this editor ties its disposal to the editor's.
      Disposer.register(this@CidrCoreDumpRunConfigurationDebugProfileEditor, myToolchainComboBox)
      cell(myToolchainComboBox).align(AlignX.FILL)
    }
    row(CLionExecutionBundle.message("coredump.coredump")) {
      myCoreDump = textFieldWithBrowseButton(project).align(AlignX.FILL).component
    }
    row(CLionExecutionBundle.message("coredump.symbolFile")) {
      mySymbolFile = textFieldWithBrowseButton(project).align(AlignX.FILL).component
    }
    row(CLionExecutionBundle.message("coredump.sysroot")) {
      mySysroot = textFieldWithBrowseButton(project).align(AlignX.FILL).component
    }
    row {
      // The path mappings table comes from a shared helper; its data is read back in
      // applyEditorTo.
      myPathMappingsTable = createPathMappingsComponent()
      cell(myPathMappingsTable)
        .label(CLionExecutionBundle.message("coredump.pathMappings"), LabelPosition.TOP)
        .align(AlignX.FILL)
    }
  }

  override fun resetEditorFrom(s: CidrCoreDumpRunConfiguration) {
    debuggerData = s.debuggerData

    val toolchainName = s.toolchainData.currentToolchainName
    // With an empty toolchain name the combo box is not reset and keeps whatever selection it
    // already shows.
    if (toolchainName.isNotEmpty()) {
      myToolchainComboBox.reset(toolchainName)
    }
    myCoreDump.text = s.params.coreDump
    mySymbolFile.text = s.params.symbolFile
    mySysroot.text = s.params.sysroot
    myPathMappingsTable.setData(s.params.pathMappings)
  }

  override fun applyEditorTo(s: CidrCoreDumpRunConfiguration) {
    // Skipped when resetEditorFrom was never called, which leaves the configuration's debugger
    // unchanged.
    debuggerData?.let {
      s.debuggerData = it
    }

    // The toolchain data is rebuilt from the selected name alone.
    s.toolchainData = ToolchainData.createFromToolchainName(myToolchainComboBox.toolchainName)

    // params is replaced by a new object built from the current field texts, so a cleared field is
    // stored as an empty string.
    s.params = run {
      val coreDump = myCoreDump.text
      val symbolFile = mySymbolFile.text
      val sysroot = mySysroot.text
      val data = myPathMappingsTable.data
      CidrCoreDumpDebugParameters(coreDump, symbolFile, sysroot, data)
    }
  }
}
