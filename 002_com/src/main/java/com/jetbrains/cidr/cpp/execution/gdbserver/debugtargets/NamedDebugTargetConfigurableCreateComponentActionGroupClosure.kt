/*
 * Action that pops up the configurable's menu for creating a new debug target, anchored under this
 * action's own toolbar button.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.AnActionHolder
import com.intellij.openapi.actionSystem.CommonShortcuts
import com.intellij.openapi.project.DumbAwareAction

import java.util.concurrent.atomic.AtomicReference
import java.util.function.Supplier

import javax.swing.Icon

import org.jetbrains.annotations.Nls

class NamedDebugTargetConfigurableCreateComponentActionGroupClosure internal constructor(
  private val configurable: NamedDebugTargetConfigurable,
  private val actionToolbar: AtomicReference<ActionToolbar?>,
  text: Supplier<@Nls(capitalization = Nls.Capitalization.Title) String?>,
  icon: Icon
) : DumbAwareAction(text, icon) {

    init {
        // The dialog "new" shortcut is bound to the splitter, so it works while focus is anywhere
        // inside the panel.
        registerCustomShortcutSet(CommonShortcuts.getNewForDialogs(), configurable.splitter)
    }

    override fun getActionUpdateThread() = ActionUpdateThread.EDT

    override fun actionPerformed(e: AnActionEvent) {
        // Looks for the toolbar child whose action is this instance, which gives the popup its
        // anchor. If the reference is still empty or no button matches, nothing is shown.
        val componentWithAction = actionToolbar.get()
            ?.component
            ?.components
            ?.firstOrNull { (it as? AnActionHolder)?.action == this }
            ?: return
        // The offset x 0, y equal to the button height puts the menu's top-left corner just below
        // the button.
        configurable.createNewDebugTargetMenu().component.show(componentWithAction, 0, componentWithAction.height)
    }
}
