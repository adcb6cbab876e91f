// Stand-in for the host platform.
package com.intellij.ui;


/** Two components side by side (or one over the other), sharing the space in a proportion. */
public class JBSplitter extends com.intellij.openapi.ui.Splitter {
  public JBSplitter(boolean vertical) {
    this(vertical, 0.5f);
  }

  public JBSplitter(boolean vertical, float proportion) {
    super(vertical, proportion);
  }

  /** With the proportion kept between the minimum and the maximum when the divider is moved. */
  public JBSplitter(boolean vertical, float proportion, float minProportion, float maxProportion) {
    this(vertical, proportion);
    addPropertyChangeListener(DIVIDER_LOCATION_PROPERTY, e -> {
      int size = getOrientation() == VERTICAL_SPLIT ? getHeight() : getWidth();
      if (size <= 0) return;
      int location = getDividerLocation();
      int min = (int)(size * minProportion), max = (int)(size * maxProportion);
      if (location < min) setDividerLocation(min);
      else if (location > max) setDividerLocation(max);
    });
  }

  /** The bar between the two components. */
  public java.awt.Container getDivider() {
    return ((javax.swing.plaf.basic.BasicSplitPaneUI)getUI()).getDivider();
  }

  /** The key the proportion would be remembered under between runs (the stand-in keeps none). */
  public void setSplitterProportionKey(String key) {
    mySplitterProportionKey = key;
  }

  private String mySplitterProportionKey;

  public String getSplitterProportionKey() {
    return mySplitterProportionKey;
  }
}
