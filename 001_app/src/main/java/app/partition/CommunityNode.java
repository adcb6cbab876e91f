/*
 * Holds per-community state behind static accessors that take the instance as their first
 * argument: two node bundles for listeners and selected items, a minimum, a maximum, a running
 * value and an enabled flag. Every setter and adder returns the stored result. For example,
 * addToValue(c, 2.5) on a value of 1.0 stores and returns 3.5. Minimum, maximum and value start at
 * 0, and enabled starts false.
 */
package app.partition;

import app.graph.Bundle;
import app.graph.Node;

/**
 * Holds a listener bundle, selected items, a minimum and maximum, a running value and an enabled
 * flag.
 */
class CommunityNode {
  private Bundle listeners = new Bundle();
  private double minimum = 0;
  private double maximum;
  private Bundle selectedItems = new Bundle();
  private double value = 0;
  private boolean enabled;

  public void addListener(Node node) {
    listeners.add(node);
  }

  public void removeListener(Node node) {
    listeners.remove(node);
  }

  /**
   * Returns the bundle held by the node itself, so any change the caller makes is seen by this
   * community.
   */
  static Bundle getListeners(CommunityNode community) {
    return community.listeners;
  }

  static Bundle getSelectedItems(CommunityNode community) {
    return community.selectedItems;
  }

  static double getMinimum(CommunityNode community) {
    return community.minimum;
  }

  static double getMaximum(CommunityNode community) {
    return community.maximum;
  }

  static double setValue(CommunityNode community, double value) {
    return community.value = value;
  }

  static double getValue(CommunityNode community) {
    return community.value;
  }

  static boolean setEnabled(CommunityNode community, boolean enabled) {
    return community.enabled = enabled;
  }

  static double addToValue(CommunityNode community, double value) {
    return community.value += value;
  }

  static boolean isEnabled(CommunityNode community) {
    return community.enabled;
  }

  static double setMaximum(CommunityNode community, double maximum) {
    return community.maximum = maximum;
  }

  static double setMinimum(CommunityNode community, double minimum) {
    return community.minimum = minimum;
  }

  static double addToMinimum(CommunityNode community, double minimum) {
    return community.minimum += minimum;
  }

  static double addToMaximum(CommunityNode community, double maximum) {
    return community.maximum += maximum;
  }

  CommunityNode() {
  }
}
