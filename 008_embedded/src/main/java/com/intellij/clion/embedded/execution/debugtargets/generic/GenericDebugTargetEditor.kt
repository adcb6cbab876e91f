package com.intellij.clion.embedded.execution.debugtargets.generic

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBTabbedPane
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.Panel
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetEditorBase
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.NamedDebugTargetConfigurable

/**
 * Editor of a generic (legacy) debug target: tabs for its GDB server, its target and its debugger, over the same
 * parameters as the "GDB Server" debug profile's.
 */
class GenericDebugTargetEditor(
  parentConfigurable: NamedDebugTargetConfigurable,
  override val debugTargetParameters: GenericDebugTargetParameters,
  newItem: Boolean,
) : DebugTargetEditorBase(parentConfigurable, debugTargetParameters, newItem) {
  private val serverPanel = createGdbServerTab(parentConfigurable.project, parentConfigurable.disposable, debugTargetParameters) {
    showInterTabDiagnostics()
  }
  private val targetPanel = createTargetTab(debugTargetParameters) { showInterTabDiagnostics() }
  private val gdbPanel = GenericDebugTargetGdbPanel(parentConfigurable.project, debugTargetParameters) { showInterTabDiagnostics() }
    .createPanel()

  override fun isModified(): Boolean =
    super.isModified() || serverPanel.isModified() || targetPanel.isModified() || gdbPanel.isModified()

  override fun applyEditorComponents() {
    serverPanel.apply()
    targetPanel.apply()
    gdbPanel.apply()
  }

  override fun Panel.editorComponentsRow() {
    row {
      val tabPane = JBTabbedPane()
      tabPane.addTab(EmbeddedBundle.message("debug.targets.configurable.tab.server"), serverPanel)
      tabPane.addTab(EmbeddedBundle.message("debug.targets.configurable.tab.target"), targetPanel)
      tabPane.addTab(EmbeddedBundle.message("debug.targets.configurable.tab.debugger"), gdbPanel)
      cell(tabPane).align(Align.FILL)
    }.resizableRow()
  }

  override fun validateEditorComponents(): List<ValidationInfo> =
    serverPanel.validateAll() + targetPanel.validateAll() + gdbPanel.validateAll()
}
