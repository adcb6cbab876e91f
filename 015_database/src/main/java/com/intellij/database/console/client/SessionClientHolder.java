package com.intellij.database.console.client;

import com.intellij.database.console.session.DatabaseSession;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** Makes the session clients of one kind (T) from their parameters (U) and keeps track of them. */
public abstract class SessionClientHolder<T extends SessionClient<?>, U extends SessionClientHolder.Parameters> {
  public static final DataKey<SessionClient<?>> CLIENT_KEY = DataKey.create("DATABASE_SESSION_CLIENT");

  private final Class<T> myClientClass;

  protected SessionClientHolder(@NotNull Class<T> clientClass) {
    myClientClass = clientClass;
  }

  public @NotNull Class<T> getClientClass() {
    return myClientClass;
  }

  public @NotNull T createClient(@NotNull U parameters) {
    T client = createClientInner(parameters);
    register(parameters.project, client);
    return client;
  }

  /** The client of this kind that the action's context holds, if any. */
  public @Nullable T getClient(@NotNull AnActionEvent e) {
    SessionClient<?> client = e.getData(CLIENT_KEY);
    return myClientClass.isInstance(client) ? myClientClass.cast(client) : null;
  }

  protected abstract @NotNull List<T> getActiveClients(@NotNull Project project);

  protected abstract void register(@NotNull Project project, @NotNull T client);

  protected abstract @NotNull T createClientInner(@NotNull U parameters);

  /** What every client is made from: the project and the session it attaches to. */
  public static class Parameters {
    public final Project project;
    public final DatabaseSession session;

    public Parameters(@NotNull Project project, @NotNull DatabaseSession session) {
      this.project = project;
      this.session = session;
    }
  }
}
