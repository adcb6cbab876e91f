// Stand-in for the host platform: sizes at scale 1.
package com.intellij.util.ui;

import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import java.awt.Insets;

public final class JBUI {
  private JBUI() {}

  public static Insets emptyInsets() {
    return new Insets(0, 0, 0, 0);
  }

  public static JBInsets insets(int all) {
    return new JBInsets(all, all, all, all);
  }

  public static Insets insetsLeft(int left) {
    return new Insets(0, left, 0, 0);
  }

  public static Insets insetsRight(int right) {
    return new Insets(0, 0, 0, right);
  }

  public static java.awt.Dimension size(int widthAndHeight) {
    return new java.awt.Dimension(widthAndHeight, widthAndHeight);
  }

  public static java.awt.Dimension size(java.awt.Dimension size) {
    return new java.awt.Dimension(size);
  }

  public static float scale(float f) {
    return f;
  }

  public static java.awt.Font scaleFont(java.awt.Font font) {
    return font;
  }

  public static final class Panels {
    private Panels() {}

    public static com.intellij.util.ui.components.BorderLayoutPanel simplePanel() {
      return new com.intellij.util.ui.components.BorderLayoutPanel();
    }

    public static com.intellij.util.ui.components.BorderLayoutPanel simplePanel(int hgap, int vgap) {
      return new com.intellij.util.ui.components.BorderLayoutPanel(hgap, vgap);
    }

    public static com.intellij.util.ui.components.BorderLayoutPanel simplePanel(javax.swing.JComponent center) {
      return simplePanel().addToCenter(center);
    }
  }

  public static int scale(int size) {
    return size;
  }

  /** Insets of topBottom above and below and leftRight on each side. */
  public static Insets insets(int top, int left, int bottom, int right) {
    return new Insets(top, left, bottom, right);
  }

  public static Insets insetsBottom(int bottom) {
    return new Insets(0, 0, bottom, 0);
  }

  public static Insets insetsTop(int top) {
    return new Insets(top, 0, 0, 0);
  }

  public static JBInsets insets(int topBottom, int leftRight) {
    return new JBInsets(topBottom, leftRight, topBottom, leftRight);
  }

  public static java.awt.Dimension size(int width, int height) {
    return new java.awt.Dimension(width, height);
  }

  public static final class Borders {
    private Borders() {}

    public static EmptyBorder empty(int topBottom, int leftRight) {
      return new EmptyBorder(topBottom, leftRight, topBottom, leftRight);
    }

    public static EmptyBorder emptyLeft(int offset) {
      return new EmptyBorder(0, offset, 0, 0);
    }

    public static EmptyBorder empty() {
      return new EmptyBorder(0, 0, 0, 0);
    }

    public static EmptyBorder empty(int offsets) {
      return new EmptyBorder(offsets, offsets, offsets, offsets);
    }

    public static EmptyBorder empty(int top, int left, int bottom, int right) {
      return new EmptyBorder(top, left, bottom, right);
    }

    public static EmptyBorder empty(Insets insets) {
      return new EmptyBorder(insets);
    }

    public static EmptyBorder emptyRight(int offset) {
      return new EmptyBorder(0, 0, 0, offset);
    }

    public static EmptyBorder emptyTop(int offset) {
      return new EmptyBorder(offset, 0, 0, 0);
    }

    public static EmptyBorder emptyBottom(int offset) {
      return new EmptyBorder(0, 0, offset, 0);
    }

    public static javax.swing.border.Border customLine(java.awt.Color color, int top, int left, int bottom, int right) {
      return new javax.swing.border.MatteBorder(top, left, bottom, right, color);
    }

    public static javax.swing.border.Border customLine(java.awt.Color color, int thickness) {
      return customLine(color, thickness, thickness, thickness, thickness);
    }

    public static javax.swing.border.Border customLine(java.awt.Color color) {
      return customLine(color, 1);
    }

    public static javax.swing.border.Border customLineTop(java.awt.Color color) {
      return customLine(color, 1, 0, 0, 0);
    }

    public static javax.swing.border.Border customLineBottom(java.awt.Color color) {
      return customLine(color, 0, 0, 1, 0);
    }

    public static javax.swing.border.Border customLineLeft(java.awt.Color color) {
      return customLine(color, 0, 1, 0, 0);
    }

    public static javax.swing.border.Border customLineRight(java.awt.Color color) {
      return customLine(color, 0, 0, 0, 1);
    }

    public static javax.swing.border.Border compound(javax.swing.border.Border outside, javax.swing.border.Border inside) {
      return new javax.swing.border.CompoundBorder(outside, inside);
    }

