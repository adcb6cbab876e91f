package app.table.editor;

import java.beans.PropertyChangeListener;
import java.beans.VetoableChangeListener;

/**
 * An editor part whose value changes can be listened to and vetoed.
 */
public interface ObservableItem {
   void addPropertyChangeListener(PropertyChangeListener l);

   void removePropertyChangeListener(PropertyChangeListener l);

   void addVetoableChangeListener(VetoableChangeListener l);

   void removeVetoableChangeListener(VetoableChangeListener l);
}
