package app.algorithm;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;

/**
 * Raises a veto for any property change whose new value is <code>null</code>.
 *
 */
final class NullRevertVetoListener implements VetoableChangeListener {

  NullRevertVetoListener() {
    super();
  }

  /**
   * Implements <code>VetoableChangeListener.vetoableChange</code>.
   * Raises a veto with the message "Revert" if the new value is
   * <code>null</code>.
   *
   * @param	evt	the <code>PropertyChangeEvent</code> object describing the
   * event source and the property that has changed
   * @throws	PropertyVetoException raised when the new value is
   * <code>null</code>
   */
  public void vetoableChange(PropertyChangeEvent evt) throws
          PropertyVetoException {
    // Non-null values return normally. The catch rethrows the same exception unchanged, so the
    // "Revert" veto reaches the caller carrying the original event.
    try {
      if (evt.getNewValue() == null) {
        PropertyVetoException e = new PropertyVetoException("Revert", evt);
        throw e;
      }
    } catch (PropertyVetoException e) {
      throw e;
    }

  }

}
