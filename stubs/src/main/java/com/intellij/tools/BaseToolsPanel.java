// Stand-in for the host platform.
package com.intellij.tools;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

/**
 * Edits a manager's tools: the list of the tools, buttons to add and remove one, and the fields of the selected one
 * (name, program, arguments, working directory); apply saves the edited copies.
 */
public abstract class BaseToolsPanel<T extends Tool> extends JPanel {
  private final DefaultListModel<T> model = new DefaultListModel<>();
  private final JList<T> list = new JList<>(model);
  private final JTextField nameField = new JTextField();
  private final JTextField programField = new JTextField();
  private final JTextField parametersField = new JTextField();
  private final JTextField workingDirectoryField = new JTextField();

  protected BaseToolsPanel() {
    super(new BorderLayout());
    JPanel buttons = new JPanel();
    JButton add = new JButton("Add");
    JButton remove = new JButton("Remove");
    add.addActionListener(e -> {
      T tool = createTool();
      tool.setName("New Tool");
      model.addElement(tool);
      list.setSelectedValue(tool, true);
    });
    remove.addActionListener(e -> {
      int index = list.getSelectedIndex();
      if (index >= 0) model.remove(index);
    });
    buttons.add(add);
    buttons.add(remove);
    JPanel fields = new JPanel(new GridLayout(0, 2));
    fields.add(new JLabel("Name:"));
    fields.add(nameField);
    fields.add(new JLabel("Program:"));
    fields.add(programField);
    fields.add(new JLabel("Arguments:"));
    fields.add(parametersField);
    fields.add(new JLabel("Working directory:"));
    fields.add(workingDirectoryField);
    list.addListSelectionListener(e -> showSelected());
    for (JTextField field : List.of(nameField, programField, parametersField, workingDirectoryField)) {
      field.addActionListener(e -> storeSelected());
      field.addFocusListener(new java.awt.event.FocusAdapter() {
        @Override
        public void focusLost(java.awt.event.FocusEvent e) {
          storeSelected();
        }
      });
    }
    add(buttons, BorderLayout.NORTH);
    add(new JScrollPane(list), BorderLayout.CENTER);
    add(fields, BorderLayout.SOUTH);
  }

  protected abstract BaseToolManager<T> getToolManager();

  /** A new tool of the manager's kind. */
  protected abstract T createTool();

  /** Keeps the edited tools in the manager. */
  protected abstract void saveTools(List<T> tools);

  private void showSelected() {
    T tool = list.getSelectedValue();
    nameField.setText(tool == null ? "" : tool.getName());
    programField.setText(tool == null || tool.getProgram() == null ? "" : tool.getProgram());
    parametersField.setText(tool == null || tool.getParameters() == null ? "" : tool.getParameters());
    workingDirectoryField.setText(tool == null || tool.getWorkingDirectory() == null ? "" : tool.getWorkingDirectory());
  }

  private void storeSelected() {
    T tool = list.getSelectedValue();
    if (tool == null) return;
    tool.setName(nameField.getText());
    tool.setProgram(programField.getText());
    tool.setParameters(parametersField.getText());
    tool.setWorkingDirectory(workingDirectoryField.getText());
    list.repaint();
  }

  /** Shows copies of the manager's tools. */
  @SuppressWarnings("unchecked")
  public void reset() {
    model.clear();
    for (T tool : getToolManager().getTools()) model.addElement((T)tool.copy());
  }

  public void apply() {
    storeSelected();
    List<T> tools = new ArrayList<>();
    for (int i = 0; i < model.size(); i++) tools.add(model.get(i));
    saveTools(tools);
  }

  public void selectTool(String actionId) {
    for (int i = 0; i < model.size(); i++) {
      if (model.get(i).getActionId().equals(actionId)) list.setSelectedIndex(i);
    }
  }

  public T getSelectedTool() {
    return list.getSelectedValue();
  }
}
