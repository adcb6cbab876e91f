/*
 * Splits a weighted graph into communities using local moves and aggregation, in the style of
 * Louvain modularity optimisation. The constructor reads the edge weights and gives every node a
 * singleton CommunityNode. optimize moves nodes into neighbouring communities while the modularity
 * gain is positive; after any sweep that moved a node, it collapses each non-empty community into
 * one node of a new graph and sweeps again. Per-level snapshots of weights and communities are
 * kept in maps keyed by level. renumberCommunities and runLevels read the state that optimize
 * leaves behind.
 */
package app.partition;

import app.config.Stopwatch;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.CapacityMap;
import app.graph.DataAccessor;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

class LouvainLevel {
	/**
	 * Indexed by arc.index() of the current level's graph and rebuilt whenever that graph is
	 * replaced.
	 */
	private double[] edgeWeights;
	/**
	 * Sum of all edge weights with each loop counted at half weight, so it stays unchanged when
	 * internal edges become doubled loops during aggregation.
	 */
	private double totalWeight;
	private int level;
	/**
	 * These three maps are keyed by boxed level numbers; setup stores the current level's entries,
	 * and aggregate also stores its community list under the new level.
	 */
	private HashMap edgeWeightsByLevel;
	private HashMap communitiesByLevel;
	private HashMap nodeCommunitiesByLevel;

	private double modularity;
	private ArrayList communities;
	private CommunityNode[] nodeCommunity;
	/**
	 * Weighted degree of each node, in which a loop contributes its weight once.
	 */
	private double[] internalWeights;
	/**
	 * Half the loop weight of each node; it is added to, or removed from, a community's internal
	 * total whenever the node moves.
	 */
	private double[] halfLoopWeights;
	private Graph graph;
	private final LouvainDriver driver;
	/**
	 * Maps each aggregated node to the level-snapshot communities of the nodes it replaced;
	 * buildNodes reads it to carry the original members upward.
	 */
	private HashMap membersByNode;

	LouvainLevel(LouvainDriver driver, Graph graph, Attributes weightAttribute) {
		this.driver = driver;
		this.graph = graph;
		communities = new ArrayList();
		edgeWeightsByLevel = new HashMap();
		communitiesByLevel = new HashMap();
		nodeCommunitiesByLevel = new HashMap();
		level = 0;
		membersByNode = new HashMap();
		modularity = 0.;
		setup(weightAttribute);
	}

	/**
	 * Weights must be loaded first, because both node weights and community totals index into
	 * edgeWeights.
	 */
	private void setup(Attributes weightAttribute) {
		loadEdgeWeights(weightAttribute);
		buildNodes();
		accumulateDegrees();
	}

	private void accumulateNodeWeights(Node n) {
		boolean stop = Flags.stop;
		Arc e;
		double sum = 0;
		ArcIterator it;
		double halfLoop = 0;
		double w;
		// In the first pass every edge is summed and loops also feed halfLoop; the second pass
		// skips loops, so a loop met by both cursors is still counted once.
		it = n.newReverseCursor();
		while (it.hasNext()) {
			e = it.edge();
			w = edgeWeights[e.index()];
			sum += w;
			if (stop)
				break;
			if (e.isLoop())
				halfLoop += w * 0.5;
			it.advance();
		}
		// Loops were already counted in the first pass.
		it = n.newEdgeCursor();
		while (it.hasNext()) {
			e = it.edge();
			if (stop)
				return;
			w = edgeWeights[e.index()];
			sum += e.isLoop() ? 0 : w;
			it.advance();
		}
		internalWeights[n.getIndex()] = sum;
		halfLoopWeights[n.getIndex()] = halfLoop;
	}

