/*
 * Routes an edge step across the edge graph in two stages. searchPath first runs a best-first
 * search from the request's source edges toward starter edges picked next to its target edges;
 * when no unweighted starter exists, it builds a small weighted network and takes the cheapest
 * sink paths, charging their costs to the result. If that search fails, solve floods the edge
 * graph into labelled clusters, links touching clusters in a cluster graph where entering a
 * weighted cluster costs 1, and adds the members of the cheapest cluster paths to the result with
 * falling levels. Attachment sets, labels and the cluster graph are built on the first call that
 * needs them and kept until the node, link or group weight changes. The search helpers read the
 * request and weights fields, so solve sets both before anything else.
 */
package app.graph.route;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.CapacityMap;
import app.base.EdgeDataProvider;
import app.graph.EdgeList;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.graph.NodeMap;
import app.graph.PathIterator;
import app.layout.ItemGroup;
import app.layout.Link;
import app.layout.Slot;
import app.partition.ShortestPaths;
import app.util.IntMaps;
import app.util.RouteBuilder;
import app.util.queue.EdgeHeap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

class RouteSolver {

	/**
	 * Supplies the chain data and exclusion set that decide whether an attached node adds node
	 * weight in weightVector.
	 */
	private final LayoutContext host;

	private final EdgeGraph graph;
	/**
	 * Neighbour expansions counted by searchPath and handed to the tracer; nothing resets it, so
	 * it accumulates across calls.
	 */
	private int expansions;
	private EdgeStep request;
	/**
	 * True until clusters exist for the current weights; set again whenever the weights change.
	 */
	private boolean needsSeeds = true;
	private WeightSettings weights;
	/**
	 * Edge to the set of attachment owners that gave it weight, filled lazily by weightVector; an
	 * empty set marks an edge known to be unweighted, and equal sets put two edges in the same
	 * set.
	 */
	private HashMap pairSets;
	/**
	 * Cluster graph: one node per label, with an arc each way between clusters whose members are
	 * neighbours.
	 */
	private Graph workGraph;
	/**
	 * Arc cost 1 when the arc enters a cluster whose first member is weighted, else 0.
	 */
	private CapacityMap capacities;
	private NodeMap nodeOf;
	/**
	 * Edge to cluster label, the Integer id of the edge its flood started from.
	 */
	private HashMap labels;
	private IntMap members;

	RouteSolver(LayoutContext owner) {
		host = owner;
		graph = owner.model().edgeGraph();
		pairSets = new HashMap();
		labels = new HashMap();
	}

