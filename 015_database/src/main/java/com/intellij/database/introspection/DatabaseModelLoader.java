package com.intellij.database.introspection;

import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;

/** The loading of data sources' models by introspection: its listeners (application listeners of TOPIC) hear each session start and finish. */
public final class DatabaseModelLoader {
  public static final Topic<Listener> TOPIC = new Topic<>("database model loading", Listener.class);

  private DatabaseModelLoader() {
  }

  /** How a session ended. */
  public enum FinishedState { SUCCESS, CANCELLED, FAILED }

  public interface Listener {
    default void started(@NotNull DatabaseIntrospectionSession session) {
    }

    default void finished(@NotNull DatabaseIntrospectionSession session, @NotNull FinishedState result) {
    }
  }
}
