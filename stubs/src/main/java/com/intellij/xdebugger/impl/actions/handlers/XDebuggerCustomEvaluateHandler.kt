// Stand-in for the host platform: a plugin's own Evaluate Expression outside a debug session (extension point
// com.intellij.xdebugger.customEvaluateHandler): what the evaluation dialog evaluates with and starts from.
package com.intellij.xdebugger.impl.actions.handlers

import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XExpression
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator

interface XDebuggerCustomEvaluateHandler {
  fun canEvaluate(project: Project, event: AnActionEvent): Boolean

  /** The dialog's evaluator, editors and first expression; null when the dialog isn't shown. */
  suspend fun createEvaluationDialogData(dialogDisposable: Disposable, project: Project, event: AnActionEvent): CustomEvaluationDialogData?

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<XDebuggerCustomEvaluateHandler> = ExtensionPointName.create("com.intellij.xdebugger.customEvaluateHandler")
  }
}

/** What the evaluation dialog of a custom handler evaluates with; codeFragmentMode opens it on a fragment of several lines. */
class CustomEvaluationDialogData(
  val evaluator: XDebuggerEvaluator,
  val editorsProvider: XDebuggerEditorsProvider,
  val expression: XExpression,
  val sourcePosition: XSourcePosition?,
  val codeFragmentMode: Boolean,
)
