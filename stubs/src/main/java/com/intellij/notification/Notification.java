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
  private boolean suggestionType;
  private volatile boolean expired;
  private final List<Runnable> whenExpired = new ArrayList<>();

  public Notification(String groupId, String content, NotificationType type) {
    this(groupId, "", content, type);
  }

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

  private NotificationListener listener;

  public Notification setListener(NotificationListener listener) {
    this.listener = listener;
    return this;
  }

  public NotificationListener getListener() {
    return listener;
  }

  /** Which of the actions stay in view when there is no room for all (kept as it is: the host list shows them all). */
  public enum CollapseActionsDirection { KEEP_LEFTMOST, KEEP_RIGHTMOST }

  public Notification setCollapseDirection(CollapseActionsDirection direction) {
    return this;
  }

  public Notification addAction(AnAction action) {
    actions.add(action);
    if (action instanceof NotificationAction na) na.addedTo(this);
    return this;
  }

  /** Marks it a suggestion (of a plugin or feature) rather than news. */
  public Notification setSuggestionType(boolean suggestionType) {
    this.suggestionType = suggestionType;
    return this;
  }

  public boolean isSuggestionType() {
    return suggestionType;
  }

  /** Closes it: its actions can no longer be chosen; the whenExpired runnables run once. */
  public void expire() {
    List<Runnable> toRun;
    synchronized (whenExpired) {
      if (expired) return;
      expired = true;
      toRun = new ArrayList<>(whenExpired);
    }
    toRun.forEach(Runnable::run);
  }

  public void whenExpired(Runnable runnable) {
    synchronized (whenExpired) {
      if (!expired) {
        whenExpired.add(runnable);
        return;
      }
    }
    runnable.run();
  }

  public boolean isExpired() {
    return expired;
  }

  public List<AnAction> getActions() {
    return actions;
  }

  public void notify(Project project) {
    if (project != null && com.intellij.ide.util.PropertiesComponent.getInstance(project).getBoolean(doNotAskKey(), false)) return;
    HostNotifications.show(this, project);
  }

  /** Notifications of this group (or display id) are not shown in the project again. */
  public void setDoNotAskFor(Project project) {
    com.intellij.ide.util.PropertiesComponent.getInstance(project).setValue(doNotAskKey(), true);
  }

  private String doNotAskKey() {
    return "Notification.DoNotAsk-" + (myDisplayId != null ? myDisplayId : groupId);
  }

  private String myDisplayId;
  private String subtitle;

  public Notification setSubtitle(String subtitle) {
    this.subtitle = subtitle;
    return this;
  }

  public String getSubtitle() {
    return subtitle;
  }
  private javax.swing.Icon myIcon;

  /** The icon shown with it (the type's icon when none). */
  public Notification setIcon(javax.swing.Icon icon) {
    myIcon = icon;
    return this;
  }

  /** The id of the kind of notification (for the settings of notifications). */
  public Notification setDisplayId(String displayId) {
    myDisplayId = displayId;
    return this;
  }

  public String getDisplayId() {
    return myDisplayId;
  }
}
