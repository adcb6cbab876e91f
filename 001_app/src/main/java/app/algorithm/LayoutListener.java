package app.algorithm;

import java.util.EventListener;

/**
 * Defines the method to be implemented by all layout listener classes.
 */
public interface LayoutListener extends EventListener {
  /**
   * Called with the event that describes a layout change.
   *
   * @param evt the event object describing the layout change
   */
  public void layoutChanged(LayoutEvent evt);
}
