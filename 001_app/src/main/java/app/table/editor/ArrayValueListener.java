/*
 * Re-applies a binding each time a watched property changes, holding the component host only
 * weakly so the listener never keeps it alive. Each event hands the host, the stored property and
 * the value map to the target's bind method.
 */
package app.table.editor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.Map;

final
class ArrayValueListener implements PropertyChangeListener {
  private final ListenerFactory target;
  private final WeakReference sourceRef;
  private final AppContext property;
  private final Map values;

  ArrayValueListener(ListenerFactory target, ComponentHost host, AppContext property, Map values) {
    super();
    this.target = target;
    this.property = property;
    this.values = values;
    this.sourceRef = new WeakReference(host);
  }

  public void propertyChange(PropertyChangeEvent event) {
    int debugLevel = Flags.debugLevel;
    ComponentHost host = (ComponentHost)this.sourceRef.get();
    if (host != null) {
      this.update(host);
      if (debugLevel == 0) {
        return;
      }
    }

    // Once the host has been collected, the listener detaches itself from an observable event
    // source instead of lingering there.
    Object eventSource = event.getSource();
    if (eventSource instanceof ObservableSource) {
      ((ObservableSource)eventSource).removeListener(this);
    }

  }

  public void update(ComponentHost host) {
    this.target.bind(this.property, host, this.values);
  }
}
