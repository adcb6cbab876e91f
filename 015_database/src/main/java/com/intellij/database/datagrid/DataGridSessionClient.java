/*
 * Connects a table data editor opened for a file to a database session, so that the session treats
 * the editor as one of its clients. The constructor builds a console-backed log view, ties its
 * lifetime to this object, attaches to the session, starts a state watcher and creates a fresh
 * transaction disposable. setSession renews that disposable before handing the client from the old
 * session to the new one. Validity requires all three of: the disposal flag set in
 * beforeTreeDispose is still clear, the log view is valid, and the session's data source is valid.
 * The icon and the search path both come from the table that the file points at.
 */
package com.intellij.database.datagrid;

import com.intellij.database.console.client.DatabaseSessionClient;
import com.intellij.database.console.client.DatabaseSessionClientWithFile;
import com.intellij.database.console.session.DatabaseClientLogView;
import com.intellij.database.console.session.DatabaseSession;
import com.intellij.database.console.session.SessionsUtil;
import com.intellij.database.dataSource.connection.DGDepartment;
import com.intellij.database.dialects.DatabaseDialectEx;
import com.intellij.database.psi.DbElement;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.run.session.LogView;
import com.intellij.database.run.session.LogViewHolder;
import com.intellij.database.run.session.StateWatcher;
import com.intellij.database.util.DataSourceUtil;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DbSqlUtilCore;
import com.intellij.database.util.ObjectPaths;
import com.intellij.database.util.SearchPath;
import com.intellij.database.vfs.DatabaseElementVirtualFileImpl;
import com.intellij.execution.console.LanguageConsoleImpl;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ObjectUtils;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DataGridSessionClient extends DatabaseTableGridDataHookUp
  implements DatabaseSessionClientWithFile, LogViewHolder<DatabaseSessionClientWithFile>,
             DataRequest.CrossSessionOwner, Disposable.Parent {
  /**
   * Log view for this client; it is registered as a child of this object, so it is disposed
   * together with it.
   */
  private final LogView<DatabaseSessionClientWithFile> myView;
  /**
   * Volatile so that a replaced transaction disposable is visible to readers on any thread;
   * getTxDisposable returns it and depends on it being set by the constructor.
   */
  private volatile Disposable myTxParent;
  /**
   * Set only in beforeTreeDispose, which runs before children are disposed, so isValid already
   * reports false while teardown is in progress.
   */
  private boolean myDisposed;

  DataGridSessionClient(@NotNull Project project, @NotNull DatabaseSession session, @NotNull VirtualFile file) {
    // The department title is built from the project, the session's data source and the file.
    super(project, session, file, new DGDepartment.DataEditor(SessionsUtil.getQualifiedClientTitle(project, session.getConnectionPoint().getDataSource(), file)));
    LanguageConsoleImpl console = new LanguageConsoleImpl(getProject(), getDisplayName(), DbSqlUtilCore.getSqlDialect(getDbms()));
    myView = new DatabaseClientLogView(console, this);
    Disposer.register(this, myView);

    // Order matters: the client is attached first, then watched, and then given its first
    // transaction disposable; myTxParent is still null here, so updateTxParent disposes nothing.
    mySession.attach(this);
    new StateWatcher.ClientWatcher(this);
    updateTxParent();
  }

  @Override
  public boolean getAutoClose() {
    return true;
  }

  @Override
  public @NotNull Disposable getTxDisposable() {
    return myTxParent;
  }

  @Override
  public @NotNull DataRequest.Owner getParentOwner() {
    return mySession;
  }

  @Override
  public void setSession(@NotNull DatabaseSession session) {
    // Renewing first disposes everything registered under the old transaction parent, then
    // registers a new one under this client.
    updateTxParent();
    // Captured before super.setSession replaces mySession, so that exchange is called on the
    // session being left.
    DatabaseSession prevSession = mySession;
    super.setSession(session);
    prevSession.exchange(this, session);
  }

  @Override
  public @NotNull String getTitle() {
    return SessionsUtil.getClientTitle(myFile);
  }

  @Override
  public @NotNull DatabaseSession getSession() {
    return super.getSession();
  }

  @Override
  public void detached(DatabaseSessionClient.@NotNull DetachTrigger trigger) {
    // Only a detach requested by the user closes the editor; any other trigger leaves the file
    // open.
    if (trigger == DetachTrigger.USER_REQUEST) {
      FileEditorManager.getInstance(getProject()).closeFile(myFile);
    }
  }

  @Override
  public boolean isActive() {
    return true;
  }

  @Override
  public boolean getShowOnActivity() {
    return false;
  }

  @Override
  public boolean focusOnError(@NotNull DataRequest.Context context) {
    return true;
  }

  @Override
  public boolean showOnAttention(@NotNull DataRequest.Context context) {
    return false;
  }

  @Nullable
  @Override
  public SearchPath getSearchPath() {
    SearchPath resolved = SearchPath.of(ObjectPaths.of(getDatabaseTable()));
    // A table whose path cannot be turned into a search path gives no search path at all.
    if (resolved == null) return null;
    // dialects qualifying by schema switch the schema, the others switch the database
    DatabaseDialectEx dialect = getDatabaseDialect();
    return dialect.supportsQualificationBySchema() ? DbImplUtil.getSchemaToSwitch(resolved) : DbImplUtil.getDatabaseToSwitch(resolved);
  }

  @Override
  public boolean cleanup() {
    return false;
  }

  @Override
  public @NotNull Icon getIcon() {
    // Falls back to the generic data tables icon when the file is not a database element file,
    // when the element is not found, or when the element has no icon.
    DatabaseElementVirtualFileImpl file = ObjectUtils.tryCast(myFile, DatabaseElementVirtualFileImpl.class);
    DbElement element = file == null ? null : file.findElement(getProject());
    Icon icon = element == null ? null : element.getIcon();
    return ObjectUtils.notNull(icon, AllIcons.Nodes.DataTables);
  }

  @Override
  public boolean isValid() {
    return !myDisposed && myView.isValid() && DataSourceUtil.isDataSourceValid(
      DbPsiFacade.getInstance(getProject()), getSession().getTarget().getDataSource());
  }

  @Override
  public @NotNull LogView<DatabaseSessionClientWithFile> getView() {
    return myView;
  }

  @Override
  public void beforeTreeDispose() {
    myDisposed = true;
  }

  private void updateTxParent() {
    // The previous parent is disposed before being replaced, so that nothing stays registered
    // under a stale transaction.
    if (myTxParent != null) Disposer.dispose(myTxParent);
    myTxParent = Disposer.newDisposable();
    Disposer.register(this, myTxParent);
  }
}
