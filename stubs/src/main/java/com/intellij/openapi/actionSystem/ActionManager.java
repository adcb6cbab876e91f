// Stand-in for the host platform.
package com.intellij.openapi.actionSystem;

import com.intellij.host.HostApplication;
import com.intellij.host.HostComponentManager;
import com.intellij.host.PluginRegistry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Actions and groups by id: those of plugin.xml, created on first use, and those registered at run time. */
public class ActionManager {
  private static final ActionManager INSTANCE = new com.intellij.openapi.actionSystem.impl.ActionManagerImpl();
  private final Map<String, AnAction> actions = new LinkedHashMap<>();

  /** A toolbar of the group's actions: a button each, in a row or a column. */
  /** A toolbar of the group (the stand-in's toolbars have no decorations to leave out). */
  public ActionToolbar createActionToolbar(String place, ActionGroup group, boolean horizontal, boolean decorateButtons) {
    return createActionToolbar(place, group, horizontal);
  }

  public ActionToolbar createActionToolbar(String place, ActionGroup group, boolean horizontal) {
    // The component is the host's toolbar class (callers cast it, e.g. to set its mini mode), holding the buttons made here.
    javax.swing.JPanel panel = new com.intellij.openapi.actionSystem.impl.ActionToolbarImpl(place, group, horizontal) {
      @Override
      public void updateActionsImmediately() {
      }
    };
    for (AnAction action : group.getChildren(null)) {
      if (action instanceof Separator) continue;
      String text = action.getTemplatePresentation().getText();
      javax.swing.JButton button = new javax.swing.JButton(text == null ? "" : text);
      button.addActionListener(e -> {
        AnActionEvent event = AnActionEvent.createFromAnAction(action, null, place, DataContext.EMPTY_CONTEXT);
        action.update(event);
        if (event.getPresentation().isEnabled()) action.actionPerformed(event);
      });
      panel.add(new ButtonHolder(button, action));
    }
    return new ActionToolbar() {
      @Override
      public javax.swing.JComponent getComponent() {
        return panel;
      }
    };
  }

  /** A toolbar button as a component that holds its action, as the host's action buttons do. */
  private static final class ButtonHolder extends javax.swing.JPanel implements AnActionHolder {
    private final AnAction myAction;

    ButtonHolder(javax.swing.JButton button, AnAction action) {
      super(new java.awt.BorderLayout());
      myAction = action;
      add(button);
    }

    @Override
    public AnAction getAction() {
      return myAction;
    }
  }

  /** A popup menu of the group's actions. */
  public ActionPopupMenu createActionPopupMenu(String place, ActionGroup group) {
    javax.swing.JPopupMenu menu = com.intellij.ui.PopupHandler.createMenu(group, place, DataContext.EMPTY_CONTEXT);
    return () -> menu;
  }

  public static ActionManager getInstance() {
    return INSTANCE;
  }

  public synchronized AnAction getAction(String id) {
    AnAction action = actions.get(id);
    if (action != null) return action;
    PluginRegistry.Registration r = PluginRegistry.getInstance().actions.get(id);
    if (r == null) return null;
    action = create(id, r);
    actions.put(id, action);
    if (action instanceof DefaultActionGroup group) {
      for (String child : PluginRegistry.getInstance().groupChildren.getOrDefault(id, List.of())) {
        AnAction c = child.equals("-") ? Separator.getInstance() : getAction(child);
        if (c != null) group.add(c);
      }
    }
    return action;
  }

  private static AnAction create(String id, PluginRegistry.Registration r) {
    boolean group = r.element().getTagName().equals("group");
    String cls = r.get("class");
    AnAction action = cls != null ? (AnAction)HostApplication.getInstance().newInstance(HostComponentManager.loadClass(cls))
                                  : group ? new DefaultActionGroup() : null;
    if (action == null) throw new IllegalStateException("action without a class: " + id);
    Presentation p = action.getTemplatePresentation();
    if (r.get("text") != null) p.setText(r.get("text"));
    if (r.get("description") != null) p.setDescription(r.get("description"));
    if (group && action instanceof ActionGroup g && r.get("popup") != null) g.setPopup(Boolean.parseBoolean(r.get("popup")));
    // Its shortcut from the keymap or its registration, as the host's keymap gives a registered action.
    KeyboardShortcut shortcut = INSTANCE.getKeyboardShortcut(id);
    if (shortcut != null) action.setShortcutSet(new CustomShortcutSet(shortcut));
    return action;
  }

  /** Creates the action or group a registration describes, without children; for the managers that extend this one. */
  protected static AnAction createRegistered(String id, PluginRegistry.Registration r) {
    return create(id, r);
  }

  public synchronized String getId(AnAction action) {
    for (Map.Entry<String, AnAction> e : actions.entrySet()) {
      if (e.getValue() == action) return e.getKey();
    }
    return null;
  }

  public synchronized void registerAction(String id, AnAction action) {
    actions.put(id, action);
  }

  public synchronized void unregisterAction(String id) {
    actions.remove(id);
  }

  /** Every registered id (plugin.xml first, then run-time registrations) that starts with the prefix. */
  public synchronized List<String> getActionIdList(String prefix) {
    List<String> ids = new ArrayList<>();
    for (String id : PluginRegistry.getInstance().actions.keySet()) {
      if (id.startsWith(prefix)) ids.add(id);
    }
    for (String id : actions.keySet()) {
      if (id.startsWith(prefix) && !ids.contains(id)) ids.add(id);
    }
    return ids;
  }

  /** The action's first keyboard shortcut: from the default keymap (keymaps/$default.xml), else from its plugin.xml registration; null if none. */
  public KeyboardShortcut getKeyboardShortcut(String actionId) {
    String keystroke = null;
    try (java.io.InputStream in = ActionManager.class.getClassLoader().getResourceAsStream("keymaps/$default.xml")) {
      if (in != null) {
        org.w3c.dom.NodeList list = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("action");
        for (int i = 0; i < list.getLength() && keystroke == null; i++) {
          org.w3c.dom.Element a = (org.w3c.dom.Element)list.item(i);
          org.w3c.dom.NodeList shortcuts = a.getElementsByTagName("keyboard-shortcut");
          if (a.getAttribute("id").equals(actionId) && shortcuts.getLength() > 0) {
            keystroke = ((org.w3c.dom.Element)shortcuts.item(0)).getAttribute("first-keystroke");
          }
        }
      }
    }
    catch (Exception e) {
      throw new IllegalStateException("cannot read the default keymap", e);
    }
    PluginRegistry.Registration r = PluginRegistry.getInstance().actions.get(actionId);
    if (keystroke == null && r != null && r.element().getElementsByTagName("keyboard-shortcut").getLength() > 0) {
      keystroke = ((org.w3c.dom.Element)r.element().getElementsByTagName("keyboard-shortcut").item(0)).getAttribute("first-keystroke");
    }
    javax.swing.KeyStroke stroke = keystroke == null ? null : javax.swing.KeyStroke.getKeyStroke(keystroke);
    return stroke == null ? null : new KeyboardShortcut(stroke, null);
  }

  public boolean isGroup(String id) {
    return getAction(id) instanceof ActionGroup;
  }

  /** The action, or the stub of a registered action not made yet (here: the action). */
  public AnAction getActionOrStub(String id) {
    return getAction(id);
  }
}
