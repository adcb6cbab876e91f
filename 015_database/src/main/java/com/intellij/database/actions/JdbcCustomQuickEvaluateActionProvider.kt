/*
 * Supplies the JDBC console's shared quick-evaluate handler to the debugger's quick-evaluate
 * action. The same handler object is returned whichever project is passed.
 */
package com.intellij.database.actions

import com.intellij.database.console.evaluation.JdbcConsoleEvaluationSupport
import com.intellij.openapi.project.Project
import com.intellij.platform.debugger.impl.ui.actions.CustomQuickEvaluateActionProvider
import com.intellij.xdebugger.impl.evaluate.quick.common.QuickEvaluateHandler

private class JdbcCustomQuickEvaluateActionProvider : CustomQuickEvaluateActionProvider {
  override fun getCustomQuickEvaluateHandler(project: Project): QuickEvaluateHandler {
    return JdbcConsoleEvaluationSupport.QUICK_EVALUATE_HANDLER
  }
}
