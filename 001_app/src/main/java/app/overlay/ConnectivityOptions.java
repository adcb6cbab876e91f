package app.overlay;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import app.config.CopyFactory;
import app.config.EdgeIterators;
import app.config.GraphCopier;
import app.config.IntMaps;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Bundle;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.group.GraphContext;
import app.partition.WeightDistributor;

/**
 * Graph model that collects the neighborhood of the selected nodes up to a
 * number of layers, optionally together with the arcs between them and the
 * folders that contain them.
 */
public class ConnectivityOptions extends CompositeGraphModel {

	/** Neighborhood type: neighbors in the first direction. */
	public static final byte NEIGHBOR_FIRST = 1;

	/** Neighborhood type: neighbors in the second direction. */
	public static final byte NEIGHBOR_SECOND = 2;

	/** Neighborhood type: neighbors in both directions. */
	public static final byte NEIGHBOR_UNION = 3;

	/** Neighborhood type: neighbors regardless of direction. */
	public static final byte NEIGHBOR_ALL = 4;

	/** Edge policy: no arcs are collected. */
	public static final byte EDGE_NONE = 0;

	/** Edge policy: all arcs between collected nodes are collected. */
	public static final byte EDGE_CLOSED = 1;

	/** Edge policy: arcs between consecutive neighborhood layers are collected. */
	public static final byte EDGE_OPEN = 2;

	/** Focused folder policy constant. */
	public final static int FOCUS_NONE = 0;

	/** Focused folder policy constant. */
	public final static int FOCUS_FOLDER = 1;

	/** The (non-negative) layer count. */
	private int layerCount;

	/** The neighborhood type. */
	private byte neighborhoodType;

	/** The edge policy. */
	private byte edgePolicy;

	/** The focused folder policy. */
	private int focusedFolderPolicy;

	/**
	 * Whether the folders containing the collected nodes are added as well.
	 */
	private boolean focused;

	/**
	 * Creates a new {@code ConnectivityOptions} using the copy factory of
	 * {@code source}.
	 *
	 * @param source the root graph for the store
	 */
	public ConnectivityOptions(EditableValue source) {
		this(source, source.createCopyFactory());
	}

	/**
	 * Creates a new {@code ConnectivityOptions} with a fragment graph created by
	 * {@code factory}.
	 *
	 * @param source  the root graph for the store
	 * @param factory the factory that creates the fragment graph
	 */
	public ConnectivityOptions(EditableValue source, CopyFactory factory) {
		// The factory's graph is cast to EditableValue; any other type throws ClassCastException
		// here.
		this(source, factory, (EditableValue) factory.createGraph());
	}

	/**
	 * Creates a new {@code ConnectivityOptions} for a specified graph, with a
	 * specified fragment graph.
	 *
	 * @param source     the root graph for the store
	 * @param factory    the copy factory
	 * @param candidates the fragment graph of the option
	 */
	public ConnectivityOptions(EditableValue source, CopyFactory factory, EditableValue candidates) {
		super(source, factory, candidates);
		// Defaults: one layer, both directions, open edge policy, no folders.
		this.layerCount = 1;
		this.neighborhoodType = ConnectivityOptions.NEIGHBOR_UNION;
		this.edgePolicy = ConnectivityOptions.EDGE_OPEN;
		this.focused = false;
		this.focusedFolderPolicy = ConnectivityOptions.FOCUS_NONE;
	}

	/** Returns the {@link #layerCount}. */
	public int getLayerCount() {
		return this.layerCount;
	}

	/** Sets the {@link #layerCount}. */
	public void setLayerCount(int layerCount) {
		// Negative counts are clamped to 0.
		this.layerCount = Math.max(0, layerCount);
	}

	/** Returns the {@link #neighborhoodType}. */
	public byte getNeighborhoodType() {
		return this.neighborhoodType;
	}

	/**
	 * Sets the {@link #neighborhoodType}.
	 *
	 * @throws IllegalArgumentException if {@code neighborhoodType} is not one of
	 *                                  the neighborhood constants
	 */
	public void setNeighborhoodType(byte neighborhoodType) {
		try {
			// Only the four neighborhood constants are accepted; on failure the field keeps its
			// old value.
			switch (neighborhoodType) {
			case NEIGHBOR_FIRST:
			case NEIGHBOR_SECOND:
			case NEIGHBOR_UNION:
			case NEIGHBOR_ALL:
				this.neighborhoodType = neighborhoodType;
				break;
			default:
				throw new IllegalArgumentException("Unsupported neighborhood type: " + neighborhoodType);
			}
		} catch (IllegalArgumentException exception) {
			throw exception;
		}
	}

