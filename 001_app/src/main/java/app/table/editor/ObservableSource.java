/*
 * Lets callers use either naming of listener registration, with each default forwarding to its
 * counterpart.
 */
package app.table.editor;

import java.beans.PropertyChangeListener;

/**
 * A source of property change events. Implementors name the four methods either addListener and
 * removeListener or addPropertyChangeListener and removePropertyChangeListener.
 */
public interface ObservableSource {
    /**
     * The defaults call each other in pairs, so an implementation must override at least one
     * method of each pair; otherwise the call recurses until a StackOverflowError.
     */
    default void addListener(PropertyChangeListener listener) {
        addPropertyChangeListener(listener);
    }

    default void removeListener(PropertyChangeListener listener) {
        removePropertyChangeListener(listener);
    }

    /**
     * The named-property forms follow the same pairing and pass the property name on unchanged.
     */
    default void addListener(String propertyName, PropertyChangeListener listener) {
        addPropertyChangeListener(propertyName, listener);
    }

    default void removeListener(String propertyName, PropertyChangeListener listener) {
        removePropertyChangeListener(propertyName, listener);
    }

    default void addPropertyChangeListener(PropertyChangeListener listener) {
        addListener(listener);
    }

    default void removePropertyChangeListener(PropertyChangeListener listener) {
        removeListener(listener);
    }

    default void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        addListener(propertyName, listener);
    }

    default void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        removeListener(propertyName, listener);
    }
}
