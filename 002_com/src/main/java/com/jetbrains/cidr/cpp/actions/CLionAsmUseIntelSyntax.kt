/*
 * A toggle in the code-translation menu that stores whether Intel assembly syntax is wanted as an
 * application-wide boolean property. It stays visible but is disabled when constructed with
 * supportsIntelSyntax set to false.
 */
package com.jetbrains.cidr.cpp.actions

import com.intellij.cidr.translateCode.CidrTranslateCodeToggleAction
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAware
import com.jetbrains.cidr.cpp.CLionExecutionBundle

internal class CLionAsmUseIntelSyntax(private val supportsIntelSyntax: Boolean = true)
  : CidrTranslateCodeToggleAction(CLionExecutionBundle.message("compiler.asm.use.intel.syntax.text")), DumbAware {
  override fun isSelected(e: AnActionEvent): Boolean {
    // Comparing with TRUE makes a null option count as unselected.
    return java.lang.Boolean.TRUE == getOption()
  }

  override fun setSelected(e: AnActionEvent, state: Boolean) {
    // The value is stored with false as its default.
    PropertiesComponent.getInstance().setValue("clion.compiler.asm.use.intel.syntax", state, false)
  }

  override fun update(e: AnActionEvent) {
    super.update(e)
    e.presentation.setEnabled(supportsIntelSyntax)
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }
}
