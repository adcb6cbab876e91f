// Stand-in for the host platform: answers for the dialogs that the next commands show.
package com.intellij.host;

import java.awt.Component;
import java.awt.Container;
import java.io.PrintStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

/**
 * "dialog LABEL=VALUE; LABEL=VALUE; ok" (or "cancel"): the next dialog shown gets the values in the fields after those
 * labels and is closed with OK (its validation first; a failing one closes it with Cancel) or Cancel, without a window.
 * A field that is a chooser takes the path of the node to pick in its button's popup tree.
 * "dialog": what the answered dialogs were (title, result, validation message) and the texts they show now.
 */
public final class HostDialogs {
  /** An answer for one dialog: the values by label and whether OK is pressed. */
  public record Answer(Map<String, String> fields, boolean ok) {}

  private static final Deque<Answer> PENDING = new ArrayDeque<>();
  /** An answered dialog: its line, and its content, whose texts are listed with it. */
  private record Answered(String line, Container content) {}

  private static final List<Answered> LOG = new ArrayList<>();

  private HostDialogs() {}

  public static void command(HostProject project, String argument, PrintStream out) {
    if (argument.isBlank()) {
      synchronized (LOG) {
        for (Answered answered : LOG) {
          out.println(answered.line());
          HostEditorCommands.texts(answered.content(), out);
        }
        LOG.clear();
      }
      return;
    }
    Map<String, String> fields = new LinkedHashMap<>();
    boolean ok = true;
    for (String part : argument.split(";")) {
      String p = part.trim();
      int eq = p.indexOf('=');
      if (eq > 0) fields.put(p.substring(0, eq).trim(), p.substring(eq + 1).trim());
      else if (p.equalsIgnoreCase("cancel")) ok = false;
    }
    synchronized (PENDING) {
      PENDING.add(new Answer(fields, ok));
    }
    out.println("the next dialog gets " + fields.keySet() + (ok ? ", then OK" : ", then Cancel"));
  }

  /**
   * "window LABEL=VALUE; ...; BUTTON; ...": in the dialog shown in front as a window (else the newest other window shown: a frame such as the
   * welcome screen, a popup), puts the values in the fields after those labels, then clicks the buttons (and links) of those texts,
   * in order (a popup with no such button takes OK as Enter in its text field); its texts are listed by "windows".
   */
  public static void window(HostProject project, String argument, PrintStream out) {
    Map<String, String> fields = new LinkedHashMap<>();
    List<String> buttons = new ArrayList<>();
    for (String part : argument.split(";")) {
      String p = part.trim();
      int eq = p.indexOf('=');
      if (eq > 0) fields.put(p.substring(0, eq).trim(), p.substring(eq + 1).trim());
      else if (!p.isEmpty()) buttons.add(p);
    }
    java.awt.Window[] front = {null};
    List<String> missing = new ArrayList<>();
    HostApplication.getInstance().invokeAndWait(() -> {
      for (java.awt.Window w : java.awt.Window.getWindows()) {
        if (w.isShowing() && (w instanceof java.awt.Dialog || !(front[0] instanceof java.awt.Dialog))) front[0] = w;
      }
      if (front[0] != null) missing.addAll(fill(front[0], new Answer(fields, true)));
    });
    if (front[0] == null) {
      out.println("no window is shown");
      return;
    }
    // Each click is an event of its own, after those the fields' changes queued.
    for (String text : buttons) {
      HostApplication.getInstance().invokeAndWait(() -> {
        AbstractButton button = buttonOf(front[0], text);
        javax.swing.JTextField field = button == null && front[0] instanceof javax.swing.JWindow popup && matches(text, "OK")
                                       ? com.intellij.util.ui.UIUtil.findComponentOfType(popup.getRootPane(), javax.swing.JTextField.class) : null;
        if (button != null) button.doClick();
        else if (field != null) field.postActionEvent();
        else missing.add(text);
      });
    }
    String title = front[0] instanceof java.awt.Dialog d ? d.getTitle() : front[0] instanceof java.awt.Frame f ? f.getTitle() : "";
    out.println("window " + title + (missing.isEmpty() ? "" : " (no field or button " + String.join(", ", missing) + ")"));
  }

