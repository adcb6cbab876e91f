// Stand-in for the host platform: shows an action group as a context menu of a component on the popup trigger.
package com.intellij.ui;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Separator;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public abstract class PopupHandler extends MouseAdapter {
  /** The client properties of a component with a context menu: its group and place (the typed command "select" reads them). */
  public static final String GROUP = "host.popup.group";
  public static final String PLACE = "host.popup.place";

  public abstract void invokePopup(Component comp, int x, int y);

  @Override
  public void mousePressed(MouseEvent e) {
    if (e.isPopupTrigger()) invokePopup(e.getComponent(), e.getX(), e.getY());
  }

  @Override
  public void mouseReleased(MouseEvent e) {
    if (e.isPopupTrigger()) invokePopup(e.getComponent(), e.getX(), e.getY());
  }

  public static PopupHandler installPopupMenu(JComponent component, String groupId, String place) {
    return installPopupMenu(component, (ActionGroup)ActionManager.getInstance().getAction(groupId), place);
  }

  public static PopupHandler installPopupMenu(JComponent component, ActionGroup group, String place) {
    PopupHandler handler = new PopupHandler() {
      @Override
      public void invokePopup(Component comp, int x, int y) {
        if (group == null) return;
        createMenu(group, place, DataManager.getInstance().getDataContext(comp, x, y)).show(comp, x, y);
      }
    };
    component.addMouseListener(handler);
    component.putClientProperty(GROUP, group);
    component.putClientProperty(PLACE, place);
    return handler;
  }

  /** A menu item for each visible action of the group (updated in the context), separators between. */
  public static JPopupMenu createMenu(ActionGroup group, String place, DataContext context) {
    JPopupMenu menu = new JPopupMenu();
    for (AnAction action : group.getChildren(AnActionEvent.createFromAnAction(group, null, place, context))) {
      if (action instanceof Separator) {
        menu.addSeparator();
        continue;
      }
      AnActionEvent event = AnActionEvent.createFromAnAction(action, null, place, context);
      action.update(event);
      if (!event.getPresentation().isVisible()) continue;
      JMenuItem item = new JMenuItem(event.getPresentation().getText());
      item.setEnabled(event.getPresentation().isEnabled());
      item.addActionListener(e -> action.actionPerformed(event));
      menu.add(item);
    }
    return menu;
  }

  public static PopupHandler installPopupMenu(JComponent component, ActionGroup group, String place, Object menuListener) {
    return installPopupMenu(component, group, place);
  }
}
