// Stand-in for the host platform: the notifications shown, in order, and the typed command that lists them or runs one's action.
package com.intellij.host;

import com.intellij.idea.Main;
import com.intellij.notification.Notification;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class HostNotifications {
  private static final List<Notification> shown = new CopyOnWriteArrayList<>();

  private HostNotifications() {}

  public static void show(Notification notification, Project project) {
    shown.add(notification);
    System.out.println("notification: " + describe(notification));
  }

  public static List<Notification> shown() {
    return new ArrayList<>(shown);
  }

  /** Runs the notification's action whose text is actionText, with the project's data context. */
  public static void perform(Notification notification, String actionText, HostProject project) {
    for (AnAction action : notification.getActions()) {
      if (actionText.equals(action.getTemplateText())) {
        AnActionEvent event = AnActionEvent.createFromAnAction(action, null, "Notification", Main.dataContext(project));
        HostApplication.getInstance().invokeAndWait(() -> action.actionPerformed(event));
        return;
      }
    }
    throw new IllegalArgumentException("no action " + actionText + " in " + describe(notification));
  }

  /** The typed command "notifications": lists the notifications shown; "notifications N ACTION" runs an action of the Nth. */
  public static void command(HostProject project, String argument, PrintStream out) {
    if (argument.isEmpty()) {
      for (int i = 0; i < shown.size(); i++) out.println((i + 1) + ". " + describe(shown.get(i)));
      return;
    }
    String[] parts = argument.split(" ", 2);
    perform(shown.get(Integer.parseInt(parts[0]) - 1), parts.length > 1 ? parts[1] : "", project);
    out.println("performed " + parts[1]);
  }

  /** The event log's categories (registered as notification.eventLogCategory): the list names those a notification is in. */
  private static final com.intellij.openapi.extensions.ExtensionPointName<com.intellij.notification.EventLogCategory> EVENT_LOG_CATEGORIES =
    com.intellij.openapi.extensions.ExtensionPointName.create("com.intellij.notification.eventLogCategory");

  private static String describe(Notification n) {
    StringBuilder sb = new StringBuilder("[" + n.getGroupId() + "] " + n.getTitle());
    if (n.getContent() != null && !n.getContent().isEmpty()) sb.append(": ").append(n.getContent());
    for (AnAction action : n.getActions()) sb.append(" [").append(action.getTemplateText()).append("]");
    for (com.intellij.notification.EventLogCategory category : EVENT_LOG_CATEGORIES.getExtensionList()) {
      if (category.acceptsNotification(n.getGroupId())) sb.append(" {event log: ").append(category.getDisplayName()).append("}");
    }
    return sb.toString();
  }
}
