/*
 * Adapts the platform console history controller to a database console. History is stored under
 * the database console root type, keyed by the data source's unique id, with a file extension
 * chosen from its DBMS. Install switches on multiline mode before the base install runs. Recalling
 * an entry replaces the statements selected at the caret instead of inserting text. The companion
 * exposes the extension rule and the stored content file lookup, so other code reaches the same
 * history without building a controller.
 */
package com.intellij.database.console.session

import com.intellij.database.DatabaseBundle
import com.intellij.database.console.DbConsoleRootType
import com.intellij.database.console.client.DatabaseScriptingSessionClient
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.model.DasDataSource
import com.intellij.database.script.ScriptModelUtil
import com.intellij.database.settings.DatabaseSettings
import com.intellij.execution.console.ConsoleHistoryController
import com.intellij.execution.console.LanguageConsoleView
import com.intellij.ide.scratch.ScratchFileService
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.vfs.VirtualFile

internal class DatabaseConsoleHistoryController(private val dataSource: LocalDataSource,
                                                consoleView: LanguageConsoleView,
                                                private val client: DatabaseScriptingSessionClient)
  : ConsoleHistoryController(DbConsoleRootType.getInstance(), getFileExtension(DbConsoleRootType.getInstance(), dataSource), dataSource.uniqueId, consoleView) {

  override fun insertTextMultiline(text: CharSequence, editor: Editor, document: Document): Int {
    // The range is whatever the default execution option would select as the current statements,
    // so a recalled entry overwrites that statement rather than the whole editor.
    val range = ScriptModelUtil.getSelectedStatementsRange(client, editor, DatabaseSettings.getDefaultExecOption())
    document.replaceString(range.startOffset, range.endOffset, text)
    // Selects the inserted text; the returned start offset is where the recalled entry begins.
    editor.selectionModel.setSelection(range.startOffset, range.startOffset + text.length)
    return range.startOffset
  }

  public override fun install() {
    setMultiline(true)
    super.install()
  }

  override fun createBrowseAction(): BrowseAction {
    return DatabaseBrowseAction()
  }

  private inner class DatabaseBrowseAction : BrowseAction(this@DatabaseConsoleHistoryController) {
    override fun getTitle(): String {
      return DatabaseBundle.message("dialog.title.query.history", dataSource.name)
    }
  }

  companion object {
    internal fun getFileExtension(rootType: DbConsoleRootType, dataSource: DasDataSource): String {
      val dbms = dataSource.dbms
      // Mongo data sources keep history as JavaScript; every other DBMS uses the root type's
      // default extension.
      return if (dbms.isMongo) "js" else rootType.defaultFileExtension
    }

    fun getContentFile(dataSource: DasDataSource, option: ScratchFileService.Option): VirtualFile? {
      return getContentFile(DbConsoleRootType.getInstance(),
                            getFileExtension(DbConsoleRootType.getInstance(), dataSource),
                            dataSource.uniqueId, option)
    }
  }
}
