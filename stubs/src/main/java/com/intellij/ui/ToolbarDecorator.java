// Stand-in for the host platform: puts a table, list or tree under a row of add/remove/edit/move buttons.
package com.intellij.ui;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.util.ui.ListTableModel;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

public class ToolbarDecorator {
  private final JComponent myComponent;
  private AnActionButtonRunnable myAddAction;
  private AnActionButtonRunnable myRemoveAction;
  private AnActionButtonRunnable myEditAction;
  private AnActionButtonRunnable myUpAction;
  private AnActionButtonRunnable myDownAction;
  private AnActionButtonUpdater myAddUpdater;
  private AnActionButtonUpdater myRemoveUpdater;
  private AnActionButtonUpdater myEditUpdater;
  private final List<AnAction> myExtraActions = new ArrayList<>();
  private Dimension myPreferredSize;
  private boolean myToolbarVisible = true;

  /** The add/remove buttons of a data import/export (kept for the names; they are extra actions). */
  public static final class Import {}

  public static final class Export {}

  private ToolbarDecorator(JComponent component) {
    myComponent = component;
  }

  public static ToolbarDecorator createDecorator(JTable table) {
    return new ToolbarDecorator(table);
  }

  public static <T> ToolbarDecorator createDecorator(JList<T> list) {
    return new ToolbarDecorator(list);
  }

  public static ToolbarDecorator createDecorator(JTree tree) {
    return new ToolbarDecorator(tree);
  }

  public ToolbarDecorator setAddAction(AnActionButtonRunnable action) {
    myAddAction = action;
    return this;
  }

  public ToolbarDecorator setRemoveAction(AnActionButtonRunnable action) {
    myRemoveAction = action;
    return this;
  }

  public ToolbarDecorator setEditAction(AnActionButtonRunnable action) {
    myEditAction = action;
    return this;
  }

  public ToolbarDecorator setMoveUpAction(AnActionButtonRunnable action) {
    myUpAction = action;
    return this;
  }

  public ToolbarDecorator setMoveDownAction(AnActionButtonRunnable action) {
    myDownAction = action;
    return this;
  }

  public ToolbarDecorator setAddActionUpdater(AnActionButtonUpdater updater) {
    myAddUpdater = updater;
    return this;
  }

  public ToolbarDecorator setRemoveActionUpdater(AnActionButtonUpdater updater) {
    myRemoveUpdater = updater;
    return this;
  }

  public ToolbarDecorator setEditActionUpdater(AnActionButtonUpdater updater) {
    myEditUpdater = updater;
    return this;
  }

  public ToolbarDecorator disableAddAction() {
    myAddAction = null;
    return this;
  }

  public ToolbarDecorator disableRemoveAction() {
    myRemoveAction = null;
    return this;
  }

  public ToolbarDecorator disableUpDownActions() {
    myUpAction = null;
    myDownAction = null;
    return this;
  }

  public ToolbarDecorator addExtraAction(AnAction action) {
    myExtraActions.add(action);
    return this;
  }

  public ToolbarDecorator addExtraActions(AnAction... actions) {
    myExtraActions.addAll(List.of(actions));
    return this;
  }

  private String myAddActionName = "+";
  private String myRemoveActionName = "-";

  public ToolbarDecorator setAddActionName(String name) {
    myAddActionName = name;
    return this;
  }

  public ToolbarDecorator setRemoveActionName(String name) {
    myRemoveActionName = name;
    return this;
  }

  public ToolbarDecorator setPreferredSize(Dimension size) {
    myPreferredSize = size;
    return this;
  }

  public ToolbarDecorator setToolbarPosition(Object position) {
    return this;
  }

  public ToolbarDecorator setPanelBorder(javax.swing.border.Border border) {
    return this;
  }

  public ToolbarDecorator setScrollPaneBorder(javax.swing.border.Border border) {
    return this;
  }

  public ToolbarDecorator setVisibleRowCount(int rowCount) {
    return this;
  }

  public ToolbarDecorator setForcedDnD() {
    return this;
  }

  public ToolbarDecorator setToolbarBorder(javax.swing.border.Border border) {
    return this;
  }

  public ToolbarDecorator disableUpAction() {
    myUpAction = null;
    return this;
  }

  public ToolbarDecorator disableDownAction() {
    myDownAction = null;
    return this;
  }

  private final CommonActionsPanel myActionsPanel = new CommonActionsPanel();

  /** The panel of the buttons (filled by createPanel). */
  public CommonActionsPanel getActionsPanel() {
    return myActionsPanel;
  }

  /** The component in a scroll pane under the buttons (default moves for table models and list models). */
  public JPanel createPanel() {
    JPanel panel = new JPanel(new BorderLayout());
    CommonActionsPanel buttons = myActionsPanel;
    addButton(buttons, myAddActionName, myAddAction, myAddUpdater);
    addButton(buttons, myRemoveActionName, myRemoveAction, myRemoveUpdater);
    addButton(buttons, "Edit", myEditAction, myEditUpdater);
    addButton(buttons, "Up", myUpAction, null);
    addButton(buttons, "Down", myDownAction, null);
    for (AnAction action : myExtraActions) {
      String text = action.getTemplatePresentation().getText();
      JButton b = new JButton(text == null ? "" : text);
      b.addActionListener(e -> {
        AnActionEvent event = AnActionEvent.createFromAnAction(action, null, "ToolbarDecorator", dataContext());
        action.update(event);
        if (event.getPresentation().isEnabled()) action.actionPerformed(event);
      });
      buttons.add(b);
    }
    buttons.setVisible(myToolbarVisible);
    panel.add(buttons, BorderLayout.NORTH);
    JScrollPane pane = new JScrollPane(myComponent);
    if (myPreferredSize != null) pane.setPreferredSize(myPreferredSize);
    panel.add(pane, BorderLayout.CENTER);
    return panel;
  }

  private DataContext dataContext() {
    return com.intellij.ide.DataManager.getInstance().getDataContext(myComponent);
  }

  private void addButton(CommonActionsPanel buttons, String text, AnActionButtonRunnable action, AnActionButtonUpdater updater) {
    if (action == null) return;
    AnActionButton button = new AnActionButton(text) {
      @Override
      public void actionPerformed(AnActionEvent e) {
        action.run(this);
      }
    };
    button.setContextComponent(myComponent);
    JButton b = new JButton(text);
    b.addActionListener(e -> {
      AnActionEvent event = AnActionEvent.createFromAnAction(button, null, "ToolbarDecorator", dataContext());
      if (updater == null || updater.isEnabled(event)) action.run(button);
    });
    buttons.add(b);
  }
}
