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

  public void setShowDividerControls(boolean show) {
    setOneTouchExpandable(show);
  }

  public void setHonorComponentsMinimumSize(boolean honor) {}

  /** The key the proportion would be remembered under between runs (the stand-in keeps none). */
  public void setSplitterProportionKey(String key) {}
}
