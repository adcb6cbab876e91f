package com.intellij.clion.embedded.execution.debugtargets.espidf

import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.Panel
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetEditorBase
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.NamedDebugTargetConfigurable

class EspIdfDebugTargetEditor(
  parentConfigurable: NamedDebugTargetConfigurable,
  private val debugTargetParameters: EspIdfDebugTargetParameters,
  newItem: Boolean,
) : DebugTargetEditorBase(parentConfigurable, debugTargetParameters, newItem) {

  override fun getDebugTargetParameters(): EspIdfDebugTargetParameters = debugTargetParameters

  /**
   * Validators are tied to the parent's disposable, so they are dropped together with the
   * configurable.
   */
  private val targetPanel: DialogPanel = createTargetPanel(debugTargetParameters).also {
    it.registerValidators(parentConfigurable.disposable) { validateEditorComponents() }
  }

  override fun applyEditorComponents() {
    // Writes the panel's bound values back into the debug target parameters.
    targetPanel.apply()
  }

  /**
   * Modified when either the base fields or the target panel differ from the stored parameters.
   */
  override fun isModified() = super.isModified() || targetPanel.isModified()

  override fun editorComponentsRow(panel: Panel) {
    with(panel) {
      row {
        cell(targetPanel).align(Align.FILL)
      }.resizableRow()
    }
  }

  /**
   * Validation is delegated to the panel's own validators, and the same check backs the validators
   * registered above.
   */
  override fun validateEditorComponents(): List<ValidationInfo> = targetPanel.validateAll()
}
