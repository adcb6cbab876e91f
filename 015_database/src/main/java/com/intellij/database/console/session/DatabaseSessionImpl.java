package com.intellij.database.console.session;

import com.intellij.database.DataBus;
import com.intellij.database.console.JdbcEngine;
import com.intellij.database.console.client.DatabaseSessionClient;
import com.intellij.database.console.client.DatabaseSessionClientWithFile;
import com.intellij.database.console.client.VisibleDatabaseSessionClient;
import com.intellij.database.dataSource.DatabaseConnectionPoint;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A session of a data source: its clients share one bus, whose producer is the session's {@link JdbcEngine} (one connection,
 * opened on the first request, and the requests run one at a time on it).
 */
final class DatabaseSessionImpl extends UserDataHolderBase implements DatabaseSession {
  private final Project myProject;
  private final DatabaseConnectionPoint myPoint;
  private volatile String myTitle;
  private final DataBus.Bus myBus = DataBus.create(null);
  private final JdbcEngine myEngine;
  private final List<DatabaseSessionClient> myClients = new CopyOnWriteArrayList<>();
  private volatile boolean myDisposed;

  DatabaseSessionImpl(@NotNull Project project, @NotNull DatabaseConnectionPoint point, @NotNull String title) {
    myProject = project;
    myPoint = point;
    myTitle = title;
    myEngine = new JdbcEngine(this, myBus);
    myBus.setDataProducer(myEngine);
    Disposer.register(project, this);
  }

  @Override
  public @NotNull Project getProject() {
    return myProject;
  }

  @Override
  public @NotNull String getTitle() {
    return myTitle;
  }

  @Override
  public void setTitle(@NotNull String title) {
    myTitle = title;
    publisher().renamed(this);
  }

  @Override
  public @NotNull DatabaseConnectionPoint getConnectionPoint() {
    return myPoint;
  }

  @Override
  public @NotNull State getState() {
    return myEngine.getState();
  }

  @Override
  public @NotNull DataBus.Consuming getMessageBus() {
    return myBus;
  }

  @Override
  public @NotNull List<VisibleDatabaseSessionClient> getClients() {
    return myClients.stream().filter(c -> c instanceof VisibleDatabaseSessionClient).map(c -> (VisibleDatabaseSessionClient)c).toList();
  }

  @Override
  public DatabaseSessionClientWithFile @NotNull [] getClientsWithFile() {
    return myClients.stream().filter(c -> c instanceof DatabaseSessionClientWithFile).toArray(DatabaseSessionClientWithFile[]::new);
  }

  @Override
  public void attach(@NotNull DatabaseSessionClient client) {
    myClients.add(client);
    // A disposed client (a console replaced or detached) leaves the session.
    if (client instanceof VisibleDatabaseSessionClient visible) Disposer.register(visible, () -> detach(client));
    if (client instanceof VisibleDatabaseSessionClient visible) publisher().clientAttached(visible);
  }

  @Override
  public void detach(@NotNull DatabaseSessionClient client) {
    if (myClients.remove(client) && client instanceof VisibleDatabaseSessionClient visible) publisher().clientDetached(visible);
  }

  @Override
  public void exchange(@NotNull VisibleDatabaseSessionClient client, @NotNull DatabaseSession to) {
    myClients.remove(client);
    to.attach(client);
    publisher().clientReattached(client, this, to);
  }

  @Override
  public boolean isConnected() {
    return myEngine.getCurrentConnectionIfReady() != null;
  }

  @Override
  public boolean isValid() {
    return !myDisposed;
  }

  @Override
  public boolean isInternal() {
    return false;
  }

  @Override
  public void setAutoCommit(boolean autoCommit) {
    myEngine.setAutoCommit(this, autoCommit);
  }

  @Override
  public @NotNull DataRequest.TxMarker getCurrentTx() {
    return myEngine.getCurrentTx();
  }

  @Override
  public void setTxIsolation(int level) {
    myEngine.setTxIsolation(level);
  }

  @Override
  public int getTxIsolation() {
    return myEngine.getTxIsolation();
  }

  @Override
  public boolean isCancelled() {
    return myEngine.isCancelled();
  }

  /** Closes the session: its connection is closed and the manager forgets it. */
  @Override
  public void dispose() {
    if (myDisposed) return;
    myDisposed = true;
    myEngine.close();
    DatabaseSessionManager.sessionClosed(this);
    ApplicationManager.getApplication().getMessageBus().syncPublisher(DatabaseSessionManager.getTopic()).sessionClosed(this);
  }

  static @NotNull DatabaseSessionStateListener publisher() {
    return ApplicationManager.getApplication().getMessageBus().syncPublisher(DatabaseSession.getTopic());
  }

  @Override
  public String toString() {
    return SessionsUtil.getQualifiedSessionTitle(this);
  }
}
