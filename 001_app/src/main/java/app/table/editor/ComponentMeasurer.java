package app.table.editor;

import java.awt.Component;

/**
 * Measures one extent of a component, e.g. its preferred width.
 */
interface ComponentMeasurer {
    int measure(Component component);
}