	/**
	 * Builds the next level: one new node per non-empty community, and one edge per pair of
	 * communities that are linked, carrying the summed weight.
	 */
	private void aggregate() {
		boolean stop = Flags.stop;
		Node node;
		Arc arc;
		level++;
		communitiesByLevel.put(new Integer(level), communities);
		double weight = 0;
		HashMap oldToNew = new HashMap();
		Graph newGraph = new Graph();
		double[] oldWeights = (double[]) edgeWeightsByLevel.get(new Integer(level - 1));
		CapacityMap newWeights = newGraph.newCapacityMap();
		CommunityNode[] oldNodes = (CommunityNode[]) nodeCommunitiesByLevel.get(new Integer(level - 1));
		int memcount = 0;
		Iterator it2;
		it2 = communities.iterator();
		while (it2.hasNext()) {
			CommunityNode c = (CommunityNode) it2.next();
			boolean nonEmpty = CommunityNode.getListeners(c).size() > 0;
			if (stop)
				break;
			if (nonEmpty)
				memcount++;
		}
		// Sized by the count of non-empty communities; this relies on the new graph numbering its
		// nodes from zero in order of creation.
		nodeCommunity = new CommunityNode[memcount];
		it2 = communities.iterator();
		while (it2.hasNext()) {
			CommunityNode c = (CommunityNode) it2.next();
			if (CommunityNode.getListeners(c).size() <= 0)
				continue;
			node = newGraph.createNode();
			nodeCommunity[node.getIndex()] = c;
			ArrayList parentNodes = new ArrayList();
			NodeIterator it = CommunityNode.getListeners(c).newCursor();
			while (it.hasNext()) {
				Node n = it.node();
				if (stop)
					break;
				if (oldNodes != null)
					parentNodes.add(oldNodes[n.getIndex()]);
				oldToNew.put(n, node);
				it.advance();
			}
			membersByNode.put(node, parentNodes);
			if (stop)
				break;
		}
		ArcIterator it = graph.edges();
		while (it.hasNext()) {
			arc = it.edge();
			Node newSource = (Node) oldToNew.get(arc.source());
			Node newTarget = (Node) oldToNew.get(arc.target());
			// Looks in both directions, so old edges running either way between two communities
			// share a single new edge.
			Arc newArc = findEdge(newSource, newTarget);
			if (stop)
				return;
			if (newArc == null)
				newArc = newGraph.createEdge(newSource, newTarget);
			weight = oldWeights[arc.index()];
			// An internal non-loop edge of weight 3 becomes part of a loop of weight 6;
			// loadEdgeWeights then halves the loop, so totalWeight still gains 3.
			if (newSource.equals(newTarget) && !arc.isLoop())
				weight *= 2;
			newWeights.set(newArc, newWeights.getDouble(newArc) + weight);
			it.advance();
			if (stop)
				break;
		}
		graph = newGraph;
		setup(newWeights);
	}

	/**
	 * Returns an edge between the two nodes, looking at the outgoing edges of the source first.
	 * 
	 * @param source
	 *            The source node.
	 * @param target
	 *            The target node.
	 * 
	 * @return the edge, or null if there is none
	 */
	private Arc findEdge(Node source, Node target) {
		Arc arc;
		arc = source.findOutEdge(target);
		if (arc != null)
			return arc;
		arc = source.findInEdge(target);
		return arc;
	}

	private void loadEdgeWeights(Attributes weightAttribute) {
		boolean stop = Flags.stop;
		Arc arc;
		double weight;
		totalWeight = 0;
		// Sized by edgeCount, which assumes that arc indices are dense from zero.
		edgeWeights = new double[graph.edgeCount()];
		ArcIterator it = graph.edges();
		while (it.hasNext()) {
			arc = it.edge();
			weight = weightAttribute.getDouble(arc);
			edgeWeights[arc.index()] = weight;
			if (stop)
				return;
			weight = arc.isLoop() ? weight / 2 : weight;
			totalWeight += weight;
			it.advance();
			if (stop)
				break;
		}
		edgeWeightsByLevel.put(new Integer(level), edgeWeights);
	}

