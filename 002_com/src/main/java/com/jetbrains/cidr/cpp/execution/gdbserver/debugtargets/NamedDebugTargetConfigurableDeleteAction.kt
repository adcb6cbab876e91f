/*
 * Toolbar action that removes the selected debug target through the configurable, with its enabled
 * state set in update by the callback passed in.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.ui.CommonActionsPanel

import java.util.function.Supplier

import javax.swing.Icon

import org.jetbrains.annotations.Nls

class NamedDebugTargetConfigurableDeleteAction internal constructor(
  private val configurable: NamedDebugTargetConfigurable,
  private val enabledSelection: (AnActionEvent) -> Unit,
  text: Supplier<@Nls(capitalization = Nls.Capitalization.Title) String?>,
  icon: Icon
) : DumbAwareAction(text, icon) {

  init {
    // The common REMOVE shortcut is bound to the splitter, so pressing it anywhere in the panel
    // deletes the target without using the toolbar.
    registerCustomShortcutSet(CommonActionsPanel.getCommonShortcut(CommonActionsPanel.Buttons.REMOVE), configurable.splitter)
  }

  override fun getActionUpdateThread() = ActionUpdateThread.EDT

  override fun update(e: AnActionEvent) {
    enabledSelection(e)
  }

  override fun actionPerformed(e: AnActionEvent) {
    configurable.deleteDebugTarget()
  }
}
