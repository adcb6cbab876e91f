/*
 * Declares a segment with settable start and end, a length, a count, attach and detach of arcs,
 * distance queries from either end and clamping.
 */
package layout.ports.placement;

import app.geom.Distance;
import app.graph.Arc;
import app.graph.NodeList;

interface SegmentStrategy {
	void setStart(final double p0);

	void setEnd(final double p0);

	int size();

	void attach(final Arc p0);

	void detach(final Arc p0);

	NodeList getNodes();

	double getStart();

	double getEnd();

	double getLength();

	Distance distanceFromStart(final double p0);

	Distance distanceFromEnd(final double p0);

	double clampStart(final double p0);

	double clampEnd(final double p0);
}
