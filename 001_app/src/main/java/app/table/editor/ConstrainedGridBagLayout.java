/*
 * A GridBagLayout that, at debug level zero, accepts GridBagSpec constraints and adds the
 * component with the constraints that toConstraints produces. Null constraints add nothing, and
 * any other object raises IllegalArgumentException.
 */
package app.table.editor;

import java.awt.Component;
import java.awt.GridBagLayout;

final class ConstrainedGridBagLayout extends GridBagLayout {

    private ConstrainedGridBagLayout() {
    }

    public void addLayoutComponent(Component component, Object constraints) {
        IllegalArgumentException exception;
        if (constraints instanceof GridBagSpec) {
            super.addLayoutComponent(component, ((GridBagSpec) constraints).toConstraints());
            if (Flags.debugLevel == 0) {
                return;
            }
        }

        if (constraints != null) {
            exception = new IllegalArgumentException("cannot add to layout: constraints must be a ContainerConstraint");
            throw exception;
        }

    }

    ConstrainedGridBagLayout(Placeholder gridBagLayout) {
        this();
    }
}
