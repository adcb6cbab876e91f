package app.layout2;

import app.geom.RouteQuery;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.CapacityMap;
import app.graph.Node;
import app.layout.BetweennessPartitionFinder;
import app.layout.random.RandomLayout;

/**
 * The ports and labels job of the library's example, on graphs made here: the port
 * candidates that {@link EdgeRouter2} gives the edge ends, and {@link LabelLayouter2} routing the
 * arcs between the partitions of a partitioned layout.
 */
public final class PortsExample {
	private PortsExample() {
	}

	/**
	 * A node of 60 x 40 with arcs to nodes above, right of and below it, in that order, and its port
	 * candidates: on top at (0, -20) for one end (cost 1), on the right at (30, 0) for two (cost 2),
	 * at the bottom at (0, 20) for one (cost 5).
	 */
	public static DefaultGraph hub() {
		DefaultGraph g = new DefaultGraph();
		Node hub = g.createNode();
		g.getNodeBox(hub).setSize(60, 40);
		g.getNodeBox(hub).setLocation(100, 100);
		double[][] at = {{100, 0}, {250, 100}, {100, 250}};
		for (int i = 0; i < at.length; i++) {
			Node other = g.createNode();
			g.getNodeBox(other).setSize(30, 30);
			g.getNodeBox(other).setLocation(at[i][0], at[i][1]);
			g.createEdge(hub, other);
		}
		ItemList candidates = new ItemList();
		candidates.add(Router.of(0, -20, 1, 1), 1);
		candidates.add(Router.of(30, 0, 4, 2), 2);
		candidates.add(Router.of(0, 20, 2, 5), 1);
		CapacityMap items = g.newCapacityMap();
		items.set(hub, candidates);
		g.setAttribute(ItemList.ITEM_LIST, items);
		return g;
	}

	/**
	 * Two triangles joined by one arc (2 -> 3), partitioned by edge betweenness, each
	 * partition placed at random; the finalizer LabelLayouter2 routes the arcs, the arc between the
	 * partitions free, the others keeping the sides they leave and enter their nodes on.
	 */
	public static DefaultGraph partitioned() {
		DefaultGraph g = new DefaultGraph();
		Node[] n = new Node[6];
		for (int i = 0; i < n.length; i++) {
			n[i] = g.createNode();
			g.getNodeBox(n[i]).setSize(30, 20);
		}
		for (int i = 0; i < n.length; i++)
			g.createEdge(n[i], n[i % 3 == 2 ? i - 2 : i + 1]);
		g.createEdge(n[2], n[3]);
		PartitionedLayout layout = new PartitionedLayout();
		layout.setPartitionFinder(new BetweennessPartitionFinder());
		RandomLayout core = new RandomLayout();
		core.setHasComponentStage(true);
		core.setSeed(1);
		layout.setCoreLayouter(core);
		layout.setFinalizer(new LabelLayouter2());
		layout.doLayout(g);
		return g;
	}

	public static void run() {
		DefaultGraph g = hub();
		new EdgeRouter2().doLayout(g);
		for (ArcIterator e = g.edges(); e.hasCurrent(); e.next())
			System.out.println("edge " + e.edge().getIndex() + " leaves the hub at offset " + g.getEdgeSourcePoint(e.edge()));
		g = partitioned();
		for (ArcIterator e = g.edges(); e.hasCurrent(); e.next()) {
			Arc a = e.edge();
			if (a.getSource().getIndex() == 2 && a.getTarget().getIndex() == 3) {
				RouteQuery route = g.getEdgeRoute(a);
				System.out.println("the arc between the partitions, 2 -> 3: " + route);
			}
		}
		System.out.println(g.nodeCount() + " nodes after the routing (its frame nodes removed)");
	}
}
