/*
 * Toolbar action that duplicates the selected debug target through the configurable, while the
 * callback passed in decides in update whether the action is enabled.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonShortcuts
import com.intellij.openapi.project.DumbAwareAction

import java.util.function.Supplier

import javax.swing.Icon

import org.jetbrains.annotations.Nls

class NamedDebugTargetConfigurableCloneAction internal constructor(
  private val configurable: NamedDebugTargetConfigurable,
  private val enabledSelection: (AnActionEvent) -> Unit,
  text: Supplier<@Nls(capitalization = Nls.Capitalization.Title) String?>,
  icon: Icon
) : DumbAwareAction(text, icon) {

  init {
    // Binding the duplicate shortcut to the splitter makes it fire anywhere inside that panel, not
    // only on the button.
    registerCustomShortcutSet(CommonShortcuts.getDuplicate(), configurable.splitter)
  }

  override fun getActionUpdateThread() = ActionUpdateThread.EDT

  override fun update(e: AnActionEvent) {
    enabledSelection(e)
  }

  /**
   * The configurable does all of the copying, so this action holds no state of its own.
   */
  override fun actionPerformed(e: AnActionEvent) {
    configurable.cloneDebugTarget()
  }
}
