package app.layout.group;

import java.awt.geom.Rectangle2D;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import app.geom.Distance;
import app.geom.Interval;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.CapacityMap;
import app.graph.Node;
import app.layout2.LayoutGraph;
import app.layout2.LayoutUtil;
import app.layout.organic.OrganicGraph;
import app.config.RouteBuilder;

/**
 * 
 * A node box laid out as one unit, either radially or with proxy edges,
 * that can record the width needed by its auxiliary edge.
 *
 */
class ClusterLayout extends GroupEdgeStage {

	private final boolean spreadChildren;
	private final boolean radial;

	private final CapacityMap edgeWidths;
	private Arc edgeLabel; // auxiliary edge

	ClusterLayout(Node parent, Node root, Bundle children,
			LayoutGraph sourceGraph, OrganicGraph context,
			CapacityMap sizeMap, boolean radial, boolean spread) {
		
		super(parent, root, children, sourceGraph, context);
		this.edgeWidths = sizeMap;
		this.radial = radial;
		this.spreadChildren = spread;
	}

	LayoutBase createStrategy() {
		double margin = LayoutUtils.getLayoutSpacing(layoutContext);
		Comparator comp = LayoutBase.createComparator(this);
		
		if (radial) {
			ProxyStageBase radialLayout = new SimpleProxyStage();
			radialLayout.setComparator(comp);
			radialLayout.setMinimumDistance(margin);
			return radialLayout;
		} else {
			ProxyEdgeBase eplayouter = new ProxyEdgeStage(this);
			eplayouter.setComparator(comp);
			eplayouter.setMargin(margin);
			return eplayouter;
		}
		
	}

	/**
	 * 
	 * {@inheritDoc}
	 * If edge widths are tracked, the width needed by the auxiliary edge
	 * is stored, and optionally a share of it for the edges of the routes.
	 */
	public void layout(RouteBuilder router) {
		int flag = LinearLayouter.stopFlag;

		// The node-based margin is measured before super.layout, so it reflects the nodes as they
		// were prior to layout.
		double base = LayoutUtils.getMaxSpacingFor(layoutContext, graphInfo, nodes, false);

		super.layout(router);

		if (edgeWidths == null)
			return;

		base = Math.max(LayoutUtils.getLayoutSpacing(layoutContext), base);
		// The auxiliary edge width is the route size plus the margin on both sides; e.g. base 10
		// and routes 30 give 50.
		double size = 2 * base + LayoutUtils.getNodeRadius(graphInfo, rootNode);
		
		edgeWidths.set(edgeLabel, size);
		
		if (spreadChildren) {
			ArcIterator links = rootNode.newLinkedCursor();
			
			while (links.hasNext()) {
				Arc edge = links.edge();
				
				// give children a little space
				edgeWidths.set(edge, Math.max(base, size * 0.33));
				links.advance();
				
				if (flag != 0) {
					break;
				}
				
			}

		}

	}

	public void applyLayout(RouteBuilder router) {
		super.applyLayout(router);
		
		// The auxiliary edge is only needed for the layout pass and is taken out of the graph
		// afterwards.
		graphInfo.removeEdge(edgeLabel);

		if (reversed) {
			spreadNodes(sourceGroupEdges);
			spreadNodes(targetGroupEdges);
		}

	}

	private void spreadNodes(List routes) {
		int flag = LinearLayouter.stopFlag;
		Iterator it = routes.iterator();

		while (it.hasNext()) {
			GroupEdgeRecord r = (GroupEdgeRecord) it.next();

			// Routes carrying the root value get no bend point.
			if (NO_VALUE.equals(r.getOwner())) {
				continue;
			}

			Rectangle2D bounds = LayoutUtil.boundsOf(graphInfo, r.getOtherNodes());
			Distance targetCenter = new Distance(bounds.getCenterX(),
					bounds.getCenterY());

			/**
			 * Normalized direction from the source to the center of the
			 * node's bounds.
			 */
			Interval i1 = new Interval(graphInfo.getCenter(r.getRefNode()),
					targetCenter);

			i1.normalize();

			/**
			 * Length: a quarter of the bounds' width plus height.
			 */
			i1.setLength((bounds.getWidth() + bounds.getHeight()) / 4.0);

			/**
			 * Offset the target center and describe the progress between
			 * the source and the offset point.
			 */
			Distance dx = Interval.offset(targetCenter, i1);
			Interval i2 = new Interval(graphInfo.getCenter(r.getRefNode()), dx);

			// With radial layout and more than one route the bend sits further along, 0.66 instead
			// of 0.33.
			i2.setLength(radial && routes.size() > 1 ? 0.66 : 0.33);

			/**
			 * Add the resulting bend point to each of the route's arcs.
			 */
			Distance bendPoint = Interval.offset(dx, i2);
			ArcIterator links = r.getEdges();

			while (links.hasNext()) {
				Arc link = links.edge();

				graphInfo.getEdgePoints(link).addPoint(bendPoint.getX(), bendPoint.getY());
				links.advance();

				if (flag != 0 || flag != 0) {
					return;
				}

			}

		}

	}

	protected void adjustBounds(RouteBuilder router, Distance d) {
		Distance p1 = graphInfo.getCenter(sourceNode);
		Distance p2 = graphInfo.getCenter(targetNode);

		Interval xInt = Interval.unit(LayoutUtils.pointBetween(p1, p2));
		Interval orth = new Interval(1.0, 0.0);

		double orthAngle = Interval.angleBetween(orth, xInt);
		CenteredOffsetStage set = new CenteredOffsetStage();

		set.setOffset(orthAngle);
		set.setCenter(d);
		set.prepare(this);

	}

	private void replaceEdge(LayoutGraph sourceGraph, Object value) {
		// The auxiliary edge links source and target; attributes stored under value are dropped
		// once it exists.
		edgeLabel = sourceGraph.createEdge(sourceNode, targetNode);

		if (sourceGraph.getAttributes(value) != null) {
			sourceGraph.removeAttributes(value);
		}

	}

	private void assignSize(TreeLayoutStage group, LayoutGraph sourceGraph, Object node) {
		Attributes attributes;

		attributes = LayoutUtils.resolveDataProvider(group);

		// Nothing is attached when the group yields no size attributes.
		if (attributes != null) {
			sourceGraph.setAttributes(node, attributes);
		}

	}

	static void replaceEdgeOf(ClusterLayout cluster,
			LayoutGraph fromGraph, Object edge) {
		cluster.replaceEdge(fromGraph, edge);
	}

	static void assignSizeOf(ClusterLayout cluster, TreeLayoutStage group,
			LayoutGraph graph, Object size) {
		cluster.assignSize(group, graph, size);
	}

}
