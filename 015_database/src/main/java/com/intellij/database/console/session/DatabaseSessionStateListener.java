package com.intellij.database.console.session;

import com.intellij.database.console.client.VisibleDatabaseSessionClient;
import org.jetbrains.annotations.NotNull;

import java.util.EventListener;

/** Hears the changes of sessions: their state, and the clients attached and detached. */
public interface DatabaseSessionStateListener extends EventListener {
  void stateChanged(@NotNull ChangeEvent event);

  void clientAttached(@NotNull VisibleDatabaseSessionClient client);

  void clientDetached(@NotNull VisibleDatabaseSessionClient client);

  /** The session got another title. */
  default void renamed(@NotNull DatabaseSession session) {
  }

  default void connected(@NotNull DatabaseSession session) {
  }

  default void disconnected(@NotNull DatabaseSession session) {
  }

  /** The client moved from one session to another. */
  default void clientReattached(@NotNull VisibleDatabaseSessionClient client, @NotNull DatabaseSession from, @NotNull DatabaseSession to) {
  }

  /** A change of a session's state. */
  final class ChangeEvent {
    public enum EventType {STARTED, PROGRESS, PUBLISHED, FINISHED}

    private final DatabaseSession mySession;
    private final EventType myType;

    public ChangeEvent(@NotNull DatabaseSession session, @NotNull EventType type) {
      mySession = session;
      myType = type;
    }

    public @NotNull DatabaseSession getSession() {
      return mySession;
    }

    public @NotNull EventType getType() {
      return myType;
    }
  }

  /** A listener that needs only some of the events. */
  class Adapter implements DatabaseSessionStateListener {
    @Override
    public void stateChanged(@NotNull ChangeEvent event) {
    }

    @Override
    public void clientAttached(@NotNull VisibleDatabaseSessionClient client) {
    }

    @Override
    public void clientDetached(@NotNull VisibleDatabaseSessionClient client) {
    }
  }
}
