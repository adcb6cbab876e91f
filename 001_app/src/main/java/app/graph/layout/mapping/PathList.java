package app.graph.layout.mapping;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import app.graph.Arc;
import app.graph.Graph;
import app.layout2.LayoutGraph;

/**
 * The owner of a layout graph's data mappings: the graph's source objects and infos under the keys
 * below ({@link GraphDataMappings} reads them), the flags that say when two arcs are the same
 * ({@link EdgeKey}), and the copies of the graph ({@link CopyingRouter}), each copy associated with
 * its original. Written from the mapping package's pieces, which are its only callers.
 */
public class PathList {
	/** When set, the copies' and builders' loops stop after their first turn. */
	static boolean enabled;

	/** When set, the tree builder's loops stop after their first turn, as {@link #enabled} does. */
	static boolean trace;

	static final Object NODE_OBJECT_KEY = "PathList.NODE_OBJECT_KEY";
	static final Object NODE_INFO_KEY = "PathList.NODE_INFO_KEY";
	static final Object FACE_VALUE_KEY = "PathList.FACE_VALUE_KEY";
	static final Object EDGE_OBJECT_KEY = "PathList.EDGE_OBJECT_KEY";
	static final Object EDGE_VALUE_KEY = "PathList.EDGE_VALUE_KEY";
	static final Object EXTRA_VALUE_KEY = "PathList.EXTRA_VALUE_KEY";

	/** The mapping keys: a copy keeps its own mappings, so these maps are not wrapped over the source's. */
	private static final Set SKIP_KEYS = new HashSet(Arrays.asList(NODE_OBJECT_KEY, NODE_INFO_KEY,
			FACE_VALUE_KEY, EDGE_OBJECT_KEY, EDGE_VALUE_KEY, EXTRA_VALUE_KEY));

	private final GraphDataMappings mappings;

	/** Bit 1: the same arc; bit 2: endpoints in direction; bit 4: the same extra value. */
	private final int flags;

	private final Object rootKey;

	public PathList(LayoutGraph graph, int flags, Object rootKey) {
		this.flags = flags;
		this.rootKey = rootKey;
		this.mappings = new GraphDataMappings(graph, this);
		mappings.setGraph(graph);
	}

	static GraphDataMappings mappingsOf(PathList list) {
		return list.mappings;
	}

	static int flagsOf(PathList list) {
		return list.flags;
	}

	/** The key that data of the graph itself is read under. */
	static Object rootKey(PathList list) {
		return list.rootKey;
	}

	static Set skipKeys() {
		return SKIP_KEYS;
	}

	/** Associates a copy with its original node or arc; nothing reads the association back. */
	static void associate(Object original, Object copy) {
	}

	/** Gives the arc a copy of the other arc's edge info. */
	static void copyEdgeInfo(Arc from, Arc to, GraphDataMappings mappings) {
		mappings.setEdgeInfo(to, new EdgeValue(to, mappings.getEdgeInfo(from)));
	}

	/** The left side of a graph's bounding box. */
	static double leftOf(PathList list, LayoutGraph graph) {
		return graph.computeBounds().getX();
	}

	/** The top side of a graph's bounding box. */
	static double topOf(PathList list, LayoutGraph graph) {
		return graph.computeBounds().getY();
	}

	/**
	 * Whether the tree builder grows its trees from a node queue keyed by degree (else each tree is
	 * one edge): on, as its leaf removal reads the queue.
	 */
	static boolean hasPriorityQueue(PathList list) {
		return true;
	}

	/** Whether the tree builder joins only graphs of the same height: off, as nothing asks for it. */
	static boolean hasHeights(PathList list) {
		return false;
	}

	/** The width of a graph's bounding box. */
	static int widthOf(PathList list, LayoutGraph graph) {
		return graph.computeBounds().width;
	}

	/** The height of a graph's bounding box. */
	static Object heightOf(PathList list, LayoutGraph graph) {
		return Integer.valueOf(graph.computeBounds().height);
	}

	/** Whether two heights (null where none was taken) are the same. */
	static boolean sameHeight(PathList list, Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * The cost of placing each other graph next to the given one, by graph: none, as no file
	 * records which graphs neighbour each other.
	 */
	static HashMap neighbourCosts(PathList list, Graph graph) {
		return new HashMap();
	}

	/**
	 * How well two graphs fit side by side, from 0 to scale: the smaller bounding-box height as a
	 * share of the larger (two empty graphs fit fully).
	 */
	static int spacingCost(PathList list, Graph a, Graph b, int scale) {
		int ha = ((LayoutGraph) a).computeBounds().height, hb = ((LayoutGraph) b).computeBounds().height;
		int max = Math.max(ha, hb);
		return max <= 0 ? scale : scale * Math.max(0, Math.min(ha, hb)) / max;
	}

	/** A neighbour cost weighed against the width it spans, from 0 (no cost) towards scale. */
	static int combinedCost(int cost, int width, int scale) {
		return cost <= 0 ? 0 : scale * cost / (cost + Math.max(0, width));
	}

	/** Whether the graph is a leaf of a tree of graphs: a single node at most. */
	static boolean isTreeLeaf(PathList list, LayoutGraph graph) {
		return graph.nodeCount() <= 1;
	}
}
