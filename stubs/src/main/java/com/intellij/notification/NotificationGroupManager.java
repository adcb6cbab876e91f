// Stand-in for the host platform.
package com.intellij.notification;

import com.intellij.host.PluginRegistry;

/** The notification groups registered in plugin.xml (notificationGroup extensions, by id). */
public final class NotificationGroupManager {
  private static final NotificationGroupManager INSTANCE = new NotificationGroupManager();

  public static NotificationGroupManager getInstance() {
    return INSTANCE;
  }

  /** The group registered under the id, or null. */
  public NotificationGroup getNotificationGroup(String groupId) {
    for (PluginRegistry.Registration r : PluginRegistry.getInstance().extensions("com.intellij.notificationGroup")) {
      if (groupId.equals(r.get("id"))) return new NotificationGroup(groupId);
    }
    return null;
  }
}
