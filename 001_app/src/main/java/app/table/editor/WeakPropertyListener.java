/*
 * Passes changes of ChoiceParameter.ITEM_KEY on an editor's context to that editor while holding
 * it only through a WeakReference, so the listener does not keep the editor alive. Once the editor
 * has been collected, the next event detaches the listener from its source if that source is an
 * ObservableSource.
 */
package app.table.editor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;

final class WeakPropertyListener implements PropertyChangeListener {
  private static final String propertyName = ChoiceParameter.ITEM_KEY;
  private final WeakReference targetRef;

  WeakPropertyListener(ObservedEditor target) {
    this.targetRef = new WeakReference(target);
    target.context.addListener(propertyName, this);
  }

  public void propertyChange(PropertyChangeEvent evt) {
    ObservedEditor target = (ObservedEditor) this.targetRef.get();
    if (target == null) {
      // The editor is gone; detach from the source.
      Object obj = evt.getSource();
      if (!(obj instanceof ObservableSource)) {
        return;
      }
      ((ObservableSource) obj).removePropertyChangeListener(propertyName, this);
      if (Flags.debugLevel == 0) {
        return;
      }
    }
    applyChange(target, evt);
  }

  private void applyChange(ObservedEditor target, PropertyChangeEvent evt) {
    if (target.isAutoAdopt()) {
      // The current value is saved before the value list is replaced and then set again, so new
      // choices do not discard the selection; the new value must be an Object[].
      Object prevValue = target.context.getValue();
      target.setValues((Object[]) evt.getNewValue());
      target.setValue(prevValue);
    }
  }
}
