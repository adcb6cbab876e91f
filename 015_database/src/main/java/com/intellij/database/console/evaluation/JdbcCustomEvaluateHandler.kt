/*
 * Builds the debugger's custom evaluate dialog for a JDBC console. canEvaluate defers to
 * JdbcConsoleEvaluationSupport, and createEvaluationDialogData resolves the console's editor, data
 * source and search path, picks a text range, and wraps the query text in dialog data whose
 * evaluator receives that text. Info from the factory, when present, fixes both range and query;
 * otherwise both come from the selection or the caret.
 */
package com.intellij.database.console.evaluation

import com.intellij.database.console.JdbcConsole
import com.intellij.database.script.ScriptModelUtil
import com.intellij.database.settings.DatabaseSettings
import com.intellij.database.util.DbImplUtilCore
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.ex.util.EditorUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.xdebugger.XExpression
import com.intellij.xdebugger.impl.actions.handlers.CustomEvaluationDialogData
import com.intellij.xdebugger.impl.actions.handlers.XDebuggerCustomEvaluateHandler
import com.intellij.xdebugger.impl.breakpoints.XExpressionImpl

internal class JdbcCustomEvaluateHandler : XDebuggerCustomEvaluateHandler {
  override fun canEvaluate(project: Project, event: AnActionEvent): Boolean {
    return JdbcConsoleEvaluationSupport.isEnabled(project, event)
  }

  override suspend fun createEvaluationDialogData(dialogDisposable: Disposable, project: Project, event: AnActionEvent): CustomEvaluationDialogData? {
    // A missing console for the event throws here because of the non-null assertion.
    val console = JdbcConsole.findConsole(event)!!
    // Without an EditorEx editor no dialog data is produced.
    val editor = event.getData(CommonDataKeys.EDITOR) as? EditorEx ?: return null
    val source = console.getDataSource()
    val dbDataSource = DbImplUtilCore.getDbDataSource(project, source)!!
    val searchPath = console.getSearchPath()
    // The selection is used unless the context menu was opened outside of it.
    val useSelection = !EditorUtil.contextMenuInvokedOutsideOfSelection(event)
    val info = JdbcConsoleEvaluationSupport.MyInfoFactory.getInfo(project, event)
    var range: TextRange
    if (info == null) {
      val execOption = DatabaseSettings.getDefaultExecOption()
      val caret = editor.getCaretModel().getPrimaryCaret()
      // Without a selection the range is empty at the caret, so a caret at offset 42 gives
      // [42,42).
      range = if (useSelection) ScriptModelUtil.getSelectionForConsole(editor, execOption)
      else TextRange.create(caret.getOffset(), caret.getOffset())
      // The raw range is then widened to match the console's script model for the default exec
      // option.
      range = ScriptModelUtil.adjustModelForSelection(console.getScriptModel(), console.getDocument(), range, execOption).getTextRange()
    }
    else {
      range = info.range
    }
    // The query falls back to the console text for the range, and to an empty string when neither
    // source gives text.
    val query = info?.query ?: JdbcConsole.getQueryText(console, range) ?: ""
    val subscriptModel = console.getScriptModel().subModel(range)
    // Dialog data is built only if the range is empty with no info, holds no statements, or
    // beforeExecuteRange holds for it; otherwise the result is null.
    if ((info == null && range.isEmpty()) || subscriptModel.statements().isEmpty()
        || JdbcConsole.beforeExecuteRange(console, range)) {
      val expression: XExpression = XExpressionImpl(query, console.getLanguage(), null)
      val editorsProvider = JdbcConsoleEvaluationSupport.MyEditorProvider(console, dbDataSource)
      val evaluator = OwnerBasedExpressionEvaluator.TextExpressionEvaluator(console, dbDataSource, searchPath, project, dialogDisposable)
      // the expression text itself is the value passed on to the evaluator
      val proxy = object : JdbcConsoleEvaluationSupport.MyProxy<String>(evaluator) {
        override fun getValue(expression: String): String = expression
      }
      return CustomEvaluationDialogData(proxy, editorsProvider, expression, null, false)
    }
    return null
  }
}
