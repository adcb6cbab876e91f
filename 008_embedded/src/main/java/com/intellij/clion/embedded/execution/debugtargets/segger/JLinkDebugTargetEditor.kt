package com.intellij.clion.embedded.execution.debugtargets.segger

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.components.service
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.platform.util.coroutines.childScope
import com.intellij.ui.components.JBTabbedPane
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.Panel
import com.intellij.util.cancelOnDispose
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetEditorBase
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetService
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.NamedDebugTargetConfigurable
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.PortFieldValidator
import kotlinx.coroutines.job

/**
 * Editor for a J-Link debug target, with tabs for the J-Link server, the target and the debugger.
 */
class JLinkDebugTargetEditor(
  parentConfigurable: NamedDebugTargetConfigurable,
  override val debugTargetParameters: JLinkDebugTargetParameters,
  newItem: Boolean,
) : DebugTargetEditorBase(parentConfigurable, debugTargetParameters, newItem) {
  /**
   * Scope for the J-Link panel's coroutines, tied to the configurable's disposable so it is
   * cancelled when the dialog closes.
   */
  private val dialogCoroutineScope = parentConfigurable.project.service<DebugTargetService>().coroutineScope
    .childScope("JLinkDebugTargetEditor", context = ModalityState.current().asContextElement())
    .also { it.coroutineContext.job.cancelOnDispose(parentConfigurable.disposable) }

  /**
   * One validator shared by the GDB and target panels, so the port checks on both tabs use the
   * same instance.
   */
  private val portFieldValidator = PortFieldValidator()
  private val gdbPanel = registerDiagnostics(
    JLinkDebugTargetGdbPanel(parentConfigurable.project, debugTargetParameters, portFieldValidator) {
        showInterTabDiagnostics()
      }.createPanel()
  )
  private val jlinkPanel = registerDiagnostics(
    createJLinkPanel(parentConfigurable.project, dialogCoroutineScope, debugTargetParameters) {
        showInterTabDiagnostics()
      }
  )
  private val targetPanel = registerDiagnostics(createTargetPanel(portFieldValidator, debugTargetParameters))

  /**
   * Any changed tab makes the whole editor modified, not just the base fields.
   */
  override fun isModified(): Boolean =
        super.isModified() || gdbPanel.isModified() || jlinkPanel.isModified() || targetPanel.isModified()

  /**
   * Each tab writes into the same debugTargetParameters, so a field edited on two tabs keeps the
   * value from the panel applied last.
   */
  override fun applyEditorComponents() {
        gdbPanel.apply()
        jlinkPanel.apply()
        targetPanel.apply()
  }

  override fun editorComponentsRow(panel: Panel) {
    panel.row {
      val tabPane = JBTabbedPane()
      tabPane.addTab(EmbeddedBundle.message("dialog.title.segger.jlinkgdbserver"), jlinkPanel)
      tabPane.addTab(EmbeddedBundle.message("debug.targets.configurable.tab.target"), targetPanel)
      tabPane.addTab(EmbeddedBundle.message("debug.targets.configurable.tab.debugger"), gdbPanel)
      cell(tabPane).align(Align.FILL)
    }.resizableRow()
  }

  /**
   * Problems from all three tabs are gathered, in GDB, J-Link, target order, so errors on hidden
   * tabs still block apply.
   */
  override fun validateEditorComponents(): List<ValidationInfo?> {
    val result = gdbPanel.validateAll().toMutableList()
    result += jlinkPanel.validateAll()
    result += targetPanel.validateAll()
    return result
  }
}
