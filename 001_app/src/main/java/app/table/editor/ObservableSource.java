package app.table.editor;

import java.beans.PropertyChangeListener;

/**
 * Property change listeners, registered either for every property or for one named property.
 */
public interface ObservableSource {
    void addListener(PropertyChangeListener listener);

    void removeListener(PropertyChangeListener listener);

    void addListener(String propertyName, PropertyChangeListener listener);

    void removeListener(String propertyName, PropertyChangeListener listener);
}