    public static javax.swing.border.Border merge(javax.swing.border.Border source, javax.swing.border.Border extra, boolean extraIsOutside) {
      if (source == null) return extra;
      if (extra == null) return source;
      return extraIsOutside ? new javax.swing.border.CompoundBorder(extra, source) : new javax.swing.border.CompoundBorder(source, extra);
    }
  }

  public static final class CurrentTheme {
    private CurrentTheme() {}

    /** The colors of a banner above a view. */
    public static final class Banner {
      public static final java.awt.Color FOREGROUND = new java.awt.Color(0x1E1F22);
      public static final java.awt.Color ERROR_BACKGROUND = new java.awt.Color(0xFFF7F7);
      public static final java.awt.Color ERROR_BORDER_COLOR = new java.awt.Color(0xFAD4D8);
    }

    private static java.awt.Color ui(String key, java.awt.Color fallback) {
      java.awt.Color c = UIManager.getColor(key);
      return c != null ? c : fallback;
    }

    public static final class Link {
      private Link() {}

      public static final class Foreground {
        private Foreground() {}

        public static final java.awt.Color ENABLED = new java.awt.Color(0x2470B3);
        public static final java.awt.Color HOVERED = new java.awt.Color(0x2470B3);
        public static final java.awt.Color DISABLED = java.awt.Color.GRAY;
      }
    }

    public static final class IconBadge {
      private IconBadge() {}

      public static final java.awt.Color SUCCESS = new java.awt.Color(0x5FB865);
      public static final java.awt.Color WARNING = new java.awt.Color(0xF2C55C);
    }

    public static final class CustomFrameDecorations {
      private CustomFrameDecorations() {}

      public static java.awt.Color separatorForeground() {
        return ui("Separator.foreground", new java.awt.Color(0xD1D1D1));
      }
    }

    public static final class Tree {
      private Tree() {}

      public static Object rowHeightKey() {
        return "Tree.rowHeight";
      }

      public static final class Selection {
        private Selection() {}

        public static java.awt.Color background(boolean focused) {
          return ui("Tree.selectionBackground", new java.awt.Color(0xD5E1F2));
        }
      }
    }

    public static final class Tooltip {
      private Tooltip() {}

      public static java.awt.Color borderColor() {
        return ui("ToolTip.borderColor", java.awt.Color.GRAY);
      }
    }

    public static final class NotificationInfo {
      private NotificationInfo() {}

      public static java.awt.Color backgroundColor() {
        return new java.awt.Color(0xE6EEF7);
      }
    }

    public static final class Focus {
      private Focus() {}

      public static java.awt.Color focusColor() {
        return new java.awt.Color(0x97C3F3);
      }
    }

    public static final class ContextHelp {
      private ContextHelp() {}

      public static final java.awt.Color FOREGROUND = java.awt.Color.GRAY;
    }

    public static final class ActionButton {
      private ActionButton() {}

      public static java.awt.Color hoverBackground() {
        return new java.awt.Color(0xDFDFDF);
      }

      public static java.awt.Color hoverBorder() {
        return new java.awt.Color(0xDFDFDF);
      }

      public static java.awt.Color pressedBackground() {
        return new java.awt.Color(0xCFCFCF);
      }
    }

    public static final class Label {
      private Label() {}

      public static java.awt.Color foreground() {
        java.awt.Color c = UIManager.getColor("Label.foreground");
        return c != null ? c : java.awt.Color.BLACK;
      }

      public static java.awt.Color foreground(boolean selected) {
        return foreground();
      }

      public static java.awt.Color disabledForeground() {
        java.awt.Color c = UIManager.getColor("Label.disabledForeground");
        return c != null ? c : java.awt.Color.GRAY;
      }

      public static java.awt.Color disabledForeground(boolean selected) {
        return disabledForeground();
      }
    }

    public static final class ActionsList {
      private ActionsList() {}

      public static int elementIconGap() {
        return scale(8);
      }
    }

    public static final class List {
      private List() {}

      public static final class Hover {
        private Hover() {}

        public static java.awt.Color background(boolean focused) {
          return new java.awt.Color(0xEDF5FC);
        }
      }

      public static java.awt.Color background(boolean selected, boolean focused) {
        return selected ? new java.awt.Color(0xD5E1F2) : java.awt.Color.WHITE;
      }

      public static int buttonLeftRightInsets() {
        return scale(6);
      }

      public static int rowHeight() {
        return scale(24);
      }
    }
  }
}
