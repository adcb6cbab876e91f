// Stand-in for the host platform.
package com.intellij.openapi.ui;

import javax.swing.JComponent;
import javax.swing.JSplitPane;

/** Two components side by side (or one above the other) with a divider at a proportion. */
public class Splitter extends JSplitPane {
  private float myProportion;

  public Splitter() {
    this(false, 0.5f);
  }

  public Splitter(boolean vertical, float proportion) {
    super(vertical ? VERTICAL_SPLIT : HORIZONTAL_SPLIT);
    myProportion = proportion;
    setResizeWeight(proportion);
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
    return myProportion;
  }

  public void setProportion(float proportion) {
    myProportion = proportion;
    setResizeWeight(proportion);
    if (getWidth() > 0) setDividerLocation((double)proportion);
  }

  public boolean isVertical() {
    return getOrientation() == VERTICAL_SPLIT;
  }

  public void setShowDividerControls(boolean show) {
  }

  public void setHonorComponentsMinimumSize(boolean honor) {
  }

  public void setDividerWidth(int width) {
    setDividerSize(width);
  }
}
