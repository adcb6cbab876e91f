package app.overlay;

import java.awt.geom.GeneralPath;

/**
 * Visitor for the path of a connector.
 */
public interface PathVisitor {
	
	/**
	 * Visits the path of the given connector and edge within the
	 * given region.
	 */
	void visit(ConnectorBase entry, Edge group, GeneralPath path, ClipRegion region);
}
