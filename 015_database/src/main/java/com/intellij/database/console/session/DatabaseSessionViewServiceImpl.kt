/*
 * Creates and caches console-backed log views on the EDT, one per visible database session and one
 * per project and client file. Each cache entry removes itself when its session or view is
 * disposed, and client views are also disposed along with this service. When a different client
 * with the same file asks for a cached view, the view is retargeted and the configurator runs
 * again. The service also finds the database session behind an action event. It tries the event's
 * session data first, then a JDBC console, then a data grid client, and returns null without a
 * project.
 */
package com.intellij.database.console.session

import com.intellij.database.console.DatabaseServiceViewContributor
import com.intellij.database.console.JdbcConsole
import com.intellij.database.console.client.DatabaseSessionClientWithFile
import com.intellij.database.dataSource.DatabaseConnectionPoint
import com.intellij.database.datagrid.DataGridSessionClient
import com.intellij.database.datagrid.DbGridDataHookUpManager
import com.intellij.database.run.session.LogView
import com.intellij.database.run.session.Session
import com.intellij.database.run.session.VisibleSession
import com.intellij.database.util.DbSqlUtil
import com.intellij.execution.console.LanguageConsoleImpl
import com.intellij.execution.console.LanguageConsoleView
import com.intellij.lang.Language
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.testFramework.LightVirtualFile
import com.intellij.util.concurrency.ThreadingAssertions
import java.util.HashMap

internal class DatabaseSessionViewServiceImpl : DatabaseSessionViewService(), Disposable.Default {
  /**
   * Keyed by the session object; getView registers a disposer on the session that removes its
   * entry.
   */
  private val sessionViews = HashMap<VisibleSession<*>, DatabaseSessionLogView>()
  /**
   * Keyed by project and virtual file, so clients sharing a file in one project share one view.
   */
  private val clientViews = HashMap<Pair<Project, VirtualFile>, DatabaseClientLogView>()

  override fun getView(session: DatabaseSession): DatabaseSessionLogView {
    return sessionViews.computeIfAbsent(session) {
      // The EDT assertion is checked only when a view is created, not on cached lookups.
      ThreadingAssertions.assertEventDispatchThread()
      val console: LanguageConsoleView = MyLanguageConsoleImpl(
        session.project,
        session.title,
        DbSqlUtil.getSqlDialect(session.target.dataSource))
      val view = DatabaseSessionLogView(console, session)
      Disposer.register(session) { sessionViews.remove(session) }
      return@computeIfAbsent view
    }
  }

  fun initView(session: DatabaseSession) {
    getView(session)
  }

  override fun getViewIfAny(session: DatabaseSession): LogView<DatabaseSession>? {
    return sessionViews[session]
  }

  private open class MyLanguageConsoleImpl(
    project: Project,
    title: String,
    file: VirtualFile
  ) : LanguageConsoleImpl(
    object : LanguageConsoleImpl.Helper(
      project,
      file) {
      override fun setupEditor(editor: EditorEx) {
        super.setupEditor(editor)
        editor.getSettings().setFoldingOutlineShown(true)
      }
    }.setTitle(title)) {

    override fun getActionUpdateThread(): ActionUpdateThread {
      return ActionUpdateThread.BGT
    }

    // Backs the console with an empty in-memory file named after the title and carrying the
    // session's SQL dialect.
    constructor(project: Project, title: String, language: Language) : this(project, title, LightVirtualFile(title, language, ""))
  }

  private class MyAutoClosableLanguageConsoleImpl(project: Project, title: String, file: VirtualFile, private val autoClose: Boolean)
    : MyLanguageConsoleImpl(project, title, file) {
    override fun closeFile() {
      // Delegates to the base closeFile only when the client's autoClose flag is set; otherwise
      // closing does nothing.
      if (autoClose) {
        super.closeFile()
      }
    }
  }

  override fun getClientView(
    client: DatabaseSessionClientWithFile,
    configurator: (view: DatabaseClientLogViewBase<DatabaseSessionClientWithFile>) -> Unit
  ): DatabaseClientLogView {
    val project = client.session.project
    val key: Pair<Project, VirtualFile> = key(client)
    val view: DatabaseClientLogView = clientViews.computeIfAbsent(key) {
      ThreadingAssertions.assertEventDispatchThread()
      val console: LanguageConsoleView = MyAutoClosableLanguageConsoleImpl(project, client.title, client.virtualFile, client.autoClose)
      val result = DatabaseClientLogView(console, client)
      configurator(result)
      // Parenting the view to this service disposes it with the service, and the view's own
      // disposer then drops its cache entry.
      Disposer.register(this, result)
      Disposer.register(result) { clientViews.remove(key) }
      return@computeIfAbsent result
    }
    // A second client with the same project and file reuses the cached view, which is pointed at
    // the new client and its message bus and then reconfigured.
    if (view.target != client) {
      view.setTarget(client, client.messageBus)
      configurator(view)
    }
    return view
  }

  private fun key(client: DatabaseSessionClientWithFile) = client.session.project to client.virtualFile

  override fun getClientViewIfAny(client: DatabaseSessionClientWithFile): LogView<DatabaseSessionClientWithFile>? {
    // Data grid clients carry their own view, so the cache is not consulted for them.
    return if (client is DataGridSessionClient) {
      client.view
    }
    else {
      clientViews[key(client)]
    }
  }

  override fun destroyView(client: DatabaseSessionClientWithFile) {
    getClientViewIfAny(client)?.let {
      Disposer.dispose(it as Disposable)
    }
  }

  override fun databaseSessionContributorListenSessions() {
    DatabaseServiceViewContributor.listenSessions()
  }

  fun findDatabaseSession(e: AnActionEvent): DatabaseSession? {
    val project: Project = e.project ?: return null
    return e.getData(Session.SESSION_KEY) as? DatabaseSession ?:
           JdbcConsole.findConsole(e)?.session ?:
           DbGridDataHookUpManager.getInstance(project).getClient(e)?.session
  }
}
