package com.intellij.database.actions

import com.intellij.database.console.evaluation.JdbcConsoleEvaluationSupport
import com.intellij.openapi.project.Project
import com.intellij.platform.debugger.impl.ui.actions.CustomQuickEvaluateActionProvider
import com.intellij.xdebugger.impl.evaluate.quick.common.QuickEvaluateHandler

/**
 * Lets the debugger's quick-evaluate action use the JDBC console's evaluation handler in any
 * project.
 */
private class JdbcCustomQuickEvaluateActionProvider : CustomQuickEvaluateActionProvider {
  override fun getCustomQuickEvaluateHandler(project: Project): QuickEvaluateHandler = JdbcConsoleEvaluationSupport.QUICK_EVALUATE_HANDLER
}
