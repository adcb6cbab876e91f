// Stand-in for the host platform.
package com.intellij.util.ui;

import javax.swing.UIManager;
import java.awt.Color;

public final class UIUtil {
  private UIUtil() {}

  public static Color getPanelBackground() {
    return UIManager.getColor("Panel.background");
  }

  public static Color getContextHelpForeground() {
    Color c = UIManager.getColor("Label.disabledForeground");
    return c != null ? c : Color.GRAY;
  }

  public static boolean isShowing(java.awt.Component component) {
    return component.isShowing();
  }

  /** The text between the body tags, or between the html tags, or the whole text. */
  public static String getHtmlBody(Html html) {
    String text = html.getText();
    for (String tag : new String[]{"body", "html"}) {
      int start = text.indexOf("<" + tag + ">");
      int end = text.lastIndexOf("</" + tag + ">");
      if (start >= 0 && end > start) return text.substring(start + tag.length() + 2, end);
    }
    return text;
  }

  public enum FontSize { NORMAL, SMALL, MINI }

  public enum ComponentStyle { LARGE, REGULAR, SMALL, MINI }

  public static final int DEFAULT_HGAP = 10;
  public static final int DEFAULT_VGAP = 4;
  public static final int LARGE_VGAP = 12;
  public static final java.awt.Insets PANEL_REGULAR_INSETS = new java.awt.Insets(8, 12, 8, 12);
  public static final java.awt.Insets PANEL_SMALL_INSETS = new java.awt.Insets(5, 8, 5, 8);
  public static final Color SIDE_PANEL_BACKGROUND = new Color(0xE6EBF0);
  public static final Color CONTRAST_BORDER_COLOR = new Color(0xC9C9C9);
  public static final String BORDER_LINE = "<hr size=1 noshade>";

  private static Color ui(String key, Color fallback) {
    Color c = UIManager.getColor(key);
    return c != null ? c : fallback;
  }

  public static Color getLabelForeground() { return ui("Label.foreground", Color.BLACK); }
  public static Color getLabelTextForeground() { return getLabelForeground(); }
  public static Color getLabelDisabledForeground() { return ui("Label.disabledForeground", Color.GRAY); }
  public static Color getInactiveTextColor() { return getLabelDisabledForeground(); }
  public static Color getErrorForeground() { return new Color(0xC7222D); }
  public static Color getTextFieldBackground() { return ui("TextField.background", Color.WHITE); }
  public static Color getTextFieldForeground() { return ui("TextField.foreground", Color.BLACK); }
  public static Color getListBackground() { return ui("List.background", Color.WHITE); }
  public static Color getListForeground() { return ui("List.foreground", Color.BLACK); }
  public static Color getListBackground(boolean selected, boolean focused) { return selected ? ui("List.selectionBackground", new Color(0x2675BF)) : getListBackground(); }
  public static Color getListForeground(boolean selected, boolean focused) { return selected ? ui("List.selectionForeground", Color.WHITE) : getListForeground(); }
  public static Color getListSelectionBackground(boolean focused) { return getListBackground(true, focused); }
  public static Color getTreeBackground() { return ui("Tree.background", Color.WHITE); }
  public static Color getTreeForeground() { return ui("Tree.foreground", Color.BLACK); }
  public static Color getTreeSelectionBackground(boolean focused) { return ui("Tree.selectionBackground", new Color(0x2675BF)); }
  public static Color getTreeSelectionForeground(boolean focused) { return ui("Tree.selectionForeground", Color.WHITE); }
  public static Color getTableBackground() { return ui("Table.background", Color.WHITE); }
  public static Color getTableForeground() { return ui("Table.foreground", Color.BLACK); }
  public static Color getTableSelectionBackground(boolean focused) { return ui("Table.selectionBackground", new Color(0x2675BF)); }
  public static Color getTableSelectionForeground(boolean focused) { return ui("Table.selectionForeground", Color.WHITE); }
  public static Color getToolTipBackground() { return ui("ToolTip.background", new Color(0xF7F7F7)); }
  public static boolean isUnderDarcula() { return false; }

  public static java.awt.Font getLabelFont() {
    java.awt.Font f = UIManager.getFont("Label.font");
    return f != null ? f : new java.awt.Font(java.awt.Font.DIALOG, java.awt.Font.PLAIN, 13);
  }