	/** Returns the {@link #edgePolicy}. */
	public byte getEdgePolicy() {
		return this.edgePolicy;
	}

	/**
	 * Sets the {@link #edgePolicy}.
	 *
	 * @throws IllegalArgumentException if {@code policy} is not one of the edge
	 *                                  policy constants
	 */
	public void setEdgePolicy(byte policy) {
		try {
			// Only the three edge policy constants are accepted; on failure the field keeps its
			// old value.
			switch (policy) {
			case EDGE_NONE:
			case EDGE_CLOSED:
			case EDGE_OPEN:
				this.edgePolicy = policy;
				break;
			default:
				throw new IllegalArgumentException("Unsupported edge policy: " + policy);
			}
		} catch (IllegalArgumentException exception) {
			throw exception;
		}
	}

	/** Returns the {@link #focused}. */
	public boolean isFocused() {
		return this.focused;
	}

	/** Sets the {@link #focused}. */
	public void setFocused(boolean focused) {
		this.focused = focused;
	}

	/** Returns the {@link #focusedFolderPolicy}. */
	public int getFocusedFolderPolicy() {
		return this.focusedFolderPolicy;
	}

	/**
	 * Sets the {@link #focusedFolderPolicy}.
	 *
	 * @throws IllegalArgumentException if {@code policy} is not one of the folder
	 *                                  policy constants
	 */
	public void setFocusedFolderPolicy(int policy) {
		try {
			switch (policy) {
			case FOCUS_NONE:
			case FOCUS_FOLDER:
				this.focusedFolderPolicy = policy;
				break;
			default:
				throw new IllegalArgumentException("Unsupported focused folder policy: " + policy);
			}
		} catch (IllegalArgumentException exception) {
			throw exception;
		}
	}

	/** Cf. {@link CompositeGraphModel#updateLayout()}. */
	@Override
	protected void updateLayout() {
		// With no selected nodes nothing is collected, and neither graph is touched.
		if (!this.nodes.isEmpty()) {
			EditableValue baseGraph = this.getGraph();
			GraphContext context = baseGraph.getContext();
			Bundle bundle = new Bundle(this.nodes.iterator());
			// Folder mode needs both the focused flag and a context on the root graph. Otherwise
			// only the selection marks are set.
			if (this.isFocused() && null != context) {
				EditableValue fragmentGraph = this.getLayoutGraph();
				// The layout graph needs a context of its own
				if (null == fragmentGraph.getContext())
					new GraphContext(fragmentGraph);

				// Collect relevant nodes and arcs
				Set nodes = new LinkedHashSet();
				// Linked sets keep collection order, so the copier sees nodes and arcs in the
				// order they were found.
				Set arcs = new LinkedHashSet();

				// The types act as bits. UNION (3) = FIRST | SECOND and runs both passes. ALL (4)
				// shares no bit with them and runs one pass as UNION, which neighborhoodSets and
				// neighborEdges treat like ALL.
				if ((this.neighborhoodType & ConnectivityOptions.NEIGHBOR_FIRST) == ConnectivityOptions.NEIGHBOR_FIRST)
					this.collectNeighbors(ConnectivityOptions.NEIGHBOR_FIRST, baseGraph, bundle, nodes, arcs);
				if ((this.neighborhoodType & ConnectivityOptions.NEIGHBOR_SECOND) == ConnectivityOptions.NEIGHBOR_SECOND)
					this.collectNeighbors(ConnectivityOptions.NEIGHBOR_SECOND, baseGraph, bundle, nodes, arcs);
				if ((this.neighborhoodType & ConnectivityOptions.NEIGHBOR_ALL) == ConnectivityOptions.NEIGHBOR_ALL)
					this.collectNeighbors(ConnectivityOptions.NEIGHBOR_UNION, baseGraph, bundle, nodes, arcs);

				// Add all folders containing the relevant nodes
				Set folders = new LinkedHashSet();

				// The seeded null stops the walk at a null parent. The walk also stops at any
				// folder already added, so shared ancestors are walked once. null is removed again
				// afterwards.
				folders.add(null);
				Iterator iterator1 = nodes.iterator();
				while (iterator1.hasNext()) {
					Node node = (Node) iterator1.next();
					Node parent = context.parentOf(node);
					while (folders.add(parent)) {
						parent = context.parentOf(parent);
					}
				}
				folders.remove(null);
				// The folders join the node filter, so the copy keeps them together with their
				// members.
				nodes.addAll(folders);
				// Only the collected nodes, folders and arcs are copied into the fragment graph.
				new GraphCopier(new GraphMerger(this)).copy(baseGraph, EdgeIterators.nodeFilter(nodes),
						EdgeIterators.arcFilter(arcs), fragmentGraph);
			} else {
				HashSet nodes = new HashSet();
				HashSet arcs = new HashSet();

				if ((this.neighborhoodType & ConnectivityOptions.NEIGHBOR_FIRST) == ConnectivityOptions.NEIGHBOR_FIRST)
					this.collectNeighbors(ConnectivityOptions.NEIGHBOR_FIRST, baseGraph, bundle, nodes, arcs);
				if ((this.neighborhoodType & ConnectivityOptions.NEIGHBOR_SECOND) == ConnectivityOptions.NEIGHBOR_SECOND)
					this.collectNeighbors(ConnectivityOptions.NEIGHBOR_SECOND, baseGraph, bundle, nodes, arcs);
				if ((this.neighborhoodType & ConnectivityOptions.NEIGHBOR_ALL) == ConnectivityOptions.NEIGHBOR_ALL)
					this.collectNeighbors(ConnectivityOptions.NEIGHBOR_UNION, baseGraph, bundle, nodes, arcs);

				Graph.markSelected(nodes, arcs);
			}
		}
	}