	private void buildNodes() {
		boolean stop = Flags.stop;
		CommunityNode c;
		Node n;
		communities.clear();
		int nodeCount = graph.nodeCount();
		internalWeights = new double[nodeCount];
		halfLoopWeights = new double[nodeCount];
		nodeCommunity = new CommunityNode[nodeCount];
		NodeIterator it = graph.nodes();
		while (it.hasNext()) {
			n = it.node();
			c = new CommunityNode();
			c.addListener(n);
			nodeCommunity[n.getIndex()] = c;
			communities.add(c);
			if (stop)
				return;
			// At level zero a community's members are its own node; at higher levels they are the
			// union of the members of the communities this node replaced.
			if (level == 0) {
				CommunityNode.getSelectedItems(c).add(n);
			} else {
				Iterator memberIt = ((ArrayList) membersByNode.get(n)).iterator();
				while (memberIt.hasNext()) {
					CommunityNode child = (CommunityNode) memberIt.next();
					CommunityNode.getSelectedItems(c).addAll(CommunityNode.getSelectedItems(child));
					if (stop)
						break;
				}
			}
			accumulateNodeWeights(n);
			it.advance();
			if (stop)
				break;
		}
		// Clones are stored so that later moves, which change nodeCommunity and the community
		// list, leave this level's snapshot as it was.
		nodeCommunitiesByLevel.put(new Integer(level), nodeCommunity.clone());
		communitiesByLevel.put(new Integer(level), communities.clone());
	}

	/**
	 * Sums, for each non-empty community, its internal weight divided by m, minus the square of
	 * its total degree divided by 2m. For example, a single community with internal weight m and
	 * degree 2m gives 1 - 1 = 0.
	 */
	private void computeModularity() {
		boolean stop = Flags.stop;
		modularity = 0;
		Iterator communityIt = communities.iterator();
		while (communityIt.hasNext()) {
			CommunityNode c = (CommunityNode) communityIt.next();
			if (stop)
				break;
			// Skips every term when totalWeight is zero or NaN.
			if (!(totalWeight > 0))
				continue;
			if (CommunityNode.getListeners(c).size() > 0) {
				modularity += CommunityNode.getMinimum(c) / totalWeight - Math.pow(CommunityNode.getMaximum(c) / (2 * totalWeight), 2);
			}
		}
	}

	/**
	 * Repeats node sweeps until no node moves or the driver's time limit or the graph's expiry
	 * flag stops it; modularity is then computed for the partition that remains.
	 */
	void optimize() {
		boolean stop = Flags.stop;
		driver.setProgress(new Stopwatch());
		Node n;
		CommunityNode[] neighbors;
		CommunityNode oldCommunity;
		double internal;
		Flags flags = Flags.of(graph);
		boolean improvement = true;
		while (improvement) {
			improvement = false;
			if (stop)
				return;
			boolean localImprovement = true;
			while (localImprovement) {
				localImprovement = false;
				if (stop) {
					computeModularity();
					return;
				}
				NodeIterator it = graph.nodes();
				while (it.hasNext()) {
					n = it.node();
					oldCommunity = nodeCommunity[n.getIndex()];
					// Zeroing the old community's value first means that, when the node has no
					// neighbour inside it, removal subtracts only the node's own weights.
					CommunityNode.setValue(oldCommunity, 0);
					neighbors = neighborCommunities(n);
					removeFromCommunity(n, oldCommunity, CommunityNode.getValue(oldCommunity));
					CommunityNode bestCommunity = oldCommunity;
					// Starting at zero means a move needs a strictly positive gain; on equal gains
					// the community found first is kept.
					double bestWeight = 0;
					double curWeight;
					CommunityNode curCommunity;
					if (stop)
						break;
					int i = 0;
					// The neighbour array is filled from the front, so the first null ends it.
					while (i < neighbors.length) {
						curCommunity = neighbors[i];
						if (stop)
							break;
						if (curCommunity == null)
							break;
						curWeight = CommunityNode.getValue(curCommunity);
						double deltaQ;
						internal = internalWeights[n.getIndex()];
						if (curCommunity == oldCommunity) {
							// Gain equals the link weight to the community minus its degree times
							// the node's degree over 2m. For example, with link 4, community
							// degree 10, node degree 3 and m 20, the gain is 4 - 30/40 = 3.25.
							deltaQ = curWeight - (CommunityNode.getMaximum(curCommunity) * internal) / (totalWeight * 2);
							if (stop)
								deltaQ = curWeight - (CommunityNode.getMaximum(curCommunity) * internal) / (totalWeight * 2);
						} else
							deltaQ = curWeight - (CommunityNode.getMaximum(curCommunity) * internal) / (totalWeight * 2);
						if (deltaQ > bestWeight) {
							bestWeight = deltaQ;
							bestCommunity = curCommunity;
						}
						i++;
					}
					// A node that returns to its old community adds back its neighbour weight.
					addToCommunity(n, bestCommunity, CommunityNode.getValue(bestCommunity));
					// Counts as progress only when the node ends up in a community other than the
					// one it started in.
					localImprovement = localImprovement || bestCommunity != oldCommunity;
					if (driver.progress().elapsed() > driver.limit() || flags.isExpired())
						break;
					it.advance();
				}
				improvement = improvement || localImprovement;
				if (driver.progress().elapsed() > driver.limit() || flags.isExpired())
					break;
				// Aggregation replaces graph and nodeCommunity, so the next sweep runs on the
				// coarser graph.
				if (improvement) {
					aggregate();
					if (stop) {
						computeModularity();
						return;
					}
				}
			}
		}
		computeModularity();
	}