	/**
	 * Falls back to the cluster graph only when the direct search fails. Level example: a 5-node
	 * cluster path gives k = 2, so the source cluster gets level 2, the target 0, and the three
	 * middle hops give their members 1, 1 and 0, because k drops after every second hop.
	 */
	void solve(EdgeStep route) {
		// Snapshot of LayoutStage.flag taken once; later changes to the flag are not seen during
		// this call.
		boolean stop = LayoutStage.flag;
		request = route;
		RouteResult sol = route.result();
		WeightSettings nw = route.connection().options().weights();
		// Cached sets and labels depend on the weights, so a change discards them and forces new
		// clusters; on the first call weights is still null and nothing is discarded.
		if (weightsChanged(nw)) {
			pairSets = new HashMap();
			resetLabels();
			needsSeeds = true;
		}
		weights = nw;
		boolean direct = searchPath(true);
		sol.setDirect(direct);
		if (!direct) {
			if (needsSeeds) {
				buildClusters(spanningSeeds());
				needsSeeds = false;
			}
			// The search stored a starter edge as the source edge and a neighbour of a request
			// source as the target edge; their labels select the cluster nodes.
			Node goal = (Node) nodeOf.get(labelOf(sol.sourceEdge()));
			Node dest = (Node) nodeOf.get(labelOf(sol.targetEdge()));
			ArrayList routes = new ArrayList();
			int min = Integer.MAX_VALUE;
			// At most 10 shortest cluster paths, costed by the number of weighted clusters they
			// enter.
			PathIterator it = ShortestPaths.kShortest(workGraph, capacities, goal, dest, 10);
			t: while (it.ok()) {
				NodeList p = (NodeList) it.path();
				int sum = 0;
				if (stop) {
					return;
				}
				ArcIterator ait = p.arcs();
				while (ait.ok()) {
					sum += capacities.getInt(ait.arc());
					ait.next();
					if (stop) {
						break t;
					}
					if (stop) {
						break;
					}
				}
				// A path costlier than the last kept one ends the collection; equal or cheaper
				// ones are kept, so sums 1, 1, 2 keep the first two.
				if (sum > min) {
					break;
				}
				min = sum;
				routes.add(p);
				it.next();
				if (stop) {
					break;
				}
			}
			for (Object p : routes) {
				NodeList path = (NodeList) p;
				// Levels are stored per cluster label, so all members of a cluster share one level
				// and later paths overwrite earlier ones.
				int k = path.size() / 2;
				sol.setLevel(labelOf(sol.sourceEdge()), k);
				sol.setLevel(labelOf(sol.targetEdge()), 0);
				k--;
				boolean isOdd = false;
				ArcIterator n = path.arcs();
				while (n.ok()) {
					Node from = n.arc().target();
					if (stop) {
						break;
					}
					if (stop) {
						break;
					}
					// The destination cluster keeps level 0 and its members are not added.
					if (from != dest) {
						EdgeList cl = (EdgeList) members.get(from);
						Iterator ci = cl.iterator();
						while (ci.hasNext()) {
							EdgeData member = (EdgeData) ci.next();
							sol.addEdge(member);
							recordLinks(sol, member, true);
							sol.setLevel(labelOf(member), k);
							if (stop) {
								break;
							}
						}
						// levels drop on every second hop of the path
						if (isOdd) {
							k--;
						}
					}
					isOdd = !isOdd;
					n.next();
					if (stop) {
						return;
					}
				}
			}
			return;
		}
	}

	/**
	 * Null for an edge no flood has labelled yet.
	 */
	Object labelOf(EdgeData e) {
		return labels.get(e);
	}

	private void setLabel(EdgeData e, Object id) {
		labels.put(e, id);
	}

	private void resetLabels() {
		labels = new HashMap();
	}

	/**
	 * Compares with the previous call's weights using exact double equality; false on the first
	 * call, when weights is null.
	 */
	private boolean weightsChanged(WeightSettings nw) {
		return weights != null
				&& (nw.nodeWeight() != weights.nodeWeight()
						|| nw.linkWeight() != weights.linkWeight()
						|| nw.groupWeight() != weights.groupWeight());
	}

	/**
	 * Turns labelled seed edges into the cluster graph. A cluster's weight flag comes from its
	 * first member only, and arcs are created in pairs, so checking one direction avoids
	 * duplicates. Example: touching clusters A (unweighted) and B (weighted) get A to B cost 1 and
	 * B to A cost 0.
	 */
	private void buildClusters(EdgeList seeds) {
		boolean stop = LayoutStage.flag;
		capacities = IntMaps.newEdgeMap();
		nodeOf = IntMaps.newKeyMap();
		members = IntMaps.newNodeMap();
		workGraph = new Graph();
		IntMap pw = IntMaps.newNodeMap();
		Iterator si = seeds.iterator();
		while (si.hasNext()) {
			EdgeData e = (EdgeData) si.next();
			Object lbl = labelOf(e);
			if (stop) {
				break;
			}
			Node existing = (Node) nodeOf.get(lbl);
			if (existing == null) {
				Node u = workGraph.createNode();
				nodeOf.set(lbl, u);
				EdgeList cl = new EdgeList();
				members.set(u, cl);
				cl.add(e);
				pw.setBool(u, hasWeight(e));
				if (!stop) {
					continue;
				}
			}
			((EdgeList) members.get(existing)).add(e);
			if (stop) {
				break;
			}
		}
		NodeIterator ni = workGraph.nodes();
		while (ni.ok()) {
			Node u = ni.node();
			if (stop) {
				break;
			}
			EdgeList cl = (EdgeList) members.get(u);
			HashSet nbrs = new HashSet();
			Iterator ei = cl.iterator();
			while (ei.hasNext()) {
				EdgeData e = (EdgeData) ei.next();
				Iterator ki = graph.neighbors(e).iterator();
				while (ki.hasNext()) {
					Object lbl = labelOf((EdgeData) ki.next());
					// nbrs is per cluster node, so each neighbouring label is handled once and the
					// cluster's own label is skipped.
					boolean is = nbrs.add(lbl);
					if (is && !labelOf(e).equals(lbl)) {
						Node v = (Node) nodeOf.get(lbl);
						if (v.edgeTo(u) == null) {
							workGraph.createEdge(u, v);
							workGraph.createEdge(v, u);
						}
					}
				}
			}
			ni.next();
		}
		ArcIterator ai = workGraph.edges();
		while (ai.ok()) {
			Arc a = ai.arc();
			if (pw.getBool(a.target())) {
				capacities.setInt(a, 1);
				if (stop) {
					capacities.setInt(a, 0);
				}
			} else {
				capacities.setInt(a, 0);
			}
			ai.next();
			if (stop) {
				break;
			}
		}
	}

