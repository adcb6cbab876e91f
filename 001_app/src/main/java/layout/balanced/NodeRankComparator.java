package layout.balanced;

import java.util.Comparator;

import app.config.ArraySorter;
import app.graph.Node;
import app.layout2.LayoutGraph;

/**
 * Orders nodes by the lower end of the interval the component layerer gives each of them, so
 * that overlapping intervals follow one another.
 */
final class NodeRankComparator implements Comparator {
	private final ComponentLayerer owner;
	private final LayoutGraph graph;

	NodeRankComparator(ComponentLayerer owner, LayoutGraph graph) {
		this.owner = owner;
		this.graph = graph;
	}

	public int compare(Object a, Object b) {
		return ArraySorter.compare(owner.getLowerBound(graph, (Node) a), owner.getLowerBound(graph, (Node) b));
	}
}
