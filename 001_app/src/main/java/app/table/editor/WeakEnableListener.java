package app.table.editor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;

/**
 * Escucha que habilita o deshabilita un editor según si el nuevo valor
 * difiere del valor dado. Se quita de la fuente cuando el editor ya no existe.
 */
final class WeakEnableListener implements PropertyChangeListener {
  private final WeakReference targetRef;
  private final Object owner;
  private final boolean inverted;

  public WeakEnableListener(SettingEditor se, Object owner,
      boolean inverted) {
    // The weak reference lets the editor be garbage-collected while this listener is still
    // registered.
    this.targetRef = new WeakReference(se);
    this.owner = owner;
    this.inverted = inverted;
  }

  public void propertyChange(PropertyChangeEvent propertychangeevent) {
    SettingEditor se = (SettingEditor) targetRef.get();
    // Once the editor is gone, the listener removes itself from the source's "value" listeners,
    // provided the source is an ObservableSource.
    if (se == null) {
      final Object source = propertychangeevent.getSource();
      if (source instanceof ObservableSource) {
        final ObservableSource item = (ObservableSource) source;
        item.removeListener("value", this);
      }
      return;
    }
    final Object newValue = propertychangeevent.getNewValue();
    final boolean isDiff = isDifferent(newValue, owner);
    // The editor is enabled when the new value differs from owner. inverted flips this.
    se.setEnabled(inverted ? isDiff : !isDiff);
  }

  private boolean isDifferent(Object newValue, Object owner) {
    return !ColorUtil.areEqual(newValue, owner);
  }
}
