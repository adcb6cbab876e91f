// Stand-in for the host platform: sizes at scale 1.
package com.intellij.util.ui;

import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import java.awt.Insets;

public final class JBUI {
  private JBUI() {}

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

  public static Insets insets(int topBottom, int leftRight) {
    return new Insets(topBottom, leftRight, topBottom, leftRight);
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
  }

  public static final class CurrentTheme {
    private CurrentTheme() {}

    public static final class Label {
      private Label() {}

      public static java.awt.Color disabledForeground() {
        java.awt.Color c = UIManager.getColor("Label.disabledForeground");
        return c != null ? c : java.awt.Color.GRAY;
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

      public static int buttonLeftRightInsets() {
        return scale(6);
      }

      public static int rowHeight() {
        return scale(24);
      }
    }
  }
}
