// Stand-in for the host platform.
package com.intellij.execution.impl;

import com.intellij.openapi.util.Key;

/** What the run framework keeps on a run's content and build descriptors. */
public final class ExecutionManagerImpl {
  /** The session a run's content belongs to, so that a later run of the same session reuses it. */
  public static final Key<Object> EXECUTION_SESSION_ID_KEY = Key.create("EXECUTION_SESSION_ID_KEY");

  private ExecutionManagerImpl() {}
}