  /**
   * "link TEXT": clicks the link of that text in an HTML text shown in a window (a balloon's, such as Test Connection's fixes); what
   * the link opens runs after the command, so that "window" or "dialog" can answer it.
   */
  public static void link(HostProject project, String argument, PrintStream out) {
    javax.swing.JEditorPane[] pane = {null};
    javax.swing.text.Element[] anchor = {null};
    HostApplication.getInstance().invokeAndWait(() -> {
      for (java.awt.Window w : java.awt.Window.getWindows()) {
        if (w.isShowing() && anchor[0] == null) findLink(w, argument.trim(), pane, anchor);
      }
    });
    if (anchor[0] == null) {
      out.println("no link " + argument.trim() + " is shown");
      return;
    }
    var a = (javax.swing.text.AttributeSet)anchor[0].getAttributes().getAttribute(javax.swing.text.html.HTML.Tag.A);
    String href = (String)a.getAttribute(javax.swing.text.html.HTML.Attribute.HREF);
    var event = new javax.swing.event.HyperlinkEvent(pane[0], javax.swing.event.HyperlinkEvent.EventType.ACTIVATED, null, href, anchor[0]);
    javax.swing.SwingUtilities.invokeLater(() -> pane[0].fireHyperlinkUpdate(event));
    out.println("clicked " + argument.trim());
  }

  private static void findLink(Container container, String text, javax.swing.JEditorPane[] pane, javax.swing.text.Element[] anchor) {
    for (Component c : container.getComponents()) {
      if (anchor[0] != null) return;
      if (c instanceof javax.swing.JEditorPane p && p.isShowing() && p.getDocument() instanceof javax.swing.text.html.HTMLDocument doc) {
        for (var it = doc.getIterator(javax.swing.text.html.HTML.Tag.A); it.isValid(); it.next()) {
          try {
            String t = doc.getText(it.getStartOffset(), it.getEndOffset() - it.getStartOffset()).replaceAll("\\s+", " ");
            if (matches(t, text)) {
              pane[0] = p;
              anchor[0] = doc.getCharacterElement(it.getStartOffset());
              return;
            }
          }
          catch (javax.swing.text.BadLocationException ignored) {
          }
        }
      }
      if (c instanceof Container inner) findLink(inner, text, pane, anchor);
    }
  }

  private static AbstractButton buttonOf(Container container, String text) {
    for (Component c : container.getComponents()) {
      if (c.isShowing() && c instanceof AbstractButton b && b.getText() != null && matches(b.getText(), text)) return b;
      if (c instanceof Container inner) {
        AbstractButton found = buttonOf(inner, text);
        if (found != null) return found;
      }
    }
    return null;
  }

  private static final Deque<List<java.util.function.Consumer<com.intellij.openapi.ui.DialogWrapper>>> STEPS = new ArrayDeque<>();

  /**
   * What a test does in the next answered dialog beyond typing into labelled fields (a click in its tree, an entry of a menu), step
   * by step, each step's events run and settled before the next, then the answer's fields filled and the dialog closed.
   */
  public static void steps(List<java.util.function.Consumer<com.intellij.openapi.ui.DialogWrapper>> steps) {
    synchronized (STEPS) {
      STEPS.add(steps);
    }
  }

  /** The steps for the dialog being answered now (none when no test gave any). */
  public static List<java.util.function.Consumer<com.intellij.openapi.ui.DialogWrapper>> takeSteps() {
    synchronized (STEPS) {
      return STEPS.isEmpty() ? List.of() : STEPS.poll();
    }
  }

  /** The answer for the dialog being shown now, or null when it is to be shown as a window. */
  public static Answer take() {
    synchronized (PENDING) {
      return PENDING.poll();
    }
  }

  /** The next answer when it names a file ("dialog File=PATH"), for a file chooser; null (the answer stays) otherwise. */
  public static Answer takeFile() {
    synchronized (PENDING) {
      Answer next = PENDING.peek();
      return next != null && next.fields().containsKey("File") ? PENDING.poll() : null;
    }
  }

  public static void log(String line, Container content) {
    synchronized (LOG) {
      LOG.add(new Answered(line, content));
    }
  }

