/*
 * Editor action that sends the selected text, or the element at the caret, to live watches. The
 * handler hides it outside monolith mode and when live watches are off for the session's process
 * handler, and otherwise keeps it enabled. perform reads the text in a read action on the
 * session's coroutine scope, then switches to the EDT to add it to the live watches table and
 * focus the "liveWatches" content.
 */
package com.intellij.clion.embedded.execution.debugtargets.live

import com.intellij.idea.AppMode
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.CustomComponentAction
import com.intellij.openapi.actionSystem.impl.ActionButtonWithText
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import com.intellij.openapi.project.Project
import com.intellij.platform.debugger.impl.shared.proxy.XDebugSessionProxy
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.refactoring.actions.BaseRefactoringAction
import com.intellij.xdebugger.impl.actions.XDebuggerActionBase
import com.intellij.xdebugger.impl.actions.handlers.XAddToWatchesFromEditorActionHandler
import com.intellij.xdebugger.impl.actions.handlers.XDebuggerSplitActionHandler
import com.intellij.xdebugger.impl.ui.DebuggerUIUtil

import javax.swing.JComponent

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EditorAddToLiveWatchesAction: XDebuggerActionBase(), CustomComponentAction {
  override fun getHandler(): XDebuggerSplitActionHandler = Handler

  override fun createCustomComponent(presentation: Presentation, place: String): JComponent {
    return ActionButtonWithText(this, presentation, place, ActionToolbar.DEFAULT_MINIMUM_BUTTON_SIZE)
  }

  private object Handler : XAddToWatchesFromEditorActionHandler() {
    override fun isHidden(project: Project, event: AnActionEvent): Boolean {
      // In non-monolith modes the action is always hidden.
      if (!AppMode.isMonolith()) return true

      val session = DebuggerUIUtil.getSessionProxy(event)
      if (!LiveWatchesProcess.isLiveWatchesEnabled(session?.processHandler)) return true
      return super.isHidden(project, event)
    }

    /**
     * Always enabled; whether it shows at all is decided only by isHidden.
     */
    override fun isEnabled(session: XDebugSessionProxy, dataContext: DataContext): Boolean {
      return true
    }

    /**
     * Selection wins over the caret element, and the result is trimmed: a selection of "  count "
     * gives "count". With no editor, no PSI file or no element it returns an empty string.
     */
    private suspend fun getTextToWatch(project: Project, dataContext: DataContext): String {
      
      val editor = CommonDataKeys.EDITOR.getData(dataContext) ?: return ""
      
      return readAction {
        var textToWatch = editor.selectionModel.selectedText
        if (textToWatch.isNullOrEmpty()) {
          val file = PsiDocumentManager.getInstance(project).getPsiFile(editor.document) ?: return@readAction ""
          val element: PsiElement? = BaseRefactoringAction.getElementAtCaret(editor, file)
          textToWatch = element?.text
        }
        textToWatch?.trim() ?: ""
      }
    }

    override fun perform(session: XDebugSessionProxy, dataContext: DataContext) {
      session.coroutineScope.launch {
        val textToWatch = getTextToWatch(session.project, dataContext)
        val ui = session.sessionTab?.ui
          // Finding the table, changing it and moving focus happen on the EDT.
          withContext(Dispatchers.EDT) {
          val watchesData = LiveWatchesTreeTable.findLiveWatchesTreeTable(ui)
          // Null as the old variable adds a new watch; if no table is found nothing is added,
          // though the content is still focused.
          watchesData?.changeLiveExpression(textToWatch, null)
          ui?.selectAndFocus(ui.findContent("liveWatches"), true, true, true)
        }
      }
    }

  }
}