  public static java.awt.Font getLabelFont(FontSize size) {
    return getFont(size, getLabelFont());
  }

  public static java.awt.Font getFont(FontSize size, java.awt.Font base) {
    java.awt.Font f = base != null ? base : getLabelFont();
    return switch (size) {
      case SMALL -> f.deriveFont(f.getSize2D() - 2);
      case MINI -> f.deriveFont(f.getSize2D() - 4);
      default -> f;
    };
  }

  public static java.awt.Font getToolbarFont() {
    return getLabelFont(FontSize.SMALL);
  }

  public static void applyStyle(ComponentStyle style, java.awt.Component component) {
    FontSize size = style == ComponentStyle.SMALL ? FontSize.SMALL : style == ComponentStyle.MINI ? FontSize.MINI : FontSize.NORMAL;
    component.setFont(getFont(size, component.getFont()));
  }

  public static javax.swing.border.Border getTableFocusCellHighlightBorder() {
    javax.swing.border.Border b = UIManager.getBorder("Table.focusCellHighlightBorder");
    return b != null ? b : javax.swing.BorderFactory.createLineBorder(Color.GRAY);
  }

  public static javax.swing.Icon getBalloonWarningIcon() {
    return com.intellij.icons.AllIcons.General.BalloonWarning;
  }

  public static javax.swing.Icon getErrorIcon() {
    return com.intellij.icons.AllIcons.General.Error;
  }

  /** The component and everything it contains, as a traverser. */
  public static com.intellij.util.containers.JBTreeTraverser<java.awt.Component> uiTraverser(java.awt.Component root) {
    return com.intellij.util.containers.JBTreeTraverser.<java.awt.Component>from(UIUtil::uiChildren).withRoot(root);
  }

  public static com.intellij.util.containers.JBIterable<java.awt.Component> uiChildren(java.awt.Component component) {
    return component instanceof java.awt.Container c ? com.intellij.util.containers.JBIterable.of(c.getComponents())
                                                      : com.intellij.util.containers.JBIterable.empty();
  }

  public static com.intellij.util.containers.JBIterable<java.awt.Component> uiParents(java.awt.Component component, boolean strict) {
    java.util.List<java.awt.Component> result = new java.util.ArrayList<>();
    for (java.awt.Component c = strict && component != null ? component.getParent() : component; c != null; c = c.getParent()) result.add(c);
    return com.intellij.util.containers.JBIterable.from(result);
  }

  public static Object getClientProperty(Object component, Object key) {
    return component instanceof javax.swing.JComponent c ? c.getClientProperty(key) : null;
  }

  public static <T> T getClientProperty(Object component, com.intellij.openapi.util.Key<T> key) {
    @SuppressWarnings("unchecked") T t = component instanceof javax.swing.JComponent c ? (T)c.getClientProperty(key) : null;
    return t;
  }

  public static void putClientProperty(javax.swing.JComponent component, String key, Object value) {
    component.putClientProperty(key, value);
  }

  public static <T> void putClientProperty(javax.swing.JComponent component, com.intellij.openapi.util.Key<T> key, T value) {
    component.putClientProperty(key, value);
  }

  public static <T extends java.awt.Component> T getParentOfType(Class<? extends T> type, java.awt.Component component) {
    for (java.awt.Component c = component; c != null; c = c.getParent()) {
      if (type.isInstance(c)) return type.cast(c);
    }
    return null;
  }

  public static <T extends java.awt.Component> T findComponentOfType(javax.swing.JComponent parent, Class<T> type) {
    if (parent == null) return null;
    for (java.awt.Component c : uiTraverser(parent)) {
      if (type.isInstance(c)) return type.cast(c);
    }
    return null;
  }

  public static <T extends java.awt.Component> java.util.List<T> findComponentsOfType(javax.swing.JComponent parent, Class<T> type) {
    java.util.List<T> result = new java.util.ArrayList<>();
    if (parent != null) for (java.awt.Component c : uiTraverser(parent)) if (type.isInstance(c)) result.add(type.cast(c));
    return result;
  }

  public static void setEnabled(java.awt.Component component, boolean enabled, boolean recursively) {
    component.setEnabled(enabled);
    if (recursively) for (java.awt.Component c : uiChildren(component)) setEnabled(c, enabled, true);
  }

  public static void setEnabledRecursively(java.awt.Component component, boolean enabled) {
    setEnabled(component, enabled, true);
  }

