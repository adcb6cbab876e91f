// Stand-in for the host platform.
package com.intellij.ui;

import javax.swing.JComponent;
import javax.swing.JSplitPane;

/** Two components side by side (or one over the other), sharing the space in a proportion. */
public class JBSplitter extends JSplitPane {
  private final float proportion;

  public JBSplitter(boolean vertical, float proportion) {
    super(vertical ? VERTICAL_SPLIT : HORIZONTAL_SPLIT);
    this.proportion = proportion;
    setResizeWeight(proportion);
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

  public JComponent getFirstComponent() {
    return (JComponent)getLeftComponent();
  }

  public void setFirstComponent(JComponent component) {
    setLeftComponent(component);
  }

  public JComponent getSecondComponent() {
    return (JComponent)getRightComponent();
  }

  public void setSecondComponent(JComponent component) {
    setRightComponent(component);
  }

  public float getProportion() {
    return proportion;
  }

  public void setDividerWidth(int width) {
    setDividerSize(width);
  }

  public void setShowDividerControls(boolean show) {
    setOneTouchExpandable(show);
  }

  public void setHonorComponentsMinimumSize(boolean honor) {}

  /** The key the proportion would be remembered under between runs (the stand-in keeps none). */
  public void setSplitterProportionKey(String key) {}
}
