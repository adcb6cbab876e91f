// Stand-in for the host platform: hears the user change the fields (texts, check boxes, combos, lists, tables) under a component.
package com.intellij.ui;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.text.JTextComponent;
import java.awt.Component;
import java.awt.Container;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UserActivityWatcher {
  public static final String DO_NOT_WATCH = "UserActivityWatcher.DO_NOT_WATCH";
  private final List<UserActivityListener> myListeners = new CopyOnWriteArrayList<>();

  public interface UserActivityListener {
    void stateChanged();
  }

  /** Something that tells when the user acted on a component: a component's own provider calls stateChanged. */
  public static class UserActivityProvider implements UserActivityProviderComponent {
    private final List<Runnable> myRunListeners = new CopyOnWriteArrayList<>();
    private final List<ChangeListener> myChangeListeners = new CopyOnWriteArrayList<>();

    public void addListener(Runnable listener) {
      myRunListeners.add(listener);
    }

    @Override
    public void addChangeListener(ChangeListener changeListener) {
      myChangeListeners.add(changeListener);
    }

    @Override
    public void removeChangeListener(ChangeListener changeListener) {
      myChangeListeners.remove(changeListener);
    }

    /** Tells the listeners that the user changed the source. */
    public void stateChanged(Object source) {
      ChangeEvent event = new ChangeEvent(source);
      for (ChangeListener l : myChangeListeners) l.stateChanged(event);
      for (Runnable l : myRunListeners) l.run();
    }

    public static UserActivityProvider create(JComponent component) {
      return new UserActivityProvider() {
        @Override
        public void addListener(Runnable listener) {
          UserActivityWatcher watcher = new UserActivityWatcher();
          watcher.addUserActivityListener(listener::run);
          watcher.register(component);
        }
      };
    }
  }

  public void addUserActivityListener(UserActivityListener listener) {
    myListeners.add(listener);
  }

  public void addUserActivityListener(UserActivityListener listener, com.intellij.openapi.Disposable parentDisposable) {
    myListeners.add(listener);
    com.intellij.openapi.util.Disposer.register(parentDisposable, () -> myListeners.remove(listener));
  }

  public void removeUserActivityListener(UserActivityListener listener) {
    myListeners.remove(listener);
  }

  protected void fireUIChanged() {
    for (UserActivityListener l : myListeners) l.stateChanged();
  }

  /** Hears the component and its descendants (except those marked DO_NOT_WATCH), also those added to it later. */
  public void register(Component component) {
    if (component instanceof JComponent jc && Boolean.TRUE.equals(jc.getClientProperty(DO_NOT_WATCH))) return;
    if (component instanceof JTextComponent t) {
      t.getDocument().addDocumentListener(new DocumentAdapter() {
        @Override
        protected void textChanged(DocumentEvent e) {
          fireUIChanged();
        }
      });
    }
    else if (component instanceof EditorTextField f) f.addDocumentListener(new com.intellij.openapi.editor.event.DocumentListener() {
      @Override
      public void documentChanged(com.intellij.openapi.editor.event.DocumentEvent e) {
        fireUIChanged();
      }
    });
    else if (component instanceof AbstractButton b) b.addItemListener(e -> fireUIChanged());
    else if (component instanceof JComboBox<?> c) c.addItemListener(e -> fireUIChanged());
    else if (component instanceof JList<?> l) l.getModel().addListDataListener(new javax.swing.event.ListDataListener() {
      @Override
      public void intervalAdded(javax.swing.event.ListDataEvent e) {
        fireUIChanged();
      }

      @Override
      public void intervalRemoved(javax.swing.event.ListDataEvent e) {
        fireUIChanged();
      }

      @Override
      public void contentsChanged(javax.swing.event.ListDataEvent e) {
        fireUIChanged();
      }
    });
    else if (component instanceof JTable t) t.getModel().addTableModelListener(e -> fireUIChanged());
    if (component instanceof UserActivityProviderComponent p) p.addChangeListener(e -> fireUIChanged());
    if (component instanceof Container c) {
      for (Component child : c.getComponents()) register(child);
      c.addContainerListener(new java.awt.event.ContainerAdapter() {
        @Override
        public void componentAdded(java.awt.event.ContainerEvent e) {
          register(e.getChild());
        }
      });
    }
  }
}
