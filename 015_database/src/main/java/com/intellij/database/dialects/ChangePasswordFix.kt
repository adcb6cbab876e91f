/*
 * Offers a "change password" fix for a connection error. It asks the user for a new password and
 * builds an SQL script that alters the login from the stored old password to the new one. It then
 * either shows why no usable script came out, or runs the script in a coroutine launched through
 * DbScopeProvider. After the statements run, the new password goes to the auth provider over a
 * fresh proto connection, and an open config editor, if there is one, reloads its credentials.
 */
package com.intellij.database.dialects

import com.intellij.credentialStore.OneTimeString
import com.intellij.database.DatabaseBundle
import com.intellij.database.DbScopeProvider
import com.intellij.database.access.DatabaseCredentials
import com.intellij.database.connection.throwable.info.ErrorInfo
import com.intellij.database.console.JdbcDriverManager
import com.intellij.database.dataSource.DataSourceConfigurable
import com.intellij.database.dataSource.DatabaseAuthProvider
import com.intellij.database.dataSource.DatabaseConnectionConfig
import com.intellij.database.dataSource.DatabaseConnectionEstablisher
import com.intellij.database.view.DatabaseRefactoringHandler
import com.intellij.database.view.DatabaseUiService
import com.intellij.database.view.ui.DatabaseConfigEditor
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.components.service
import com.intellij.openapi.ui.MessageDialogBuilder
import com.intellij.openapi.util.text.StringUtil
import com.intellij.util.ui.UIUtil

class ChangePasswordFix(private val myConfig: DatabaseConnectionConfig) : ErrorInfo.Fix {
  override fun getName(): String = DatabaseBundle.message("change.password")

  override fun apply(dataContext: DataContext) {
    // Without a project in the context nothing can be done, and a cancelled password prompt (null)
    // also ends the fix without any message.
    val project = CommonDataKeys.PROJECT.getData(dataContext) ?: return
    val newPass = DatabaseUiService.getInstance().askChangePassword(project) ?: return
    val dataSource = myConfig.getDataSource()
    // The anonymous handler only overrides checkOutdated so it always reports false; the handler
    // is used later to run the generated script.
    val handler = object : DatabaseRefactoringHandler(project, dataSource!!, null) {
      override fun checkOutdated(): Boolean {
        return false
      }
    }
    val state = DatabaseConfigEditor.CONFIG_EDITOR.getData(dataContext)
    // Inside a config editor, that editor's secret service supplies the old password instead of
    // the global DatabaseCredentials; the same choice is passed to the driver lookup later.
    val credentials = if (state == null) DatabaseCredentials.getInstance() else state.getSecretService()
    val oldPass = credentials.loadPassword(myConfig)
    val fix = DatabaseAlterLoginHelper.generatePasswordChangeScript(project, myConfig, oldPass, OneTimeString(newPass))
    // A script counts as failed if any of its fragments carries an error; a null result gives
    // empty text instead.
    val error = fix != null && fix.script.fragments.any { it.error != null }
    val text = if (fix == null) "" else fix.scriptText
    // Example: a null fix gives text "" and error false, so the "unable to generate" message
    // shows; a script with one bad fragment gives error true, and the message embeds the script
    // text.
    if (StringUtil.isEmpty(text) || error) {
      val title = DatabaseBundle.message("dialog.title.failed.to.generate.script")
      val message = if (!error) DatabaseBundle.message("dialog.message.unable.to.generate.password.alteration.script") else DatabaseBundle.message(
        "dialog.message.generated.script.contains.errors.1", text)
      MessageDialogBuilder.okCancel(title, message).icon(UIUtil.getErrorIcon()).ask(project)
    }
    else {
      handler.setStatement(text)
      // Order matters here: runStatements is called first, and only after it returns is the new
      // password set through the auth provider.
      service<DbScopeProvider>().launchWithModality {
        handler.runStatements(true)
        val authProvider = DatabaseAuthProvider.get(myConfig)
        val driver = JdbcDriverManager.getDriverManager(project).getDefaultRunConfiguration(myConfig.getDataSource(), credentials)
        val data = DatabaseConnectionEstablisher.createProtoConnection(driver, myConfig, null)
        authProvider.setNewPassword(data, newPass)
        // Only when the fix runs from a config editor is its data source configurable asked to
        // reload credentials; if no such configurable exists, nothing happens.
        if (state != null) {
          val dataSourceConfigurable = state.getConfigurable(myConfig.getDataSource(), false, DataSourceConfigurable::class.java)
          if (dataSourceConfigurable != null) {
            dataSourceConfigurable.reloadCredentials()
          }
        }
      }
    }
  }
}
