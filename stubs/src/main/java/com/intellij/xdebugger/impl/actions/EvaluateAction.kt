// Stand-in for the host platform: Evaluate Expression. Outside a debug session it asks the plugins' custom handlers;
// the evaluation dialog stand-in evaluates the expression the dialog opens with, and its tree's text is what the typed
// command `evaluated` prints.
package com.intellij.xdebugger.impl.actions

import com.intellij.host.HostEvaluations
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.util.Disposer
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator
import com.intellij.xdebugger.frame.XValue
import com.intellij.xdebugger.impl.actions.handlers.XDebuggerCustomEvaluateHandler
import kotlinx.coroutines.runBlocking
import java.util.concurrent.CompletableFuture

class EvaluateAction : AnAction() {
  override fun update(e: AnActionEvent) {
    e.presentation.isEnabledAndVisible = handler(e) != null
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val handler = handler(e) ?: return
    val dialogDisposable = Disposer.newDisposable()
    Disposer.register(project, dialogDisposable)
    val data = runBlocking { handler.createEvaluationDialogData(dialogDisposable, project, e) }
    if (data == null) {
      Disposer.dispose(dialogDisposable)
      return
    }
    val text = CompletableFuture<String>()
    HostEvaluations.shown(text)
    data.evaluator.evaluate(data.expression.expression, object : XDebuggerEvaluator.XEvaluationCallback {
      override fun evaluated(result: XValue) {
        HostEvaluations.tree("result", result).thenAccept { text.complete(it) }
      }

      override fun errorOccurred(errorMessage: String) {
        text.complete("error: $errorMessage")
      }
    }, data.sourcePosition)
  }

  private fun handler(e: AnActionEvent): XDebuggerCustomEvaluateHandler? {
    val project = e.project ?: return null
    return XDebuggerCustomEvaluateHandler.EP_NAME.extensionList.firstOrNull { it.canEvaluate(project, e) }
  }
}
