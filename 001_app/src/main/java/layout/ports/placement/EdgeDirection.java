package layout.ports.placement;

import app.graph.Arc;
import app.layout2.PortConstraint;
import java.util.Collection;

/**
 * The layout data of an arc of the graph that is laid out in layers.
 */
public interface EdgeDirection {
	/**
	 * The kind of the arc (4: an arc between two nodes of one layer).
	 */
	byte getType();

	PortConstraint getSourcePortConstraint();

	PortConstraint getTargetPortConstraint();

	Collection getSourceCandidates();

	Collection getTargetCandidates();

	Object getSourceGroup();

	Object getTargetGroup();

	/**
	 * The arc of the input graph this arc stands for, or null.
	 */
	Arc getOriginalEdge();

	RoutingSettings getRoutingSettings();

	boolean isReversed();

	/**
	 * Whether the arc points down the layers, against an arc that was turned to point up.
	 */
	boolean isUpward();

	boolean isDownward();

	/**
	 * Whether the arc between two nodes of one layer has its route.
	 */
	boolean isRouted();

	void setRouted(boolean routed);

	boolean isHidden();

	double getThickness();

	double getOffset();

	double getSlope();

	PortConstraint getConstraint();

	/**
	 * The port constraint at the arc's source, or with the ends swapped at its target.
	 */
	PortConstraint getLabel();

	PortConstraint getSwappedLabel();

	PortConstraint forwardConstraint();

	PortConstraint backwardConstraint();

	Object getSourcePort();

	Object getSourceAnchor();

	Object getTargetLabel();

	Object getTargetAnchor();
}
