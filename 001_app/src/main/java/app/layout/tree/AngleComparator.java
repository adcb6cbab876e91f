/*
 * Orders arcs by the angle, around a fixed centre, of each arc's target node centre. Angles below
 * rootAngle get a full turn added, so the sweep starts at rootAngle.
 */
package app.layout.tree;

import app.graph.Arc;
import app.graph.Node;
import app.layout2.LayoutGraph;
import java.util.Comparator;
import app.geom.Distance;

class AngleComparator implements Comparator
{

	private final LayoutGraph graph;
	private final Distance center;
	private final RadialLayoutBase radialBase;
	private final double rootAngle;

	AngleComparator(RadialLayoutBase radialBase, LayoutGraph graph, Distance center, double rootAngle)
	{
		this.radialBase = radialBase;
		this.graph = graph;
		this.center = center;
		this.rootAngle = rootAngle;
	}

	public int compare(Object o1, Object o2)
	{
		Node n1 = ((Arc) o1).getTarget();
		Node n2 = ((Arc) o2).getTarget();
		Distance p1 = graph.getCenter(n1);
		Distance p2 = graph.getCenter(n2);
		double angle1 = RadialLayoutBase.angleOf(center, p1);
		if (angle1 < rootAngle)
			angle1 += 2 * Math.PI;
		double angle2 = RadialLayoutBase.angleOf(center, p2);
		if (angle2 < rootAngle)
			angle2 += 2 * Math.PI;
		// Larger angles sort first. With rootAngle 1.0, angles 0.5 and 2.0 become about 6.78 and
		// 2.0, so compare returns -1 and the first arc sorts ahead.
		return angle1 < angle2 ? 1 : angle1 > angle2 ? -1 : 0;
	}

}