  /**
   * Puts the answer's values into the content's fields (or, where no field has the label, into the second cell of the row of its
   * tables whose first cell shows it); what has neither is an error in the returned list.
   */
  public static List<String> fill(Container content, Answer answer) {
    List<String> missing = new ArrayList<>();
    answer.fields().forEach((label, value) -> {
      Component field = fieldOf(content, label);
      boolean edited = field == null && com.intellij.util.ui.UIUtil.uiTraverser(content).filter(javax.swing.JTable.class)
        .find(table -> HostSessionTabs.editRow(table, label, value).startsWith("edited ")) != null;
      if (field == null ? !edited : !set(field, value) && !choose(field, value)) missing.add(label);
    });
    return missing;
  }

  /**
   * A field with a chooser button: the button shows a popup tree, whose node at the value's path (the nodes' texts joined by "/", as
   * "select" takes them) is selected and double-clicked, as a user picks it.
   */
  private static boolean choose(Component field, String value) {
    AbstractButton button = field instanceof Container c ? com.intellij.util.ui.UIUtil.findComponentOfType((JComponent)c, AbstractButton.class) : null;
    if (button == null) return false;
    com.intellij.openapi.ui.popup.JBPopup before = HostUi.lastPopup();
    button.doClick();
    com.intellij.openapi.ui.popup.JBPopup popup = HostUi.lastPopup();
    javax.swing.JTree tree = popup == before || popup == null ? null : com.intellij.util.ui.UIUtil.findComponentOfType(popup.getContent(), javax.swing.JTree.class);
    if (tree == null) return false;
    javax.swing.tree.TreePath path = new javax.swing.tree.TreePath(tree.getModel().getRoot());
    for (String name : value.split("/")) {
      Object child = HostToolWindows.child(tree, path.getLastPathComponent(), name.trim());
      if (child == null) {
        popup.cancel();
        return false;
      }
      path = path.pathByAddingChild(child);
    }
    tree.setSelectionPath(path);
    java.awt.Rectangle at = tree.getPathBounds(path);
    tree.dispatchEvent(new java.awt.event.MouseEvent(tree, java.awt.event.MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                                                     at == null ? 0 : at.x, at == null ? 0 : at.y, 2, false));
    return popup.isDisposed();
  }

  private static Component fieldOf(Container container, String label) {
    Component[] children = container.getComponents();
    for (int i = 0; i < children.length; i++) {
      Component c = children[i];
      if (c instanceof JLabel l && l.getText() != null && matches(l.getText(), label)) {
        if (l.getLabelFor() != null) return l.getLabelFor();
        if (i + 1 < children.length) return children[i + 1];
      }
      if (c instanceof AbstractButton b && !(c instanceof javax.swing.JButton) && b.getText() != null && matches(b.getText(), label)) return b;
      if (c instanceof JComponent j && j.getClientProperty("dsl.labelAbove") instanceof String above && matches(above, label)) return j;
      if (c instanceof Container inner) {
        Component found = fieldOf(inner, label);
        if (found != null) return found;
      }
    }
    return null;
  }

  private static boolean matches(String text, String label) {
    String t = text.replace("&", "").trim();
    if (t.endsWith(":")) t = t.substring(0, t.length() - 1).trim();
    return t.equalsIgnoreCase(label);
  }

  private static boolean set(Component field, String value) {
    if (field instanceof JTextComponent t) {
      t.setText(value);
      return true;
    }
    // Its editor is made when it is first shown: its document takes the text.
    if (field instanceof com.intellij.ui.EditorTextField t) {
      t.setText(value);
      return true;
    }
    if (field instanceof AbstractButton b) {
      b.setSelected(Boolean.parseBoolean(value));
      return true;
    }
    // a list: the item that shows the value is selected
    if (field instanceof javax.swing.JList<?> list) {
      for (int i = 0; i < list.getModel().getSize(); i++) {
        if (String.valueOf(list.getModel().getElementAt(i)).equals(value)) {
          list.setSelectedIndex(i);
          return true;
        }
      }
      return false;
    }
    if (field instanceof JComboBox<?> combo) {
      for (int i = 0; i < combo.getItemCount(); i++) {
        if (String.valueOf(combo.getItemAt(i)).equals(value)) {
          combo.setSelectedIndex(i);
          return true;
        }
      }
      return false;
    }
    if (field instanceof Container c) {
      for (Component child : c.getComponents()) {
        if (child instanceof JTextComponent || child instanceof JComboBox<?> || child instanceof Container && !(child instanceof AbstractButton)) {
          if (set(child, value)) return true;
        }
      }
    }
    return false;
  }
}
