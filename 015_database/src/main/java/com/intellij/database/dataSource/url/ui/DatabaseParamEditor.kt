/*
 * Supplies completion variants for the database-name field of a data source URL editor by listing
 * databases on the server. The init block sets the completion options and registers a listener on
 * the interchange's ACTIVITY key. That listener builds a key from the URL, with its database
 * parameter cleared, plus the user name, and calls resetVariants when the key differs from the one
 * stored last. getVariants builds a data source from the interchange, clears the database
 * parameter, connects without a password prompt and asks the dialect for the database list.
 * Automatic completion popups stay suppressed until one load has succeeded.
 */
package com.intellij.database.dataSource.url.ui

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.database.DatabaseBundle
import com.intellij.database.dataSource.DatabaseConnectionManager
import com.intellij.database.dataSource.connection.ConnectionRequestor
import com.intellij.database.dataSource.connection.DGDepartment
import com.intellij.database.dataSource.connection.DatabaseDepartment
import com.intellij.database.dataSource.connection.statements.SmartStatements
import com.intellij.database.dataSource.url.DataInterchange
import com.intellij.database.dataSource.url.JdbcUrlParser
import com.intellij.database.dataSource.url.JdbcUrlParserUtil
import com.intellij.database.util.AsyncUtil
import com.intellij.database.util.DbImplUtil
import com.intellij.database.util.ErrorHandler
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.util.Comparing
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.text.StringUtil

class DatabaseParamEditor(label: String, interchange: DataInterchange) : CompletionParamEditor<DatabaseParamEditor.DatabaseInfo>(label, interchange) {
  /**
   * Set only after getVariants returns a list; until then onCompletion ignores auto-popup
   * requests.
   */
  private var myCompletionActivated = false

  init {
    setUpdateTitle(DatabaseBundle.message("progress.title.refreshing.databases.list"))
    setForceRefresh(DatabaseBundle.message("action.refresh.databases.list.text"))
    setSupersedeTasks(true)
    setValidateOnDirtyCompletion(true)
    interchange.addUserDataListener(object : DataInterchange.UserDataListener {
      // Holds the last key as a String, compared against the freshly built key.
      private var prev: String? = null
      override fun userDataChanged(changed: Key<*>) {
        // Only ACTIVITY changes are handled; other user-data keys are ignored.
        if (changed !== DataInterchange.ACTIVITY) {
          return
        }

        val parser = interchange.activeParser ?: return
        val dataSource = interchange.dataSourceRef
        if (dataSource.url == null) return

        // the variants depend on the URL without the database part and on the user
        val sparser: JdbcUrlParser = parser.createStateful()
        sparser.setUrlText(dataSource.url!!)
        // Clearing the database parameter makes the key independent of the database name being
        // typed.
        sparser.setParameter("database", "")

        val key = StringBuilder()
        key.append(sparser.urlText).append(dataSource.username)
        if (!Comparing.equal(prev, key)) {
          prev = key.toString()
          resetVariants()
        }
      }
    }, this)
  }

  override fun getText(item: DatabaseInfo): String {
    return item.name
  }

  override fun onCompletion(parameters: CompletionParameters) {
    // Explicit completion always proceeds; an automatic popup proceeds only after a successful
    // load.
    if (parameters.isAutoPopup && !myCompletionActivated) {
      return
    }

    super.onCompletion(parameters)
  }

  override suspend fun getVariants(options: Map<*, *>, handler: ErrorHandler): List<DatabaseInfo> {
    val dataSource = interchange.buildDataSource()
    val parser = JdbcUrlParserUtil.stateful(interchange.activeParser)
    // With no stateful parser or an empty or null URL, no connection is attempted and the list is
    // empty.
    if (parser == null || StringUtil.isEmpty(dataSource.url)) return listOf()

    parser.setUrlText(dataSource.url!!)
    // Clearing the database parameter means the connection does not depend on the database
    // currently entered in the URL.
    parser.setParameter("database", "")
    dataSource.url = parser.urlText

    try {
      // The connection uses the interchange's stored credentials and never prompts for a password;
      // the dialect loads the list over a connection marked for introspection.
      val dbs: List<String> = DatabaseConnectionManager.getInstance().build(interchange.project, dataSource)
        .setRequestor(ConnectionRequestor.Anonymous())
        .setAskPassword(false)
        .setCredentialsStore(interchange.credentials)
        .async(
          handler,
          { connection ->
            val purposedConnection =
              SmartStatements.purposed(connection, (DGDepartment.INTROSPECTION as DatabaseDepartment))
            DbImplUtil.getDatabaseDialect(dataSource).tryToLoadDatabaseList(purposedConnection)
          })
      myCompletionActivated = true
      return dbs.map { DatabaseInfo(it!!) }
    }
    catch (e: Throwable) {
      // Any failure is reported through the handler, then rethrown as a cancellation instead of
      // returning a list.
      AsyncUtil.addUnhandledError(handler, e, dataSource, interchange.project)
      throw ProcessCanceledException()
    }
  }

  /**
   * Equality and hash code use only the name, so two infos with the same name are equal.
   */
  class DatabaseInfo(var name: String) {
    override fun equals(o: Any?): Boolean {
      if (this === o) return true
      if (o == null || javaClass != o.javaClass) return false

      val info = o as DatabaseInfo
      if (name != info.name) return false

      return true
    }

    override fun hashCode(): Int {
      return name.hashCode()
    }
  }
}