	/**
	 * Returns each distinct community adjacent through a non-loop edge, in order of first
	 * appearance, and leaves in each one's value the total weight of its edges to n.
	 */
	private CommunityNode[] neighborCommunities(Node n) {
		boolean stop = Flags.stop;
		Arc arc;
		boolean selfLoop;
		// Counts non-loop arcs, not distinct communities, so the array may end in nulls.
		int size = 0;
		ArcIterator it = n.newLinkedCursor();
		while (it.hasNext()) {
			arc = it.edge();
			selfLoop = arc.isLoop();
			if (stop)
				break;
			if (!selfLoop) {
				CommunityNode c = nodeCommunity[arc.opposite(n).getIndex()];
				CommunityNode.setValue(c, 0);
				// A cleared enabled flag means the community is not yet listed; the second pass
				// sets the flag when it adds the community, so each one appears once.
				CommunityNode.setEnabled(c, false);
				size++;
			}
			it.advance();
		}
		int curIdx = 0;
		CommunityNode[] neighbors = new CommunityNode[size];
		ArcIterator it0 = n.newLinkedCursor();
		while (it0.hasNext()) {
			arc = it0.edge();
			if (!arc.isLoop()) {
				CommunityNode.addToValue(nodeCommunity[arc.opposite(n).getIndex()], edgeWeights[arc.index()]);
				if (!CommunityNode.isEnabled(nodeCommunity[arc.opposite(n).getIndex()])) {
					neighbors[curIdx++] = nodeCommunity[arc.opposite(n).getIndex()];
					CommunityNode.setEnabled(nodeCommunity[arc.opposite(n).getIndex()], true);
				}
			}
			it0.advance();
			if (stop)
				break;
		}
		return neighbors;
	}

	/**
	 * Adds the node's degree to the community's maximum and its links plus half-loop weight to the
	 * community's minimum; removeFromCommunity undoes exactly these amounts.
	 */
	private void addToCommunity(Node n, CommunityNode c, double neighWeight) {
		nodeCommunity[n.getIndex()] = c;
		CommunityNode.setMaximum(c, CommunityNode.getMaximum(c) + internalWeights[n.getIndex()]);
		CommunityNode.setMinimum(c, CommunityNode.getMinimum(c) + neighWeight + halfLoopWeights[n.getIndex()]);
		c.addListener(n);
	}

	private void removeFromCommunity(Node n, CommunityNode c, double neighWeight) {
		CommunityNode.setMaximum(c, CommunityNode.getMaximum(c) - internalWeights[n.getIndex()]);
		CommunityNode.setMinimum(c, CommunityNode.getMinimum(c) - neighWeight - halfLoopWeights[n.getIndex()]);
		nodeCommunity[n.getIndex()] = null;
		c.removeListener(n);
	}

