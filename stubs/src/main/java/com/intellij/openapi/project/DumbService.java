// Stand-in for the host platform.
package com.intellij.openapi.project;

import com.intellij.util.messages.Topic;

/** Indexing ("dumb mode") of a project; its start and end are published on DUMB_MODE. */
public class DumbService {
  @Topic.ProjectLevel
  public static final Topic<DumbModeListener> DUMB_MODE = new Topic<>("dumb mode", DumbModeListener.class);

  public interface DumbModeListener {
    default void enteredDumbMode() {}

    default void exitDumbMode() {}
  }
}