	/**
	 * Labels the graph by flooding from the first request source; edges a flood refuses go to
	 * byPlace and later start their own flood under their own id. Returns every edge reached, in
	 * visiting order, as seeds for buildClusters.
	 */
	private EdgeList spanningSeeds() {
		boolean stop = LayoutStage.flag;
		EdgeList tree = new EdgeList();
		EdgeData source = request.source(0);
		// Called for its side effect of caching the source's attachment set before flooding.
		hasWeight(source);
		setLabel(source, new Integer(source.id()));
		EdgeList byPlace = new EdgeList();
		byPlace.add(source);
		while (!byPlace.isEmpty()) {
			if (stop) {
				return byPlace;
			}
			EdgeData f = (EdgeData) byPlace.pop();
			// Edges labelled by an earlier flood are skipped; the source is labelled above, so it
			// needs its own exception.
			if (labelOf(f) == null || source.equals(f)) {
				expand(tree, byPlace, f);
				if (stop) {
					break;
				}
			}
		}
		return tree;
	}

	/**
	 * Floods one cluster from source. An unlabelled neighbour joins when both it and the current
	 * edge are unweighted, or both are weighted with equal attachment sets; otherwise it goes to
	 * byPlace. Neighbours with another label are ignored, and explored limits each edge to one
	 * visit per flood.
	 */
	private void expand(EdgeList tree, EdgeList byPlace, EdgeData source) {
		boolean stop = LayoutStage.flag;
		EdgeList active = new EdgeList();
		HashSet explored = new HashSet();
		active.add(source);
		explored.add(source);
		Object lbl = labelOf(source);
		if (lbl == null) {
			lbl = new Integer(source.id());
			setLabel(source, lbl);
		}
		boolean weighted;
		while (!active.isEmpty()) {
			EdgeData cur = (EdgeData) active.pop();
			tree.add(cur);
			weighted = hasWeight(cur);
			Iterator ki = graph.neighbors(cur).iterator();
			while (ki.hasNext()) {
				EdgeData k = (EdgeData) ki.next();
				boolean isNew = explored.add(k);
				if (isNew) {
					Object kl = labelOf(k);
					if (lbl.equals(kl)) {
						active.add(k);
						if (!stop) {
							continue;
						}
					}
					if (kl == null) {
						// joins the cluster only if its weight state matches the current edge
						boolean place;
						if (hasWeight(k)) {
							place = weighted && sameSet(cur, k);
						} else {
							place = !weighted;
						}
						if (place) {
							setLabel(k, lbl);
							active.add(k);
							if (!stop) {
								continue;
							}
						}
						byPlace.add(k);
						if (stop) {
							return;
						}
					}
				}
			}
		}
	}

