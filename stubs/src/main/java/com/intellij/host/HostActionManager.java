// Stand-in for the host platform: the action manager as an application service (service<ActionManager>()).
package com.intellij.host;

import com.intellij.openapi.actionSystem.ActionManager;

/** Registered as the ActionManager service: the service made of it is its INSTANCE, the one action manager. */
public final class HostActionManager {
  public static final ActionManager INSTANCE = ActionManager.getInstance();

  private HostActionManager() {}

  /**
   * The typed command "keystroke ID ID...": the actions one shortcut is bound to, in the keymap's order. As the host's dispatcher
   * does, every registered action promoter (com.intellij.actionPromoter) drops what it suppresses and moves what it promotes to the
   * front, in the command's data context; the order is printed, then the first action enabled there is performed.
   */
  public static void keystroke(HostProject project, String argument, java.io.PrintStream out) {
    java.util.List<com.intellij.openapi.actionSystem.AnAction> actions = new java.util.ArrayList<>();
    for (String id : argument.trim().split("\\s+")) {
      com.intellij.openapi.actionSystem.AnAction action = INSTANCE.getAction(id);
      if (action == null) out.println("no action " + id);
      else actions.add(action);
    }
    com.intellij.openapi.actionSystem.DataContext context = com.intellij.idea.Main.dataContext(project);
    for (com.intellij.openapi.actionSystem.ActionPromoter promoter :
      com.intellij.openapi.extensions.ExtensionPointName.<com.intellij.openapi.actionSystem.ActionPromoter>create("com.intellij.actionPromoter").getExtensionList()) {
      actions.removeAll(promoter.suppress(java.util.List.copyOf(actions), context));
      java.util.List<com.intellij.openapi.actionSystem.AnAction> promoted = new java.util.ArrayList<>(promoter.promote(java.util.List.copyOf(actions), context));
      promoted.retainAll(actions);
      actions.removeAll(promoted);
      actions.addAll(0, new java.util.LinkedHashSet<>(promoted));
    }
    out.println("order: " + String.join(" ", actions.stream().map(INSTANCE::getId).toList()));
    for (com.intellij.openapi.actionSystem.AnAction action : actions) {
      com.intellij.openapi.actionSystem.AnActionEvent event =
        com.intellij.openapi.actionSystem.AnActionEvent.createFromAnAction(action, null, "Keyboard", context);
      boolean[] performed = {false};
      HostApplication.getInstance().invokeAndWait(() -> {
        action.update(event);
        if (!event.getPresentation().isEnabledAndVisible()) return;
        action.actionPerformed(event);
        performed[0] = true;
      });
      if (performed[0]) {
        out.println("performed " + INSTANCE.getId(action));
        return;
      }
    }
    out.println("none enabled");
  }
}