	/**
	 * With singleton communities, source and target share a community only on loops, so the
	 * minimum gets half the loop weight; each community's maximum collects the weighted degree of
	 * its node.
	 */
	private void accumulateDegrees() {
		boolean stop = Flags.stop;
		Arc arc;
		ArcIterator it = graph.edges();
		while (it.hasNext()) {
			arc = it.edge();
			double weight = edgeWeights[arc.index()];
			CommunityNode sc = nodeCommunity[arc.source().getIndex()];
			CommunityNode tc = nodeCommunity[arc.target().getIndex()];
			if (sc == tc) {
				CommunityNode.addToMinimum(sc, weight / 2);
				if (stop)
					CommunityNode.addToMaximum(tc, weight);
			} else
				CommunityNode.addToMaximum(tc, weight);
			CommunityNode.addToMaximum(sc, weight);
			it.advance();
			if (stop)
				break;
		}
	}

	/**
	 * Gives every original member of a community at the previous level the same index and returns
	 * the number of indices used; at level zero each node of the current graph gets its own index.
	 */
	int renumberCommunities(IntMap vertexPartition) {
		boolean stop = Flags.stop;
		ArrayList communities = (ArrayList) communitiesByLevel.get(new Integer(level - 1));
		int index = 0;
		Node n;
		NodeIterator it;
		previousLevel: {
			if (communities != null) {
				Iterator it2 = communities.iterator();
				while (it2.hasNext()) {
					CommunityNode c = (CommunityNode) it2.next();
					it = CommunityNode.getSelectedItems(c).newCursor();
					while (it.hasNext()) {
						n = it.node();
						vertexPartition.put(n, index);
						it.advance();
						if (stop)
							break;
					}
					index++;
					if (stop)
						break previousLevel;
				}
				return index;
			}
		}
		it = graph.nodes();
		while (it.hasNext()) {
			n = it.node();
			vertexPartition.put(n, index++);
			it.advance();
			if (stop)
				break;
		}
		return index;
	}

	/**
	 * Builds a label tree: every node of g gets a leaf label, each community at levels 1 through
	 * level-1 adds a parent label above its members' current labels, and a root is added when no
	 * community holds every node.
	 */
	void runLevels(Graph g, DataAccessor labelPartition) {
		boolean stop = Flags.stop;
		IntMap nodeLabeling = g.newIntMap();
		NodeLabel label;
		Node n;
		NodeIterator it = g.nodes();
		while (it.hasNext()) {
			n = it.node();
			label = new NodeLabel();
			labelPartition.set(n, label);
			nodeLabeling.put(n, label);
			it.advance();
			if (stop)
				break;
		}
		int largestCommunity = 0;
		ArrayList communities;
		int i = 1;
		while (i < level) {
			communities = (ArrayList) communitiesByLevel.get(new Integer(i));
			if (stop)
				return;
			if (communities != null) {
				Iterator it2 = communities.iterator();
				while (it2.hasNext()) {
					CommunityNode c = (CommunityNode) it2.next();
					largestCommunity = Math.max(largestCommunity, CommunityNode.getSelectedItems(c).size());
					// All members of this community get a common new label.
					NodeLabel groupLabel = new NodeLabel(null, true);
					it = CommunityNode.getSelectedItems(c).newCursor();
					while (it.hasNext()) {
						n = it.node();
						label = (NodeLabel) nodeLabeling.get(n);
						NodeLabel otherLabel = label.getParent();
						if (stop)
							break;
						// Only a label without a parent is linked, so a label keeps the first
						// parent it gets.
						if (otherLabel == null)
							label.setParent(groupLabel);
						// Later levels attach their group label above this one rather than above
						// the leaf.
						nodeLabeling.put(n, groupLabel);
						it.advance();
					}
				}
			}
			i++;
		}
		// When one community already holds all nodes, its group label acts as the root.
		if (largestCommunity < g.nodeCount()) {
			NodeLabel rootLabel = new NodeLabel(null, true);
			it = g.nodes();
			while (it.hasNext()) {
				NodeLabel otherLabel = (NodeLabel) nodeLabeling.get(it.node());
				if (stop)
					return;
				if (otherLabel.getParent() == null)
					otherLabel.setParent(rootLabel);
				it.advance();
				if (stop)
					break;
			}
		}
		g.disposeIntMap(nodeLabeling);
	}
}
