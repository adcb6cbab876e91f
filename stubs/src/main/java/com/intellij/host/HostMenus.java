// Stand-in for the host platform: the menus as they show.
package com.intellij.host;

import com.intellij.idea.Main;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Separator;

import java.io.PrintStream;

public final class HostMenus {
  private HostMenus() {}

  /**
   * The typed command {@code menu GROUP}: lists the entries the group shows, in order, by id ("-----" for a separator);
   * {@code menu GROUP -> ENTRY} clicks the entry (by id or text): its update, then, when it is enabled, the action.
   */
  public static void command(HostProject project, String id, PrintStream out) {
    int arrow = id.indexOf("->");
    if (arrow >= 0) {
      click(project, id.substring(0, arrow).trim(), id.substring(arrow + 2).trim(), out);
      return;
    }
    if (!(ActionManager.getInstance().getAction(id) instanceof ActionGroup group)) {
      out.println("no group " + id);
      return;
    }
    AnActionEvent event = AnActionEvent.createFromAnAction(group, null, "Main", Main.dataContext(project));
    for (AnAction child : group.getChildren(event)) {
      String childId = ActionManager.getInstance().getId(child);
      out.println(child instanceof Separator ? "-----" : childId != null ? childId : String.valueOf(child.getTemplateText()));
    }
  }

  private static void click(HostProject project, String id, String entry, PrintStream out) {
    if (!(ActionManager.getInstance().getAction(id) instanceof ActionGroup group)) {
      out.println("no group " + id);
      return;
    }
    HostApplication.getInstance().invokeAndWait(() -> {
      AnActionEvent groupEvent = AnActionEvent.createFromAnAction(group, null, "Main", Main.dataContext(project));
      for (AnAction child : group.getChildren(groupEvent)) {
        String childId = ActionManager.getInstance().getId(child);
        if (!entry.equals(childId) && !entry.equals(child.getTemplateText())) continue;
        AnActionEvent event = AnActionEvent.createFromAnAction(child, null, "Main", Main.dataContext(project));
        child.update(event);
        if (event.getPresentation().isEnabledAndVisible()) {
          child.actionPerformed(event);
          out.println("performed " + entry);
        }
        else {
          out.println("disabled " + entry);
        }
        return;
      }
      out.println("no entry " + entry + " in " + id);
    });
  }
}
