/*
 * Toolbar action that shows the code-changed warning through CodeChangedComponent and, when
 * clicked, asks the project's floating toolbar service to dismiss it.
 */
package org.ixbetec.debugger.lang

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.CustomComponentAction
import com.intellij.openapi.project.DumbAware
import javax.swing.JComponent

internal class CodeChangedWarning: AnAction(), CustomComponentAction, DumbAware {
    override fun actionPerformed(e: AnActionEvent) {
        // Without a project there is no service to dismiss, so the click does nothing.
        val project = e.project ?: return
        RsDebuggerFloatingToolbarService.getInstance(project).dismiss()
    }

    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT
    override fun createCustomComponent(presentation: Presentation, place: String): JComponent {
        return CodeChangedComponent(this, presentation, place)
    }

    /**
     * The cast relies on the component having been made by createCustomComponent above.
     */
    override fun updateCustomComponent(component: JComponent, presentation: Presentation) {
        (component as CodeChangedComponent).update(presentation)
    }
}