  /** "&" marks the mnemonic of the text: it is replaced by the mnemonic character kept and "&&" by "&". */
  public static String replaceMnemonicAmpersand(String value) {
    if (value == null) return null;
    return value.replace("&&", "\u0000").replace("&", "").replace("\u0000", "&");
  }

  public static String removeMnemonic(String s) {
    return replaceMnemonicAmpersand(s == null ? null : s.replace("_", ""));
  }

  public static boolean isCloseClick(java.awt.event.MouseEvent e) {
    return e.getID() == java.awt.event.MouseEvent.MOUSE_RELEASED && javax.swing.SwingUtilities.isMiddleMouseButton(e);
  }

  /** An action click that is an event of the given type (e.g. MOUSE_CLICKED). */
  public static boolean isActionClick(java.awt.event.MouseEvent e, int effectiveEventType) {
    return e.getID() == effectiveEventType && isActionClick(e);
  }

  public static boolean isActionClick(java.awt.event.MouseEvent e) {
    return javax.swing.SwingUtilities.isLeftMouseButton(e) && !e.isPopupTrigger();
  }

  public static boolean isToggleListSelectionEvent(java.awt.event.MouseEvent e) {
    return javax.swing.SwingUtilities.isLeftMouseButton(e) && (e.isControlDown() || e.isMetaDown());
  }

  /** The dialog the component is in grows to show the component whole. */
  public static void setupEnclosingDialogBounds(javax.swing.JComponent component) {
    java.awt.Window window = javax.swing.SwingUtilities.getWindowAncestor(component);
    if (window != null) {
      java.awt.Dimension size = window.getSize();
      java.awt.Dimension preferred = window.getPreferredSize();
      window.setSize(Math.max(size.width, preferred.width), Math.max(size.height, preferred.height));
    }
  }

  public static void removeScrollBorder(java.awt.Component component) {
    for (java.awt.Component c : uiTraverser(component)) {
      if (c instanceof javax.swing.JScrollPane p) p.setBorder(javax.swing.BorderFactory.createEmptyBorder());
    }
  }

  /** Adds empty space of the insets around the component, inside its border. */
  public static void addInsets(javax.swing.JComponent component, java.awt.Insets insets) {
    javax.swing.border.Border space = javax.swing.BorderFactory.createEmptyBorder(insets.top, insets.left, insets.bottom, insets.right);
    component.setBorder(component.getBorder() == null ? space : javax.swing.BorderFactory.createCompoundBorder(component.getBorder(), space));
  }

  public static java.awt.Insets addInsets(java.awt.Insets a, java.awt.Insets b) {
    return new java.awt.Insets(a.top + b.top, a.left + b.left, a.bottom + b.bottom, a.right + b.right);
  }

  public static java.awt.image.BufferedImage createImage(java.awt.Component component, int width, int height, int type) {
    return new java.awt.image.BufferedImage(Math.max(1, width), Math.max(1, height), type);
  }

  public static java.awt.image.BufferedImage createImage(java.awt.Graphics g, int width, int height, int type) {
    return new java.awt.image.BufferedImage(Math.max(1, width), Math.max(1, height), type);
  }

  /** Runs the events waiting in the event queue (on the event thread only). */
  public static void dispatchAllInvocationEvents() {
    if (!java.awt.EventQueue.isDispatchThread()) return;
    java.awt.EventQueue queue = java.awt.Toolkit.getDefaultToolkit().getSystemEventQueue();
    try {
      while (queue.peekEvent() != null) {
        java.awt.AWTEvent event = queue.getNextEvent();
        if (event instanceof java.awt.ActiveEvent a) a.dispatch();
      }
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  public static void invokeLaterIfNeeded(Runnable runnable) {
    if (java.awt.EventQueue.isDispatchThread()) runnable.run();
    else javax.swing.SwingUtilities.invokeLater(runnable);
  }

  public static void invokeAndWaitIfNeeded(Runnable runnable) {
    if (java.awt.EventQueue.isDispatchThread()) {
      runnable.run();
      return;
    }
    try {
      javax.swing.SwingUtilities.invokeAndWait(runnable);
    }
    catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public static java.awt.Window getWindow(java.awt.Component component) {
    return component == null ? null : component instanceof java.awt.Window w ? w : javax.swing.SwingUtilities.getWindowAncestor(component);
  }
}
