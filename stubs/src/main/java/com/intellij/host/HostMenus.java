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

  /** The typed command {@code menu GROUP}: lists the entries the group shows, in order, by id ("-----" for a separator). */
  public static void command(HostProject project, String id, PrintStream out) {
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
}
