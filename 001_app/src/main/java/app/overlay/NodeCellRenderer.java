/*
 * Supplies a Swing component for drawing a node cell, given hover state.
 */
package app.overlay;

import javax.swing.JComponent;

public interface NodeCellRenderer {
    JComponent getNodeCellRendererComponent(Coordinate coordinate, ConnectionEnd realizer, Object obj, boolean isHovered);
}
