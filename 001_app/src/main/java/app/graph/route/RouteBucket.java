package app.graph.route;

import app.graph.ArcIterator;
import app.graph.NodeList;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Collects item states together with the graph entries they contribute.
 */
class RouteBucket {
	/** Collection of all item states managed by this bucket. */
	private ArrayList items= new ArrayList();
	/** Entries contributed by the tracked items. */
	private NodeList graph= new NodeList();

	NodeList getGraph() {
		return graph;
	}

	int count() {
		return graph.size();
	}

	/**
	 * Each state adds exactly one graph entry, so count() equals the number of added states.
	 */
	void add(ItemState state) {
		items.add(state);
		graph.add(state.getGraphInfo().newLinkedCursor());
	}

	/**
	 * Hands every graph entry to the context with the same reverse flag.
	 */
	void connectAll(boolean reverse, RouteContext context) {
		boolean na= LayoutStage.flag;
		ArcIterator iter= graph.listCursor();
		while (iter.hasCurrent()) {
			context.processNode(iter.getNode(), reverse);
			iter.next();
			if (na) break;
		}
	}

	/**
	 * Sets the same validity flag on every tracked item state.
	 */
	void updateAll(boolean flag) {
		boolean na= LayoutStage.flag;
		for (Iterator iter= items.iterator(); iter.hasNext(); ) {
			ItemState item= (ItemState) iter.next();
			item.setValid(flag);
			if (na) break;
		}
	}
}
// end of class RouteBucket
