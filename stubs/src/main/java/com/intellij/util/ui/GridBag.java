// Stand-in for the host platform.
package com.intellij.util.ui;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

/** GridBagConstraints that walk a grid: next() goes to the next cell of the line, nextLine() to the next line. */
public class GridBag extends GridBagConstraints {
  private int defaultFill = NONE;
  private int defaultAnchor = CENTER;
  private final Map<Integer, Double> defaultWeightX = new HashMap<>();
  private final Map<Integer, Insets> defaultInsets = new HashMap<>();
  private double defaultWeightXAll;
  private double defaultWeightY;

  public GridBag() {
    gridx = -1;
    gridy = -1;
  }

  public GridBag setDefaultFill(int fill) {
    defaultFill = fill;
    return this;
  }

  public GridBag setDefaultAnchor(int anchor) {
    defaultAnchor = anchor;
    return this;
  }

  public GridBag setDefaultWeightX(int column, double weight) {
    defaultWeightX.put(column, weight);
    return this;
  }

  /** The weights of every column that has none of its own. */
  public GridBag setDefaultWeightX(double weight) {
    defaultWeightXAll = weight;
    return this;
  }

  public GridBag setDefaultWeightY(double weight) {
    defaultWeightY = weight;
    return this;
  }

  public GridBag setDefaultInsets(int column, Insets insets) {
    defaultInsets.put(column, insets);
    return this;
  }

  public GridBag nextLine() {
    gridy++;
    gridx = -1;
    return this;
  }

  /** The next cell of the line, with the defaults of its column. */
  public GridBag next() {
    gridx++;
    if (gridy < 0) gridy = 0;
    gridwidth = 1;
    gridheight = 1;
    fill = defaultFill;
    anchor = defaultAnchor;
    weightx = defaultWeightX.getOrDefault(gridx, defaultWeightXAll);
    weighty = defaultWeightY;
    Insets i = defaultInsets.get(gridx);
    insets = i == null ? new Insets(0, 0, 0, 0) : (Insets)i.clone();
    return this;
  }

  /** The cell takes the rest of its column. */
  public GridBag coverColumn() {
    gridheight = REMAINDER;
    return this;
  }

  /** The cell takes the rest of the line. */
  public GridBag coverLine() {
    if (gridx < 0) next();
    gridwidth = REMAINDER;
    return this;
  }

  public GridBag insetBottom(int bottom) {
    insets = new Insets(insets.top, insets.left, bottom, insets.right);
    return this;
  }

  /** The cell's insets; -1 keeps that side's. */
  public GridBag insets(int top, int left, int bottom, int right) {
    insets = new Insets(top < 0 ? insets.top : top, left < 0 ? insets.left : left, bottom < 0 ? insets.bottom : bottom,
                        right < 0 ? insets.right : right);
    return this;
  }

  public GridBag insetTop(int top) {
    insets = new Insets(top, insets.left, insets.bottom, insets.right);
    return this;
  }

  public GridBag weightx(double weight) {
    weightx = weight;
    return this;
  }

  public GridBag fillCellHorizontally() {
    fill = HORIZONTAL;
    return this;
  }
}
