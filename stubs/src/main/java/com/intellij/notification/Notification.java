// Stand-in for the host platform.
package com.intellij.notification;

import com.intellij.host.HostNotifications;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

/** A notification: shown by notify, which puts it in the host's list of notifications (see HostNotifications). */
public class Notification {
  private final String groupId;
  private final String title;
  private final String content;
  private final NotificationType type;
  private final List<AnAction> actions = new ArrayList<>();

  public Notification(String groupId, String title, String content, NotificationType type) {
    this.groupId = groupId;
    this.title = title;
    this.content = content;
    this.type = type;
  }

  public String getGroupId() {
    return groupId;
  }

  public String getTitle() {
    return title;
  }

  public String getContent() {
    return content;
  }

  public NotificationType getType() {
    return type;
  }

  public Notification addAction(AnAction action) {
    actions.add(action);
    return this;
  }

  public List<AnAction> getActions() {
    return actions;
  }

  public void notify(Project project) {
    HostNotifications.show(this, project);
  }
}