	/**
	 * True when either end is owned by a Terminal, or when the source location matches a slot from
	 * slots(true) or the target location one from slots(false); searchPath then skips its search.
	 */
	private static boolean hasConstraint(Connection ch) {
		Attachment src = ch.source();
		Attachment snk = ch.target();
		if (!(isTerminal(src.owner())) && !(isTerminal(snk.owner()))) {
			SlotSet b = ch.slotSet();
			Iterator tops = b.slots(true).iterator();
			while (tops.hasNext()) {
				boolean hit = SlotMatcher.matches(src.location(), (Slot) tops.next());
				if (hit) {
					return hit;
				}
			}
			tops = b.slots(false).iterator();
			while (tops.hasNext()) {
				boolean hit = SlotMatcher.matches(snk.location(), (Slot) tops.next());
				if (hit) {
					return hit;
				}
			}
			return false;
		}
		return true;
	}

	private static boolean isTerminal(Object n) {
		return n instanceof Terminal;
	}

	/**
	 * True when b's attachment set holds an owner that a's lacks, including when a has no set;
	 * false for equal sets or when b has none. Example: a = {n1}, b = {n1, g1} gives true, and
	 * swapping them gives false.
	 */
	private boolean isDominated(EdgeData a, EdgeData b) {
		if (sameSet(a, b)) {
			return false;
		}
		if (pairSets.containsKey(b)) {
			if (!pairSets.containsKey(a)) {
				return true;
			}
			Set sa = (Set) pairSets.get(a);
			Set sb = (Set) pairSets.get(b);
			Iterator it = sb.iterator();
			while (it.hasNext()) {
				boolean w = sa.contains(it.next());
				if (!w) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean sameSet(EdgeData a, EdgeData b) {
		return pairSets.containsKey(a) && pairSets.containsKey(b)
				&& isSubsetOf((Set) pairSets.get(a), (Set) pairSets.get(b));
	}

	/**
	 * Equal sizes plus containment, so this is true only for equal sets.
	 */
	private static boolean isSubsetOf(Set a, Set b) {
		if (a.size() != b.size()) {
			return false;
		}
		Iterator it = a.iterator();
		while (it.hasNext()) {
			boolean w = b.contains(it.next());
			if (!w) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Best-first search from neighbours of the request sources, prioritised by distance to the
	 * representative starter, until a starter is discovered. Returns true without searching when
	 * the connection is direct or constrained, has no starters or is cancelled, and false when the
	 * queue runs dry.
	 */
	private boolean searchPath(boolean forward) {
		boolean stop = LayoutStage.flag;
		RouteResult sol = request.result();
		if (request.connection().isDirect()) {
			return true;
		}
		if (hasConstraint(request.connection())) {
			return true;
		}
		// Set by selectSources: true when starters came straight from target neighbours, false
		// when they came from the weighted network.
		boolean[] term = new boolean[1];
		ArrayList starters = selectSources(forward, term);
		if (starters.isEmpty()) {
			return true;
		}
		sol.setSourceEdge((EdgeData) starters.get(0));
		if (request.status().isCancelled()) {
			return true;
		}
		EdgeData best = EdgeData.representative(starters);
		NodeMap dist = IntMaps.newKeyMap();
		EdgeHeap pq = new EdgeHeap(100, dist, dist);
		HashSet groups = null;
		// With these labels, discovering any edge in a starter's cluster also ends the search.
		if (term[0]) {
			groups = new HashSet();
			Iterator si = starters.iterator();
			while (si.hasNext()) {
				EdgeData s = (EdgeData) si.next();
				Object lbl = labelOf(s);
				if (lbl != null) {
					groups.add(lbl);
					if (stop) {
						break;
					}
				}
			}
		}
		ArrayList visited = new ArrayList();
		HashSet D = new HashSet();
		HashSet S = new HashSet(starters);
		// D holds every discovered edge, so each edge is enqueued at most once.
		collectCandidates(pq, best, D, visited, forward);
		if (visited.isEmpty()) {
			return true;
		}
		sol.setTargetEdge((EdgeData) visited.get(0));
		boolean zeroA = false;
		h: while (!pq.isEmpty()) {
			Props a = (Props) pq.removeMin();
			// Latches once an unweighted edge is popped; from then on weighted neighbours are not
			// enqueued.
			if (!zeroA) {
				zeroA = !hasWeight(a.edge());
			}
			List ks;
			if (forward && request.tracer().isEnabled(request, true)) {
				a.setMove(Move.of(a.previous(), a.edge()));
				ks = new ArrayList(visited.size());
				Iterator vi = visited.iterator();
				while (vi.hasNext()) {
					ks.add(new Props((EdgeData) vi.next()));
					if (stop) {
						break;
					}
				}
				request.tracer().record(a, null, ks, null, request, null,
						new int[] { 0 }, expansions, true);
			}
			ks = this.graph.neighbors(a.edge());
			Iterator ki = ks.iterator();
			do {
				if (!ki.hasNext()) {
					continue h;
				}
				EdgeData k = (EdgeData) ki.next();
				boolean fixed = forward;
				if (stop) {
					break;
				}
				if (stop) {
					continue h;
				}
				boolean skip = fixed ? request.isSource(k)
						: request.isTarget(k);
				if (!skip) {
					expansions++;
					if (D.add(k)) {
						visited.add(k);
						if (S.contains(k)) {
							if (forward
									&& request.tracer().isEnabled(request, true)) {
								Props end = new Props(k);
								end.setPrevious(a);
								end.setMove(Move
										.of(a, end.edge()));
								request.tracer().record(end, null, null, null,
										request, null, new int[] { 0 },
										expansions, true);
							}
							return true;
						}
						if (groups != null) {
							Object lbl = labelOf(k);
							// Passes when lbl and groups are both present or both empty. A
							// labelled edge then succeeds only if its cluster is a starter cluster
							// and is dropped otherwise; an unlabelled edge passes only while
							// groups is empty. Example: groups = {7} returns true for lbl 7 and
							// skips lbl 8 or null.
							if ((lbl != null || groups.isEmpty())
									&& (lbl == null || !groups.isEmpty())) {
								if (lbl != null) {
									if (groups.contains(lbl)) {
										return true;
									}
									continue;
								}
							} else {
								continue;
							}
						}
						if (!zeroA || !hasWeight(k)) {
							Props n = new Props(k);
							n.setPrevious(a);
							// Priority is the straight distance to the representative starter, not
							// the path length so far.
							pq.insert(n, edgeCost(best, k));
							if (stop) {
								return false;
							}
						}
					}
				}
			} while (!stop);
			return false;
		}
		return false;
	}

	/**
	 * Enqueues each neighbour of each request source (target when not forward) once, skipping
	 * edges of that same end, with its distance to target as priority and a Props of the end edge
	 * as predecessor.
	 */
	private void collectCandidates(EdgeHeap pq, EdgeData target,
			Set D, List visited, boolean forward) {
		boolean stop = LayoutStage.flag;
		int n = forward ? request.sourceCount()
				: request.targetCount();
		outer: for (int s = 0; s < n; s++) {
			EdgeData a = forward ? request.source(s)
					: request.target(s);
			Iterator it = graph.neighbors(a).iterator();
			while (it.hasNext()) {
				EdgeData k = (EdgeData) it.next();
				boolean fixed = forward;
				if (stop) {
					break;
				}
				if (stop) {
					continue outer;
				}
				boolean skip = fixed ? request.isSource(k)
						: request.isTarget(k);
				if (!D.contains(k) && !skip) {
					Props n2 = new Props(k);
					n2.setPrevious(new Props(a));
					pq.insert(n2, edgeCost(target, k));
					D.add(k);
					visited.add(k);
					if (stop) {
						break;
					}
				}
			}
		}
	}

	/**
	 * Sum of the edge's memoised weight vector; an edge without weight gives 0. Example: node
	 * weight 2, link 0.5, group 0 and an edge attached to a free node and a linked item give [2,
	 * 0.5, 0] and 2.5.
	 */
	private double pathWeight(EdgeData E, Map w) {
		boolean stop = LayoutStage.flag;
		double[] b = null;
		if (w.get(E) != null) {
			b = (double[]) w.get(E);
			if (stop) {
				b = weightVector(E);
				w.put(E, b);
			}
		} else {
			b = weightVector(E);
			w.put(E, b);
		}
		double s = 0;
		if (b != null) {
			for (int i = 0; i < b.length; i++) {
				s += b[i];
				if (stop) {
					return s;
				}
				if (stop) {
					break;
				}
			}
		}
		return s;
	}

	/**
	 * Picks starters next to the request targets (sources when not forward): a neighbour qualifies
	 * when unweighted and the slot set allows moving onto it, while weighted or disallowed ones go
	 * to boundaryA. Only when no starter is found does it fall back to the weighted network, whose
	 * cheapest sink paths pick the starters.
	 */
	private ArrayList selectSources(boolean forward, boolean[] term) {
		boolean stop = LayoutStage.flag;
		ArrayList seed = new ArrayList();
		HashSet pool = new HashSet();
		term[0] = true;
		EdgeList boundaryA = new EdgeList();
		HashSet ovB = new HashSet();
		HashMap memo = new HashMap();
		HashSet ovA = new HashSet();
		outer: for (int s = 0;
				s < (forward ? request.targetCount()
						: request.sourceCount());
				s++) {
			EdgeData a = forward ? request.target(s)
					: request.source(s);
			Iterator frees = this.graph.neighbors(a).iterator();
			while (frees.hasNext()) {
				EdgeData L = (EdgeData) frees.next();
				boolean fixed = forward;
				if (stop) {
					break;
				}
				if (stop) {
					continue outer;
				}
				boolean skip = fixed ? request.isTarget(L)
						: request.isSource(L);
				if (pool.contains(L) || skip) {
					continue;
				}
				boolean hot = pathWeight(L, memo) > 0.0;
				// ovA collects neighbours at least one end edge may move onto; boundary edges
				// outside it pay weights.penalty() below.
				boolean enclosed = !allowsMove(a, L, !forward);
				if (!enclosed) {
					ovA.add(L);
				}
				if (hot || enclosed) {
					if (ovB.contains(L)) {
						continue;
					}
					boundaryA.add(L);
					ovB.add(L);
					if (!stop) {
						continue;
					}
				}
				pool.add(L);
				seed.add(L);
				if (stop) {
					break;
				}
			}
		}
		// Tells searchPath not to match starters by cluster label.
		if (seed.isEmpty()) {
			term[0] = false;
			RouteResult sol = request.result();
			NodeMap dist = IntMaps.newKeyMap();
			IntMap entry = IntMaps.newNodeMap();
			CapacityMap cap = IntMaps.newEdgeMap();
			Graph graph = new Graph();
			Node sink = buildNetwork(graph, boundaryA, dist, entry, cap, memo, forward);
			EdgeList best = new EdgeList();
			double matched = Double.MAX_VALUE;
			RouteBuilder trace = new RouteBuilder(graph);
			for (Iterator ai = boundaryA.iterator(); ai.hasNext();) {
				EdgeData a = (EdgeData) ai.next();
				Node source = (Node) dist.get(a);
				NodeList p = (NodeList) ShortestPaths.shortestPath(graph, sink, source, true, (EdgeDataProvider) cap);
				if (stop) {
					break;
				}
				// up to 16 alternative paths per boundary edge, keeping the cheapest ones
				int s = 0;
				while (s < 16) {
					if (p.isEmpty()) {
						break;
					}
					s++;
					// matched spans all boundary edges, so best ends with every path tied at the
					// overall cheapest cost; a strictly cheaper path clears it. Example: costs 3,
					// 3, 2 leave only the last path.
					double v = sumWeights(p, cap);
					if (!ovA.contains(a)) {
						v = v + weights.penalty();
					}
					if (v < matched) {
						matched = v;
						best.clear();
						best.add(p);
					} else if (v != matched) {
						break;
					} else {
						best.add(p);
					}
					// Hiding the found arcs makes the next call return a different path; restore
					// brings them back before the next boundary edge.
					trace.hide(p.arcCursor());
					p = (NodeList) ShortestPaths.shortestPath(graph, sink, source, true, (EdgeDataProvider) cap);
					if (stop) {
						break;
					}
				}
				trace.restore();
			}
			Iterator pi = best.iterator();
			while (pi.hasNext()) {
				// Each arc target maps back to an edge through entry, since the sink is only ever
				// an arc source. New edges become starters and raise the result's node, link and
				// group costs to the largest component seen.
				ArcIterator n = ((NodeList) pi.next()).arcs();
				while (n.ok()) {
					EdgeData e = (EdgeData) entry
							.get(n.arc().target());
					boolean w = pool.add(e);
					if (stop) {
						break;
					}
					if (w) {
						seed.add(e);
						double[] bv = (double[]) memo.get(e);
						if (bv != null) {
							sol.setNodeCost(Math.max(sol.nodeCost(),
									bv[0]));
							sol.setLinkCost(
									Math.max(sol.linkCost(),
											bv[1]));
							sol.setGroupCost(
									Math.max(sol.groupCost(),
											bv[2]));
						}
						sol.include(e);
						recordLinks(sol, e, false);
					}
					n.next();
					if (stop) {
						return seed;
					}
				}
			}
		}
		return seed;
	}

	private double sumWeights(NodeList p, CapacityMap w) {
		boolean stop = LayoutStage.flag;
		double s = 0;
		ArcIterator n = p.arcs();
		while (n.ok()) {
			s += w.getDouble(n.arc());
			if (stop) {
				return s;
			}
			n.next();
			if (stop) {
				break;
			}
		}
		return s;
	}

	/**
	 * Builds a cost network over the weighted region around the frontier: every distinct frontier
	 * edge and every weighted neighbour reached gets a node (dist maps edge to node, entry node to
	 * edge) and is explored in turn. Unweighted neighbours get no node, but the first one found
	 * for an edge adds one sink arc costing that edge's own weight. The returned sink starts every
	 * path selectSources asks for.
	 */
	private Node buildNetwork(Graph graph, List frontier, NodeMap dist, IntMap entry, CapacityMap cost, HashMap memo, boolean forward) {
		boolean stop = LayoutStage.flag;
		EdgeList seen = new EdgeList();
		Iterator ai = frontier.iterator();
		while (ai.hasNext()) {
			EdgeData a = (EdgeData) ai.next();
			if (dist.get(a) != null) {
				continue;
			}
			Node u = graph.createNode();
			dist.set(a, u);
			entry.set(u, a);
			seen.add(a);
			if (stop) {
				break;
			}
		}
		Node sink = graph.createNode();
		boolean hot = false;
		t: while (!seen.isEmpty()) {
			EdgeData a = (EdgeData) seen.pop();
			Node u = (Node) dist.get(a);
			hot = false;
			boolean fixed = forward;
			Iterator it = this.graph.neighbors(a).iterator();
			while (it.hasNext()) {
				EdgeData k = (EdgeData) it.next();
				fixed = forward;
				if (stop) {
					break;
				}
				if (stop) {
					continue t;
				}
				boolean skip = fixed ? request.isTarget(k)
						: request.isSource(k);
				if (!skip) {
					double v = pathWeight(k, memo);
					if (v == 0.0) {
						// one sink edge per frontier edge with an unweighted neighbour
						if (hot) {
							continue;
						}
						hot = true;
						cost.setDouble(graph.createEdge(sink, u),
								pathWeight(a, memo));
						if (!stop) {
							continue;
						}
					}
					Node s = (Node) dist.get(k);
					if (s == null) {
						s = graph.createNode();
						dist.set(k, s);
						entry.set(s, k);
						seen.add(k);
					}
					// Arcs are made once per pair and both use k's weight v; each direction is
					// costed only when the edge entered has an owner the edge left lacks,
					// otherwise its cost stays unset. Example: a = {n1}, k = {n1, g1} costs u to s
					// but not s to u.
					if (s.edgeFrom(u) == null) {
						Arc inE = graph.createEdge(u, s);
						if (isDominated(a, k)) {
							cost.setDouble(inE, v);
						}
						Arc outE = graph.createEdge(s, u);
						if (isDominated(k, a)) {
							cost.setDouble(outE, v);
							if (stop) {
								return sink;
							}
						}
					}
				}
			}
		}
		return sink;
	}

	/**
	 * Adds each attached node, and the link or group of attached linked or grouped items when
	 * present, as forward or plain entries. An owner is handled by the first type check it
	 * matches, so one that is both linked and grouped contributes only its link.
	 */
	private void recordLinks(RouteResult sol, EdgeData a, boolean forward) {
		List attrs = graph.attachments(a);
		Iterator ai = attrs.iterator();
		while (ai.hasNext()) {
			Attachment attachment = (Attachment) ai.next();
			Object v = attachment.owner();
			if ((v instanceof Node)) {
				if (forward) {
					sol.includeForward(v);
					continue;
				}
				sol.include(v);
				continue;
			}
			if ((v instanceof LinkedItem)) {
				Link c = ((LinkedItem) v).link();
				Link v2 = c;
				if (c != null) {
					if (forward) {
						sol.includeForward(v2);
						continue;
					}
					sol.include(v2);
				}
				continue;
			}
			if ((v instanceof GroupedItem)) {
				ItemGroup s = ((GroupedItem) v).group();
				ItemGroup v3 = s;
				if (s != null) {
					if (forward) {
						sol.includeForward(v3);
						continue;
					}
					sol.include(v3);
				}
			}
		}
	}

	private boolean allowsMove(EdgeData a, EdgeData b, boolean forward) {
		return request.connection().slotSet().allows(Move.of(a, b),
				forward);
	}

	/**
	 * Distance between the two edges' positions, used as queue priority.
	 */
	private static double edgeCost(EdgeData a, EdgeData b) {
		return b.position().distanceTo(a.position());
	}

	/**
	 * Answers from the cached attachment set when present; otherwise computes the vector, which
	 * caches the set unless all three weights are zero.
	 */
	private boolean hasWeight(EdgeData e) {
		if (pairSets.containsKey(e)) {
			return !(((Set) pairSets.get(e)).isEmpty());
		}
		return weightVector(e) != null;
	}

	/**
	 * Builds [node, link, group], where each slot holds the whole weight once any attachment
	 * qualifies rather than a per-attachment sum; returns null when none qualifies or all weights
	 * are zero. A node counts only if it is neither chained nor excluded, and the owner set is
	 * filled only the first time an edge is seen.
	 */
	private double[] weightVector(EdgeData e) {
		boolean stop = LayoutStage.flag;
		double wc = weights.nodeWeight();
		double ws = weights.linkWeight();
		double st = weights.groupWeight();
		if (wc == 0.0 && ws == 0.0 && st == 0.0) {
			return null;
		}
		Set pairs = null;
		if (!pairSets.containsKey(e)) {
			pairs = new HashSet();
			pairSets.put(e, pairs);
			if (stop) {
				pairs = null;
			}
		}
		double[] b = new double[3];
		boolean live = false;
		List ins = graph.attachments(e);
		ChainData ch = host.chains();
		Iterator ti = ins.iterator();
		while (ti.hasNext()) {
			Object t = ((Attachment) ti.next()).owner();
			if (wc > 0.0
					&& (t instanceof Node)
					&& !ch.isChained((Node) t)
					&& !host.exclusions().contains(
							(Node) t)) {
				b[0] = wc;
				live = true;
				if (pairs != null) {
					pairs.add(t);
					if (stop) {
						break;
					}
				}
			}
			if ((ws > 0.0) && ((t instanceof LinkedItem))) {
				b[1] = ws;
				live = true;
				if (pairs != null) {
					pairs.add(t);
					if (stop) {
						break;
					}
				}
			}
			if ((st > 0.0) && ((t instanceof GroupedItem))) {
				b[2] = st;
				live = true;
				if (pairs != null) {
					pairs.add(t);
					if (stop) {
						break;
					}
				}
			}
		}
		return live ? b : null;
	}
}
