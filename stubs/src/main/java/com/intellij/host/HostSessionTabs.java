// Stand-in for the host platform: the tabs of a debug session's layout as a typed command.
package com.intellij.host;

import com.intellij.ui.content.Content;
import com.intellij.xdebugger.XDebuggerManager;
import com.intellij.xdebugger.impl.XDebugSessionImpl;
import com.intellij.xdebugger.impl.XDebuggerManagerImpl;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.io.PrintStream;
import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.WindowConstants;

/**
 * "tab": the tabs of the current (or last) debug session (and the last "Got it" tooltip shown). "tab NAME; STEP; ...": in the tab of that name, clicks the buttons
 * of the steps' texts in order, edits the value of a table row for a step ROW=VALUE (a file chooser one opens takes the next "dialog File=PATH" answer) and waits the steps that
 * are numbers (milliseconds), then prints the tab's texts, its empty text and its tables row by row (a tree table's tree all
 * expanded), and shows it in a window when there is a display.
 */
public final class HostSessionTabs {
  private HostSessionTabs() {}

  public static void command(HostProject project, String argument, PrintStream out) throws InterruptedException {
    XDebuggerManagerImpl manager = (XDebuggerManagerImpl)XDebuggerManager.getInstance(project);
    XDebugSessionImpl session = manager.getCurrentSession() != null ? (XDebugSessionImpl)manager.getCurrentSession() : manager.getLastSession();
    if (session == null) {
      out.println("no debug session");
      return;
    }
    String[] steps = argument.split(";");
    String name = steps[0].trim();
    Content tab = null;
    for (Content content : session.getUI().getContents()) {
      if (name.isEmpty()) out.println("tab: " + content.getDisplayName());
      else if (content.getDisplayName().equals(name)) tab = content;
    }
    if (name.isEmpty()) {
      com.intellij.ui.GotItTooltip tooltip = HostUi.lastGotIt();
      if (tooltip != null) out.println("tooltip: " + tooltip.getHeader() + ": " + tooltip.getText());
      return;
    }
    if (tab == null) {
      out.println("no tab " + name);
      return;
    }
    Content selected = tab;
    Component component = tab.getComponent();
    com.intellij.util.ui.LaunchOnShowComponentKt.showWithoutWindow(component);
    for (int i = 1; i < steps.length; i++) {
      String step = steps[i].trim();
      if (step.matches("\\d+")) {
        Thread.sleep(Long.parseLong(step));
        continue;
      }
      int eq = step.indexOf('=');
      HostApplication.getInstance().invokeAndWait(() -> {
        if (eq > 0) {
          edit(component, step.substring(0, eq).trim(), step.substring(eq + 1).trim(), out);
          return;
        }
        AbstractButton button = component instanceof Container c ? button(c, step) : null;
        if (button == null) out.println("no button " + step);
        else button.doClick();
      });
    }
    HostApplication.getInstance().invokeAndWait(() -> {
      out.println("tab " + name);
      print(component, out);
      if (GraphicsEnvironment.isHeadless()) return;
      JFrame frame = new JFrame(name);
      frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      session.getUI().selectAndFocus(selected, true, true);
      frame.setContentPane(session.getUI().getComponent());
      frame.setSize(600, 400);
      frame.setVisible(true);
    });
  }

  /** Edits the second cell of the first row whose first cell shows ROW, in the tab's table, as the user would: selects the row, types VALUE, presses Enter. */
  private static void edit(Component component, String row, String value, PrintStream out) {
    JTable table = component instanceof JTable t ? t : component instanceof javax.swing.JComponent c ? com.intellij.util.ui.UIUtil.findComponentOfType(c, JTable.class) : null;
    out.println(table == null ? "no row " + row : editRow(table, row, value));
  }

  /** Edits the table's row as {@link #edit} does (a dialog's table too); says what came of it: "edited ROW" or why not. */
  static String editRow(JTable table, String row, String value) {
    expand(table);
    int found = -1;
    for (int r = 0; r < table.getRowCount() && found < 0; r++) {
      if (text(table.prepareRenderer(table.getCellRenderer(r, 0), r, 0), table.getValueAt(r, 0)).equals(row)) found = r;
    }
    if (found < 0) return "no row " + row;
    if (table instanceof com.intellij.ui.treeStructure.treetable.TreeTable treeTable) treeTable.getTree().setSelectionRow(found);
    table.setRowSelectionInterval(found, found);
    if (!table.editCellAt(found, 1) || table.getCellEditor() == null) return "row " + row + " is not editable";
    Component editor = table.getEditorComponent();
    if (editor instanceof javax.swing.text.JTextComponent field) field.setText(value);
    else if (editor instanceof javax.swing.JComboBox<?> combo) combo.getEditor().setItem(value);
    else if (editor instanceof com.intellij.ui.EditorTextField field) field.setText(value);
    return table.getCellEditor().stopCellEditing() ? "edited " + row : "not accepted: " + value;
  }

