// Stand-in for the host platform.
package com.intellij.notification;

/** A category of the event log (registered as notification.eventLogCategory): the notification groups it takes. */
public abstract class EventLogCategory {
  private final String myDisplayName;

  protected EventLogCategory(String displayName) {
    myDisplayName = displayName;
  }

  public String getDisplayName() {
    return myDisplayName;
  }

  public abstract boolean acceptsNotification(String groupId);
}
