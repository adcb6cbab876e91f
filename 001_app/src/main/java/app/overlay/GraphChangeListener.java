/*
 * Reacts only to "Graph2D" property changes, moving the manager's registration from the old value
 * to the new one and then refreshing the manager.
 */
package app.overlay;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class GraphChangeListener implements PropertyChangeListener {

    private final GraphViewManager manager;

    GraphChangeListener(GraphViewManager gm) {
        manager = gm;
    }

    public void propertyChange(PropertyChangeEvent pce) {
        if ("Graph2D".equals(pce.getPropertyName())) {
            // Both casts assume EditableValue values; any other type throws ClassCastException.
            EditableValue oldView = (EditableValue) pce.getOldValue();
            EditableValue newView = (EditableValue) pce.getNewValue();
            if (oldView != null) {
                manager.unregister(oldView);
            }
            manager.register(newView);
            manager.update();
        }
    }
}
