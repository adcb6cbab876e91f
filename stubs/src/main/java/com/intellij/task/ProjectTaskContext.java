// Stand-in for the host platform.
package com.intellij.task;

import com.intellij.openapi.util.UserDataHolderBase;
import java.util.UUID;

/** What one run of build tasks shares: its session id and user data. */
public class ProjectTaskContext extends UserDataHolderBase {
  private final Object sessionId;

  public ProjectTaskContext() {
    this(UUID.randomUUID());
  }

  public ProjectTaskContext(Object sessionId) {
    this.sessionId = sessionId;
  }

  public Object getSessionId() {
    return sessionId;
  }

  /** Puts the value under the key and returns this context. */
  public <T> ProjectTaskContext withUserData(com.intellij.openapi.util.Key<T> key, T value) {
    putUserData(key, value);
    return this;
  }
}
