package app.overlay;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Listener that releases the active editor from the old value and refreshes the host.
 */
class PropertyChangeHandler implements PropertyChangeListener {

  private final GraphHost host;

  PropertyChangeHandler(GraphHost host) {
    this.host = host;
  }

  public void propertyChange(PropertyChangeEvent pce) {
    // The editor is released only when one is active and the old value is editable. The host is
    // refreshed on every event.
    if (GraphHost.activeEditor(host) != null && pce.getOldValue() instanceof EditableValue) {
      // release active editor
      ((EditableValue)pce.getOldValue()).release(GraphHost.activeEditor(host));
      // Cleared after release so the same editor is not released twice.
      GraphHost.setActiveEditor(host, null);
    }
    host.refresh();
  }
}
