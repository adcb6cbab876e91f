package app.layout.graph;

import app.graph.Bundle;

/**
 * Holds the nodes of a graph group together with the group key, the first node of
 * the bundle it was created from.
 *
 */
class GraphGroup  {

	/********************
	 * Constructor.
	 * @param bd defines the grouping.
	 */
	GraphGroup(Bundle bd) {
		// The key is read once, so later changes to the source bundle do not reach this group.
		this.key = bd.getFirst();
		// A new Bundle is built from bd, and later additions go to this one rather than to bd.
		this.graph = new Bundle(bd);
	}

	/********************
	 * Appends all the elements of the given bundle to this
	 * graph group.
	 */
	void addAllFrom(Bundle bd) {
		// Elements are appended without any duplicate check beyond what Bundle.addAll does.
		this.graph.addAll(bd);
	}
	
	/********************
	 * Gets the group key.
	 */
	public Object getKey() {
		return key;
	}

	/********************
	 * Gets the subgraph associated with this group key.
	 */
	public Bundle getGraph() {
		return graph;
	}


    /*============================================================
     * PRIVATE DATA MEMBERS
     *============================================================*/

	private final Bundle graph;
	private final Object key;
}
