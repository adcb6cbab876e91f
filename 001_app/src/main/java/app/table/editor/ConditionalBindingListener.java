/*
 * Runs a binding only when a row filter's result for a component host flips to true. The last
 * result is kept in current, so an event that leaves the result unchanged does nothing, and a flip
 * to false is only recorded. The host is held weakly. After the host is collected, the listener
 * removes itself from an observable event source.
 */
package app.table.editor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.Map;

final
class ConditionalBindingListener implements PropertyChangeListener {
  private final WeakReference sourceRef;
  private final RowFilter condition;
  private boolean current;
  private final Map values;
  private final ListenerFactory action;
  private AppContext property;

  public ConditionalBindingListener(AppContext property, ComponentHost host, RowFilter condition, ListenerFactory action, Map values) {
    super();
    this.property = property;
    this.values = values;
    this.sourceRef = new WeakReference(host);
    this.condition = condition;
    this.action = action;
    // Seeding from the host means a filter that already matches at construction won't bind until
    // it turns false and then true again.
    this.current = condition.matches(host);
  }

  public void propertyChange(PropertyChangeEvent event) {
    int debugLevel = Flags.debugLevel;
    ComponentHost host = (ComponentHost)this.sourceRef.get();
    if (host != null) {
      this.apply(host);
      if (debugLevel == 0) {
        return;
      }
    }

    Object eventSource = event.getSource();
    if (eventSource instanceof ObservableSource) {
      ((ObservableSource)eventSource).removeListener(this);
    }

  }

  public void apply(ComponentHost host) {
    boolean matches = this.condition.matches(host);
    if (matches != this.current) {
      if (matches) {
        this.action.bind(this.property, host, this.values);
      }

      this.current = matches;
    }

  }
}
