// Stand-in for the host platform.
package com.intellij.tools;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

/** Chooses one of a tool manager's tools: a combo box of the tools, and a button that opens the tools dialog. */
public abstract class BaseToolSelectComboBox<T extends Tool> extends JPanel {
  private final JComboBox<T> comboBox = new JComboBox<>();
  private final JButton button = new JButton("...");

  protected BaseToolSelectComboBox() {
    super(new BorderLayout());
    comboBox.setRenderer(new DefaultListCellRenderer() {
      @Override
      public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        return super.getListCellRendererComponent(list, value instanceof Tool tool ? tool.getName() : "", index, isSelected, cellHasFocus);
      }
    });
    comboBox.setModel(new DefaultComboBoxModel<>(new java.util.Vector<>(getComboBoxElements())));
    button.addActionListener(e -> {
      T selected = getSelectedTool();
      ToolSelectDialog dialog = getToolSelectDialog(selected == null ? null : selected.getActionId());
      if (dialog.showAndGet() && dialog.getSelectedTool() != null) selectTool(dialog.getSelectedTool().getActionId());
    });
    add(comboBox, BorderLayout.CENTER);
    add(button, BorderLayout.EAST);
  }

  protected abstract BaseToolManager<? extends T> getToolManager();

  protected abstract ToolSelectDialog getToolSelectDialog(String toolIdToSelect);

  public JComboBox<T> getComboBox() {
    return comboBox;
  }

  /** The tools to choose from: the manager's enabled ones. */
  protected List<T> getComboBoxElements() {
    List<T> result = new ArrayList<>();
    for (T tool : getToolManager().getTools()) {
      if (tool.isEnabled()) result.add(tool);
    }
    return result;
  }

  @SuppressWarnings("unchecked")
  public T getSelectedTool() {
    return (T)comboBox.getSelectedItem();
  }

  /** Selects the tool of the action id; null selects none; a tool the manager does not have any more stays selected. */
  public T selectTool(String actionId) {
    if (actionId == null) {
      comboBox.setSelectedItem(null);
      return null;
    }
    T tool = getToolManager().findTool(actionId);
    if (tool == null) {
      T current = getSelectedTool();
      return current != null && actionId.equals(current.getActionId()) ? current : null;
    }
    comboBox.setSelectedItem(tool);
    return tool;
  }
}
