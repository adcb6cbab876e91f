/*
 * Answers link clicks in data grid quick documentation with a flow of HTML strings. loadData first
 * emits the content with the clicked section marked as connecting, then emits the result of
 * loadAndSubstitute. That function chooses by section and command: it loads related data, counts
 * rows, or saves the chosen transposed/regular view and re-renders the "grid" section. Failures
 * other than cancellation become a bold connection-failed message in the clicked section.
 */
package com.intellij.database.run.ui.grid.documentation

import com.intellij.database.DatabaseBundle
import com.intellij.database.datagrid.CoreGrid
import com.intellij.database.datagrid.DataGrid
import com.intellij.database.datagrid.DataGridUtil
import com.intellij.database.datagrid.DataGridUtilCore
import com.intellij.database.psi.documentation.DbElementDocumentationTarget
import com.intellij.database.run.actions.CountRowsAction
import com.intellij.database.run.ui.DataGridDocumentationCommand
import com.intellij.database.run.ui.DbDocumentationHelper
import com.intellij.database.util.DbImplUtilCore
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.util.text.HtmlChunk
import com.intellij.openapi.util.text.StringUtil
import com.intellij.platform.backend.documentation.DocumentationContent

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

/**
 * Wraps each emitted string in DocumentationContent, keeping the emission order.
 */
fun asDocumentationContent(flow: Flow<String>): Flow<DocumentationContent> = flow.map { s -> DocumentationContent.content(s) }

fun loadData(
  currentContent: String,
  section: String,
  dataGridTarget: DataGridDocumentationTarget,
): Flow<String> = flow {
  // This interim emission gives the viewer something to show before the slower load below
  // finishes.
  val s = DbElementDocumentationTarget.substituteConnecting(currentContent, section)
  emit(s)
  // loadAndSubstitute only lets CancellationException escape, so this emission is either loaded
  // content or an error message.
  val loaded = loadAndSubstitute(currentContent, dataGridTarget, section)
  emit(loaded)
}

/**
 * Handles link click from Data Grid Quick Documentation.
 *
 * Supports 'load-related-data', row count and transposed/regular table rendering views for Data Grid.
 *
 * @return modified documentation
 */
private fun loadAndSubstitute(
  currentContent: String,
  target: DataGridDocumentationTarget,
  section: String,
): String {
  try {
    // The command is null when the section names no command; "load-related-data" is matched by its
    // section string instead.
    val command = DataGridDocumentationCommand.getCommand(section, null)
    if ("load-related-data" == section || command === DataGridDocumentationCommand.COUNT) {
      val table = DataGridUtil.getDatabaseTable(target.grid)
      val element = DbImplUtilCore.findElement(DataGridUtilCore.getDatabaseSystem(target.grid as CoreGrid<*, *>), table)
      // If no database element matches the grid's table, both related data and row count show a
      // bold "table not found" instead.
      if (element == null) {
        return DbElementDocumentationTarget.substitute(
          currentContent, section,
          HtmlChunk.text(DatabaseBundle.message("table.not.found")).bold().toString()
        )
      }
      if ("load-related-data" == section) {
        return DbElementDocumentationTarget.substitute(currentContent, section, StringUtil.notNullize(target.loadRelatedData()))
      }
      else {
        val grid = target.getGrid()
        // A null count, from a failed or non-Long result, is passed on to the row-count section as
        // is.
        val rowCount = getUpdatedRowCount(grid)
        return DbElementDocumentationTarget.substitute(
          currentContent,
          section,
          DbDocumentationHelper.getRowCountSection(rowCount)
        )
      }
    }
    else if (command === DataGridDocumentationCommand.TRANSPOSED || command === DataGridDocumentationCommand.REGULAR) {
      // Saves the view choice as a project-level setting, then falls through to re-render the grid
      // with this command.
      PropertiesComponent.getInstance(target.grid.project)
        .setValue("DataGrid.QuickDoc.View", command.name)
    }
    // COUNT has already returned above, so this applies to the remaining commands and replaces the
    // "grid" section, not the clicked one.
    if (command != null) {
      return DbElementDocumentationTarget.substitute(
        currentContent, "grid",
        DataGridDocumentationTarget.extractValues(target.grid, command)
      )
    }
    // A section that is neither known nor a command leaves the content unchanged.
    return currentContent
  }
  catch (e: CancellationException) {
    // Rethrown so that coroutine cancellation is not turned into an error message.
    throw e
  }
  catch (e: Throwable) {
    return DbElementDocumentationTarget.substitute(currentContent, section, HtmlChunk.text(DatabaseBundle.message("connection.failed")).bold().toString())
  }
}

private fun getUpdatedRowCount(grid: DataGrid): Long? {
  // get() waits for the count; any exception or non-Long result yields null.
  val rowCountResult = CountRowsAction.countRows(grid)
  val l: Long? = try {
    rowCountResult.get() as? Long
  }
  catch (ignored: Exception) {
    null
  }
  return l
}
