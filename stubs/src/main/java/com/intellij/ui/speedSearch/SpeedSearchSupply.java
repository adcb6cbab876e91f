// Stand-in for the host platform: the speed search installed on a component (typing selects the first matching element).
package com.intellij.ui.speedSearch;

import javax.swing.JComponent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public abstract class SpeedSearchSupply {
  public static final String ENTERED_PREFIX_PROPERTY_NAME = "enteredPrefix";
  private static final String SUPPLY_KEY = "SPEED_SEARCH_COMPONENT";
  protected final PropertyChangeSupport myChangeSupport = new PropertyChangeSupport(this);

  public static SpeedSearchSupply getSupply(JComponent component) {
    return getSupply(component, false);
  }

  public static SpeedSearchSupply getSupply(JComponent component, boolean evenIfInactive) {
    Object supply = component.getClientProperty(SUPPLY_KEY);
    if (!(supply instanceof SpeedSearchSupply s)) return null;
    return evenIfInactive || s.isPopupActive() ? s : null;
  }

  protected void installSupplyTo(JComponent component) {
    component.putClientProperty(SUPPLY_KEY, this);
  }

  public abstract boolean isPopupActive();

  public abstract String getEnteredPrefix();

  /** The ranges of the text that the entered prefix matches, or null. */
  public Iterable<com.intellij.openapi.util.TextRange> matchingFragments(String text) {
    String prefix = getEnteredPrefix();
    if (prefix == null || prefix.isEmpty() || text == null) return null;
    int at = text.toLowerCase().indexOf(prefix.toLowerCase());
    return at < 0 ? null : java.util.List.of(new com.intellij.openapi.util.TextRange(at, at + prefix.length()));
  }

  public void addChangeListener(PropertyChangeListener listener) {
    myChangeSupport.addPropertyChangeListener(listener);
  }

  public void removeChangeListener(PropertyChangeListener listener) {
    myChangeSupport.removePropertyChangeListener(listener);
  }

  public abstract void refreshSelection();

  public abstract void findAndSelectElement(String searchQuery);
}
