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

  /** Whether the sizes of scroll panes' views count (the stand-in lays out by proportion only). */
  public void setUseViewportViewSizes(boolean use) {
  }

  public void setDividerWidth(int width) {
    setDividerSize(width);
  }

  public enum DividerPositionStrategy { KEEP_PROPORTION, KEEP_FIRST_SIZE, KEEP_SECOND_SIZE, DISTRIBUTE }

  public enum LackOfSpaceStrategy { SIMPLE_RATIO, HONOR_THE_FIRST_MIN_SIZE, HONOR_THE_SECOND_MIN_SIZE }

  private DividerPositionStrategy myDividerPositionStrategy = DividerPositionStrategy.KEEP_PROPORTION;
  private LackOfSpaceStrategy myLackOfSpaceStrategy = LackOfSpaceStrategy.SIMPLE_RATIO;
  private boolean myHonorPreferredSize;

  public void setDividerPositionStrategy(DividerPositionStrategy strategy) {
    myDividerPositionStrategy = strategy;
    setResizeWeight(strategy == DividerPositionStrategy.KEEP_FIRST_SIZE ? 0.0 : strategy == DividerPositionStrategy.KEEP_SECOND_SIZE ? 1.0 : getProportion());
  }

  public DividerPositionStrategy getDividerPositionStrategy() {
    return myDividerPositionStrategy;
  }

  public void setLackOfSpaceStrategy(LackOfSpaceStrategy strategy) {
    myLackOfSpaceStrategy = strategy;
  }

  public LackOfSpaceStrategy getLackOfSpaceStrategy() {
    return myLackOfSpaceStrategy;
  }

  public void setHonorComponentsPreferredSize(boolean honor) {
    myHonorPreferredSize = honor;
  }

  /** Back to the proportion the splitter was made with (half). */
  public void setDefaultProportion() {
    setProportion(0.5f);
  }
}
