package app.table.editor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;

/**
 * Passes the changes of a group's children on to the group's own listeners, with the group as
 * their source.
 */
final class ChangeDispatcher implements PropertyChangeListener, VetoableChangeListener {
   private final Object group;
   private final PropertyChangeSupport changes;
   private final VetoableChangeSupport vetoes;

   ChangeDispatcher(Object group) {
      this.group = group;
      changes = new PropertyChangeSupport(group);
      vetoes = new VetoableChangeSupport(group);
   }

   public void propertyChange(PropertyChangeEvent e) {
      changes.firePropertyChange(new PropertyChangeEvent(group, e.getPropertyName(), e.getOldValue(), e.getNewValue()));
   }

   public void vetoableChange(PropertyChangeEvent e) throws PropertyVetoException {
      vetoes.fireVetoableChange(new PropertyChangeEvent(group, e.getPropertyName(), e.getOldValue(), e.getNewValue()));
   }

   void addPropertyChangeListener(PropertyChangeListener l) { changes.addPropertyChangeListener(l); }
   void removePropertyChangeListener(PropertyChangeListener l) { changes.removePropertyChangeListener(l); }
   void addPropertyChangeListener(String n, PropertyChangeListener l) { changes.addPropertyChangeListener(n, l); }
   void removePropertyChangeListener(String n, PropertyChangeListener l) { changes.removePropertyChangeListener(n, l); }
   void addVetoableChangeListener(VetoableChangeListener l) { vetoes.addVetoableChangeListener(l); }
   void removeVetoableChangeListener(VetoableChangeListener l) { vetoes.removeVetoableChangeListener(l); }
   void addVetoableChangeListener(String n, VetoableChangeListener l) { vetoes.addVetoableChangeListener(n, l); }
   void removeVetoableChangeListener(String n, VetoableChangeListener l) { vetoes.removeVetoableChangeListener(n, l); }
}
