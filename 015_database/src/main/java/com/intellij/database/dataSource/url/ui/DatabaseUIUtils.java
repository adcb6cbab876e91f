package com.intellij.database.dataSource.url.ui;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.util.ui.JBUI;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.Border;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

/** Layout helpers of the data source pages: their forms are grids of six columns, labels in the first one. */
public final class DatabaseUIUtils {
  /** The columns of a form row. */
  public static final int ROW_WIDTH = 6;
  /** The client property a labelling component that is no JLabel keeps the component it labels in. */
  public static final String LABEL_FOR = "DatabaseUIUtils.labelFor";

  private DatabaseUIUtils() {
  }

  /** The size policy of a cell: it may shrink and grow; with {@code wantGrow} it takes the spare space. */
  public static int getPolicy(boolean wantGrow) {
    return GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | (wantGrow ? GridConstraints.SIZEPOLICY_WANT_GROW : 0);
  }

  /**
   * A cell: its place, span, anchor and fill; a preferred width (negative: the component's own) and whether it takes the
   * spare width of the row.
   */
  public static @NotNull GridConstraints createConstraints(int row, int column, int colSpan, int anchor, int fill, int width, boolean grow) {
    Dimension preferred = width < 0 ? null : new Dimension(width, -1);
    return new GridConstraints(row, column, 1, colSpan, anchor, fill, getPolicy(grow), GridConstraints.SIZEPOLICY_FIXED,
                               null, preferred, null);
  }

  /** The cell of a label: at the left of its cell, as wide as it wants. */
  public static @NotNull GridConstraints createLabelConstraints(int row, int column, double width) {
    return new GridConstraints(row, column, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED,
                               GridConstraints.SIZEPOLICY_FIXED, new Dimension((int)width, -1), new Dimension((int)width, -1), null);
  }

  /** A field's cell: filling its columns, taking the spare width. */
  public static @NotNull GridConstraints createSimpleConstraints(int row, int column, int colSpan) {
    return createConstraints(row, column, colSpan, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, -1, true);
  }

  /** A field's cell with its preferred width, indented: it keeps to the left and does not stretch. */
  public static @NotNull GridConstraints createAlignedConstraints(int row, int column, int colSpan, int indent) {
    GridConstraints c = createConstraints(row, column, colSpan, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, -1, false);
    c.setIndent(indent);
    return c;
  }

  /** A whole row of the form. */
  public static @NotNull GridConstraints createRowConstraints(int row) {
    return createRowConstraints(row, true, ROW_WIDTH);
  }

  /** A whole row of a form of {@code rowLength} columns; {@code fill}: the component stretches over it. */
  public static @NotNull GridConstraints createRowConstraints(int row, boolean fill, int rowLength) {
    return createConstraints(row, 0, rowLength, GridConstraints.ANCHOR_WEST, fill ? GridConstraints.FILL_HORIZONTAL : GridConstraints.FILL_NONE,
                             -1, fill);
  }

  /** The border of a label that is not at the start of its row: a gap from the field before it. */
  public static @NotNull Border innerLabelBorder() {
    return JBUI.Borders.emptyLeft(10);
  }

  /** The label of the component on its form, or null. */
  public static @Nullable JLabel getLabelOf(@NotNull JComponent component) {
    return getLabelComponentOf(component, JLabel.class);
  }

  /** The component of the class that labels the component (a JLabel by its labelFor, others by {@link #LABEL_FOR}), or null. */
  public static <T extends JComponent> @Nullable T getLabelComponentOf(@NotNull JComponent component, @NotNull Class<T> labelClass) {
    for (Container parent = component.getParent(); parent != null; parent = parent.getParent()) {
      T found = findLabel(parent, component, labelClass);
      if (found != null) return found;
    }
    return null;
  }

  private static <T extends JComponent> @Nullable T findLabel(@NotNull Container container, @NotNull JComponent target, @NotNull Class<T> labelClass) {
    for (Component child : container.getComponents()) {
      if (labelClass.isInstance(child)) {
        JComponent c = (JComponent)child;
        Object labelled = c instanceof JLabel l ? l.getLabelFor() : c.getClientProperty(LABEL_FOR);
        if (labelled == target) return labelClass.cast(c);
      }
    }
    return null;
  }
}
