package com.intellij.clion.embedded.execution.wizard

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

/** Opens the GDB server wizard, which makes an Embedded GDB Server configuration of the project. */
class GdbServerWizardAction : DumbAwareAction() {
  override fun update(e: AnActionEvent) {
    e.presentation.isEnabled = e.project != null
  }

  override fun actionPerformed(e: AnActionEvent) {
    GdbServerWizard(e.project ?: return).show()
  }
}
