/*
 * Waits for a Geometry to become inactive, then removes itself and refreshes the owner if that
 * geometry is still the owner's current one.
 */
package app.overlay;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class GeometryStopListener implements ChangeListener {
    private final StateOwner owner;

    GeometryStopListener(StateOwner owner) {
        this.owner = owner;
    }

    public void stateChanged(ChangeEvent event) {
        Geometry source = (Geometry) event.getSource();
        if (!source.isActive()) {
            // The listener is removed before the check, so a geometry that has since been replaced
            // does not keep it.
            source.removeChangeListener(this);
            if (source == StateOwner.geometryOf(owner) && !StateOwner.geometryOf(owner).isActive()) {
                owner.refresh();
            }
        }
    }
}