  private static AbstractButton button(Container container, String text) {
    for (Component c : container.getComponents()) {
      if (c instanceof AbstractButton b && b.getText() != null && b.getText().replace("&", "").trim().equalsIgnoreCase(text)) return b;
      if (c instanceof Container inner) {
        AbstractButton found = button(inner, text);
        if (found != null) return found;
      }
    }
    return null;
  }

  static void print(Component c, PrintStream out) {
    if (c instanceof com.intellij.util.ui.ComponentWithEmptyText e && c instanceof Container p && p.getComponentCount() == 0) {
      out.println("  empty text: " + e.getEmptyText().getText());
      for (String line : e.getEmptyText().getSecondaryTexts()) out.println("  empty text: " + line);
    }
    if (c instanceof JTable table) {
      table(table, out);
      return;
    }
    if (c instanceof javax.swing.JList<?> list) {
      list(list, out);
      return;
    }
    if (c instanceof javax.swing.text.JTextComponent t) out.println(HostEditorCommands.line(t));
    else if (c instanceof JLabel l && l.getText() != null && !l.getText().isEmpty()) out.println("  label: " + l.getText());
    else if (c instanceof AbstractButton b && b.getText() != null && !b.getText().isEmpty()) out.println("  button: " + b.getText());
    if (c instanceof Container inner) {
      for (Component child : inner.getComponents()) {
        if (child.isVisible()) print(child, out);
      }
    }
  }

  /** The table's columns as its header shows them, then each row's cells as their renderers show them. */
  private static void table(JTable table, PrintStream out) {
    expand(table);
    StringBuilder header = new StringBuilder("  columns:");
    for (int column = 0; column < table.getColumnCount(); column++) {
      Object title = table.getColumnModel().getColumn(column).getHeaderValue();
      header.append(" | ").append(title != null ? title : table.getColumnName(column));
    }
    out.println(header);
    for (int row = 0; row < table.getRowCount(); row++) {
      StringBuilder line = new StringBuilder("  row:");
      for (int column = 0; column < table.getColumnCount(); column++) {
        Component cell = table.prepareRenderer(table.getCellRenderer(row, column), row, column);
        line.append(" | ").append(text(cell, table.getValueAt(row, column)));
      }
      out.println(line);
    }
  }

  /** Each item of the list as its renderer shows it. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private static void list(javax.swing.JList list, PrintStream out) {
    for (int i = 0; i < list.getModel().getSize(); i++) {
      Object value = list.getModel().getElementAt(i);
      out.println("  item: " + text(list.getCellRenderer().getListCellRendererComponent(list, value, i, false, false), value));
    }
  }

  /** The combo box's selected item (an editable one's text), then its items, as its renderer shows them. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  static String items(javax.swing.JComboBox box) {
    javax.swing.JList list = new javax.swing.JList(box.getModel());
    Object selected = box.getSelectedItem();
    // An editable combo box shows the text of its editor.
    StringBuilder items = new StringBuilder(box.isEditable() && box.getEditor().getEditorComponent() instanceof javax.swing.text.JTextComponent editor
                                            ? editor.getText()
                                            : text(box.getRenderer().getListCellRendererComponent(list, selected, -1, false, false), selected));
    for (int i = 0; i < box.getItemCount(); i++) {
      Object value = box.getItemAt(i);
      items.append(i == 0 ? "; items: " : ", ").append(text(box.getRenderer().getListCellRendererComponent(list, value, i, false, false), value));
    }
    return items.toString();
  }

  private static void expand(JTable table) {
    if (table instanceof com.intellij.ui.treeStructure.treetable.TreeTable treeTable) {
      JTree tree = treeTable.getTree();
      for (int row = 0; row < tree.getRowCount(); row++) tree.expandRow(row);
    }
  }

  private static String text(Component cell, Object value) {
    if (cell instanceof com.intellij.ui.SimpleColoredComponent s) return s.getCharSequence(false).toString().strip();
    if (cell instanceof JLabel l) return l.getText() == null ? "" : l.getText().strip();
    if (cell instanceof JTree tree && tree.getCellRenderer() != null) {
      return text(tree.getCellRenderer().getTreeCellRendererComponent(tree, value, false, false, false, 0, false), value);
    }
    if (cell instanceof Container c) {
      StringBuilder texts = new StringBuilder();
      for (Component child : c.getComponents()) texts.append(text(child, value));
      if (!texts.isEmpty()) return texts.toString();
    }
    return String.valueOf(value);
  }
}
