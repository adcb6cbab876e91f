/*
 * Plugs the code-changed warning into the editor's floating toolbar. For each applicable main
 * editor, register subscribes to the project service's status, and onStatusChanged turns each
 * status into showing or hiding the toolbar component on the EDT. createHelpTooltip supplies the
 * tooltip used by the warning's widget.
 */
package org.ixbetec.debugger.lang

import com.intellij.ide.HelpTooltip
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.application.EDT
import com.intellij.openapi.editor.EditorKind
import com.intellij.openapi.editor.toolbar.floating.FloatingToolbarComponent
import com.intellij.openapi.editor.toolbar.floating.FloatingToolbarProvider
import com.intellij.openapi.editor.toolbar.floating.isInsideMainEditor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.ixbetec.debugger.RsDebuggerBundle

/**
 * Used for both the show and the hide animation.
 */
private const val ANIMATION_TIME_MS: Int = 500

internal fun createHelpTooltip(): HelpTooltip {
    return HelpTooltip()
        .setTitle(RsDebuggerBundle.message("rust.debugger.code.changed.action"))
        .setDescription(RsDebuggerBundle.message("rust.debugger.code.changed.warning"))
}

class RsDebuggerFloatingToolbar : FloatingToolbarProvider {
    /**
     * Not auto-hidden, so visibility follows only the status updates below.
     */
    override val autoHideable: Boolean = false
    override val actionGroup: ActionGroup = DefaultActionGroup(CodeChangedWarning())
    override val showingTime: Int = ANIMATION_TIME_MS
    override val hidingTime: Int = ANIMATION_TIME_MS

    override fun isApplicable(dataContext: DataContext): Boolean {
        // Requires both the main-editor flag and an editor of kind MAIN_EDITOR in the context.
        return dataContext.isInsideMainEditor && dataContext.getData(CommonDataKeys.EDITOR)?.editorKind == EditorKind.MAIN_EDITOR
    }

    override fun register(dataContext: DataContext, component: FloatingToolbarComponent, parentDisposable: Disposable) {
        // Without a project there is no status to follow, so nothing is subscribed.
        val project = dataContext.getData(CommonDataKeys.PROJECT) ?: return
        val service = RsDebuggerFloatingToolbarService.getInstance(project)
        service.collectLatestState(parentDisposable) {
            onStatusChanged(component, it)
        }
    }

    private suspend fun onStatusChanged(component: FloatingToolbarComponent, status: RsDebuggerToolbarStatus) {
        // Calls on the Swing component are made on the EDT, whatever dispatcher delivered the
        // status.
        withContext(Dispatchers.EDT) {
            when (status) {
                RsDebuggerToolbarStatus.CHANGES -> component.scheduleShow()
                RsDebuggerToolbarStatus.DISMISSED -> component.scheduleHide()
                // Only DISMISSED hides with the animation, while these two statuses drop the
                // toolbar at once.
                RsDebuggerToolbarStatus.HIDDEN, RsDebuggerToolbarStatus.NO_CHANGES -> component.hideImmediately()
            }
        }
    }
}