	/**
	 * Delegates to {@link GraphMerger#unwrapChange(Node, Node)}.
	 *
	 * @param predecessors the first node
	 * @param instance     the second node
	 * @return the result of the delegate
	 */
	protected ConnectionEnd edgeCost(Node predecessors, Node instance) {
		return GraphMerger.unwrapChange(predecessors, instance);
	}

	/**
	 * Adds to {@code decorator} the neighborhood of {@code instance} of the
	 * given type, and to {@code candidates} the arcs chosen by the edge policy.
	 *
	 * @param antialias
	 *            the neighborhood type
	 * @param container
	 *            the root graph
	 * @param instance
	 *            the start nodes
	 * @param decorator
	 *            the collection for matching neighbors
	 * @param candidates
	 *            the collection for matching edges
	 */
	private void collectNeighbors(byte antialias, EditableValue container, Bundle instance, Collection decorator, Collection candidates) {
		Bundle[] rectangle = this.neighborhoodSets(antialias, container, instance);
		for (int index = 0; index < rectangle.length; index += 1) {
			try {
				decorator.addAll(rectangle[index]);
			} catch (IllegalArgumentException e) {
				throw e;
			}
		}
		// The policy decides which arcs are taken. EDGE_CLOSED uses every node collected so far,
		// including earlier passes. EDGE_OPEN uses only the layers of this pass.
		switch (this.getEdgePolicy()) {
		case EDGE_CLOSED:
			ConnectivityOptions.collectEdges(container, decorator, candidates);
			break;
		case EDGE_OPEN:
			ConnectivityOptions.collectAdjacent(rectangle, antialias, candidates);
			break;
		case EDGE_NONE:
		default:
			// do nothing
		}
	}

	/**
	 * Returns the neighborhood layers of {@code instance} for the given type.
	 *
	 * @param antialias
	 *            the neighborhood type
	 * @param container
	 *            the root graph
	 * @param instance
	 *            the start nodes
	 */
	private Bundle[] neighborhoodSets(byte antialias, EditableValue container, Bundle instance) {
		try {
			switch (antialias) {
			case ConnectivityOptions.NEIGHBOR_FIRST:
				// Every type passes layerCount + 1, so a layer count of 0 still passes 1.
				return WeightDistributor.distribute(container, instance, ConnectivityOptions.NEIGHBOR_FIRST, IntMaps.newMap(), this.getLayerCount() + 1);
			case ConnectivityOptions.NEIGHBOR_SECOND:
				return WeightDistributor.distribute(container, instance, true, IntMaps.newMap(), this.getLayerCount() + 1);
			case ConnectivityOptions.NEIGHBOR_UNION:
			case ConnectivityOptions.NEIGHBOR_ALL:
			default:
				return WeightDistributor.distribute(container, instance, false, IntMaps.newMap(), this.getLayerCount() + 1);
			}
		} catch (IllegalArgumentException e) {
			throw e;
		}
	}

