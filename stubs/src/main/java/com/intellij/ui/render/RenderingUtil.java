// Stand-in for the host platform: colours of renderers in lists, tables and trees.
package com.intellij.ui.render;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.UIManager;
import java.awt.Color;

public final class RenderingUtil {
  public static final String ALWAYS_PAINT_SELECTION_AS_FOCUSED = "ALWAYS_PAINT_SELECTION_AS_FOCUSED";
  public static final String CUSTOM_SELECTION_BACKGROUND = "CUSTOM_SELECTION_BACKGROUND";
  public static final String FOCUSABLE_SIBLING = "FOCUSABLE_SIBLING";

  private RenderingUtil() {}

  public static Color getBackground(JList<?> list, boolean selected) {
    return selected ? list.getSelectionBackground() : list.getBackground();
  }

  public static Color getForeground(JList<?> list, boolean selected) {
    return selected ? list.getSelectionForeground() : list.getForeground();
  }

  public static Color getBackground(JTable table, boolean selected) {
    return selected ? table.getSelectionBackground() : table.getBackground();
  }

  public static Color getForeground(JTable table, boolean selected) {
    return selected ? table.getSelectionForeground() : table.getForeground();
  }

  public static Color getBackground(JTable table) {
    return table.getBackground();
  }

  public static Color getSelectionBackground(JTable table) {
    return table.getSelectionBackground();
  }

  public static Color getBackground(JTree tree) {
    return tree.getBackground();
  }

  public static Color getForeground(JTree tree) {
    return tree.getForeground();
  }

  public static Color getSelectionBackground(JTree tree) {
    return UIManager.getColor("Tree.selectionBackground");
  }

  public static Color getBackground(JTree tree, boolean selected) {
    return selected ? getSelectionBackground(tree) : tree.getBackground();
  }

  public static Color getForeground(JTree tree, boolean selected) {
    return selected ? UIManager.getColor("Tree.selectionForeground") : tree.getForeground();
  }
}
