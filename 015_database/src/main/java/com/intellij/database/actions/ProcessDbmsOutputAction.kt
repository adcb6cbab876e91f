/*
 * Toggles DBMS output capture for a JDBC console whose database supports it. Turning it on
 * attaches a DBMSDataAuditor to the console's message bus and stores it in the console's user data
 * under dbmsListener. isSelected reads that stored value, and turning it off clears the value and
 * disposes the auditor. The auditor enables output before a statement, and when the request
 * finishes it passes each output line to the request as a warning and then disables output. Each
 * change is saved per file, and applySavedValue restores it with the global setting as the
 * default.
 */
package com.intellij.database.actions

import com.intellij.database.DatabaseBundle
import com.intellij.database.Dbms
import com.intellij.database.actions.util.isSettingEnabled
import com.intellij.database.actions.util.saveSettingValue
import com.intellij.database.console.JdbcConsole
import com.intellij.database.console.JdbcConsoleProvider
import com.intellij.database.console.JdbcEngine
import com.intellij.database.console.session.PerProjectFileAttributes
import com.intellij.database.dataSource.DatabaseConnection
import com.intellij.database.datagrid.DataAuditor
import com.intellij.database.datagrid.DataRequest
import com.intellij.database.settings.DatabaseSettings
import com.intellij.database.util.DbImplUtil
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import java.sql.SQLException

class ProcessDbmsOutputAction : ToggleAction() {
  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  class DBMSDataAuditor(console: JdbcConsole) : DataAuditor, Disposable {
    /**
     * Oracle and DB2 LUW get real handlers; any other DBMS gets DbmsOutputHandlerStub.
     */
    private val helper: DbmsOutputHandler = when (console.getTarget().getDbms()) {
      Dbms.ORACLE -> OracleDbmsOutputHandler()
      Dbms.DB2_LUW -> Db2DbmsOutputHandler()
      else -> DbmsOutputHandlerStub
    }

    override fun beforeStatement(context: DataRequest.Context) {
      // A null connection means the producer is not a JdbcEngine or its connection is not ready,
      // so the statement runs without enabling output.
      val connection = context.connection ?: return
      context.handle { helper.enable(connection) }
    }

    override fun requestFinished(context: DataRequest.Context) {
      val connection = context.connection ?: return
      // SQL errors while reading the output are ignored; output is still disabled afterwards
      try {
        helper.processOutput(connection) { s: String -> context.warn(s, true) }
      }
      catch (e: Throwable) {
        // Errors other than SQL errors are reported on the request context.
        if (e !is SQLException) context.error(e)
      }
      // This runs even if reading the output failed, so output is not left enabled on the
      // connection.
      context.handle { helper.disable(connection) }
    }

    /**
     * Reports a failure as an error on the context so it does not propagate out of the auditor
     * callback.
     */
    private inline fun DataRequest.Context.handle(call: () -> Unit) {
      try {
        call()
      }
      catch (e: Throwable) {
        error(e)
      }
    }

    override fun dispose() {
    }
  }

  override fun update(e: AnActionEvent) {
    val console = getConsoleIfSupported(e)
    e.presentation.setEnabledAndVisible(console != null)
    e.presentation.setText(DatabaseBundle.message("action.Console.DbmsOutput.text"), false)
    if (console != null) super.update(e)
  }

  override fun isSelected(e: AnActionEvent): Boolean {
    val console = getConsoleIfSupported(e)
    // Selected only while an auditor is stored on the console.
    return console != null && console.getUserData(dbmsListener) != null
  }

  override fun setSelected(e: AnActionEvent, state: Boolean) {
    val console = getConsoleIfSupported(e) ?: return
    updateStateFor(console, state)
  }

  companion object {
    val DataRequest.Context.connection: DatabaseConnection? get() = (producer as? JdbcEngine)?.currentConnectionIfReady

    private val dbmsListener: Key<DBMSDataAuditor> = Key.create("DBMS_LISTENER")
    private val fileAttributes: PerProjectFileAttributes = PerProjectFileAttributes(DBMS_ENABLED_SETTING, 0)

    private fun JdbcConsole.getIfSupported(): JdbcConsole? {
      return if (DbImplUtil.supportsDbmsOutput(getTarget().getDbms())) this else null
    }

    @JvmStatic
    fun updateStateFor(console: JdbcConsole, state: Boolean) {
      // Unsupported consoles are left unchanged and nothing is saved.
      console.getIfSupported() ?: return
      if (state) {
        // Returning here avoids registering a second auditor on the same console, and it also
        // skips saving the setting.
        if (console.getUserData(dbmsListener) != null) return
        val listener = DBMSDataAuditor(console)
        // The console is the parent disposable, so the auditor is disposed together with the
        // console.
        Disposer.register(console, listener)
        console.getMessageBus().addAuditor(listener)
        console.putUserData(dbmsListener, listener)
      }
      else {
        val userData = console.getUserData(dbmsListener)
        if (userData != null) {
          // The key is cleared before disposal so that isSelected reports false from then on.
          console.putUserData(dbmsListener, null)
          Disposer.dispose(userData)
        }
      }
      // Stored per project and file, so each console file keeps its own choice.
      saveSettingValue(DBMS_ENABLED_SETTING, fileAttributes, console.project, console.virtualFile, state)
    }

    @JvmStatic
    fun applySavedValue(console: JdbcConsole) {
      val console_ = console.getIfSupported() ?: return
      val defaultState = DatabaseSettings.getSettings().enableDbmsOutput
      // The global enableDbmsOutput setting applies only when this file has no stored value.
      val value = isSettingEnabled(DBMS_ENABLED_SETTING, fileAttributes, console_.getProject(), console_.getVirtualFile(), defaultState)
      updateStateFor(console_, value)
    }
  }

  private fun getConsoleIfSupported(e: AnActionEvent): JdbcConsole? {
    val project = e.project ?: return null
    val data = e.getData(CommonDataKeys.VIRTUAL_FILE) ?: return null
    return JdbcConsoleProvider.getConsole(project, data)?.getIfSupported()
  }
}