	/**
	 * Adds to {@code candidates} all arcs of {@code container} whose source
	 * and target are both in {@code instance}.
	 *
	 * @param container
	 *            the root graph
	 * @param instance
	 *            the collected nodes
	 * @param candidates
	 *            the collection for matching edges
	 */
	private static void collectEdges(EditableValue container, Collection instance,
			                         Collection candidates) {
		// Scans every arc of the root graph, so the cost grows with its total arc count.
		ArcIterator iterator = container.arcs();
		while (iterator.hasNext()) {
			Arc pointer = iterator.getNode();
			try {
				if (instance.contains(pointer.getSource()))
					if (instance.contains(pointer.getTarget()))
						candidates.add(pointer);
			} catch (IllegalArgumentException e) {
				throw e;
			}
			iterator.advance();
		}
	}

	/**
	 * Adds to {@code bounds} all arcs that connect a node of a layer with a
	 * node of the previous layer.
	 *
	 * @param instance
	 *            the neighborhood layers
	 * @param antialias
	 *            the neighborhood type
	 * @param bounds
	 *            the collection for matching edges
	 */
	private static void collectAdjacent(Bundle[] instance, byte antialias, Collection bounds) {
		// Holds the previous layer and is empty for layer 0, so no arc ending in the first layer
		// is taken.
		Set candidates = new HashSet();

		for (int path = 0; path < instance.length; path += 1) {
			NodeIterator pointer = instance[path].newCursor();
			while (pointer.hasNext()) {
				Node source = pointer.getFirst();
				ArcIterator provider = ConnectivityOptions.neighborEdges(source, antialias);
				while (provider.hasNext()) {
					Arc target = provider.getNode();
					// An arc is kept only when its other end lies in the previous layer. Arcs
					// within one layer are skipped.
					if (candidates.contains(target.opposite(source)))
						bounds.add(target);
					provider.advance();
				}
				pointer.advance();
			}
			// Replaced only after the layer is scanned, so that it holds the previous layer for
			// the next iteration.
			candidates.clear();
			candidates.addAll(instance[path]);
		}
	}

	/**
	 * Returns the arc iterator for the arcs at {@code instance} chosen by
	 * {@code antialias}.
	 *
	 * @param instance
	 *            the node
	 * @param antialias
	 *            the neighborhood type
	 */
	private static ArcIterator neighborEdges(Node instance, byte antialias) {
		try {
			switch (antialias) {
			case NEIGHBOR_FIRST:
				return instance.newReverseCursor();
			case NEIGHBOR_SECOND:
				return instance.newEdgeCursor();
			case NEIGHBOR_ALL:
			// NEIGHBOR_UNION also reaches this default.
			default:
				return instance.newLinkedCursor();
			}
		} catch (IllegalArgumentException e) {
			throw e;
		}
	}

	/**
	 * Runs the folder path task for the collected nodes according to the edge
	 * policy; does nothing for an unknown edge policy.
	 *
	 * @param antialias
	 *            the neighborhood type
	 * @param container
	 *            the root graph
	 * @param decorator
	 *            the collected nodes
	 * @param candidates
	 *            the first collection handed to the task
	 * @param bounds
	 *            the second collection handed to the task
	 */
	private void collectFolderNodes(byte antialias, EditableValue container, Collection decorator, Collection candidates, Collection bounds) {
		final GraphContext context = container.getContext();
		final int layers = this.getLayerCount();
		// The flag is true only for FOCUS_FOLDER.
		final boolean flag = this.getFocusedFolderPolicy() == ConnectivityOptions.FOCUS_FOLDER;
		try {
			switch (this.getEdgePolicy()) {
			case EDGE_CLOSED:
				// Adds one layer, but leaves 0, negative values and Integer.MAX_VALUE unchanged so
				// the count cannot wrap. E.g. 2 becomes 3.
				int extendedLayers = layers > 0 && layers < Integer.MAX_VALUE ? layers + 1 : layers;
				PathFactory.runTask(context, decorator, antialias, extendedLayers, flag, PathFactory.createIndexedPair(candidates, bounds, extendedLayers));
				break;
			case EDGE_OPEN:
				PathFactory.runTask(context, decorator, antialias, layers, flag, PathFactory.createPair(candidates, bounds));
				break;
			case EDGE_NONE:
				PathFactory.runTask(context, decorator, antialias, layers, flag, PathFactory.createListView(candidates));
				break;
			// For an unknown edge policy the task is not run at all.
			default:
				break;
			}
		} catch (IllegalArgumentException e) {
			throw e;
		}
	}

}
