// Stand-in for the host platform.
package com.intellij.openapi.project;

import com.intellij.util.messages.Topic;

/** Indexing ("dumb mode") of a project; its start and end are published on DUMB_MODE. */
public class DumbService {
  @Topic.ProjectLevel
  public static final Topic<DumbModeListener> DUMB_MODE = new Topic<>("dumb mode", DumbModeListener.class);

  private static final DumbService INSTANCE = new DumbService();

  /** The project's service; no indexing runs here, so the project is never in dumb mode. */
  public static DumbService getInstance(Project project) {
    return INSTANCE;
  }

  /** The component shown in place of one that needs the indexes while they are built: the component itself, as none are built. */
  public javax.swing.JComponent wrapGently(javax.swing.JComponent dumbUnawareContent, com.intellij.openapi.Disposable parentDisposable) {
    return dumbUnawareContent;
  }

  public interface DumbModeListener {
    default void enteredDumbMode() {}

    default void exitDumbMode() {}
  }
}
