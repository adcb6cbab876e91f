/*
 * Draws a connector's edge path by stroking and by filling it, each told whether the edge is
 * selected.
 */
package app.overlay;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public interface PathPainter {
	
	public void strokePath(ConnectorBase connector, Edge edge, GeneralPath path, Graphics2D graphics, boolean isSelected);
	public void fillPath(ConnectorBase connector, Edge edge, GeneralPath path, Graphics2D graphics, boolean isSelected);

}
