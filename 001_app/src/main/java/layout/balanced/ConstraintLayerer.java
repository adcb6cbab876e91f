/*
 * Assigns a layer to each node of a layout graph while keeping per-node layer constraints: same
 * layer, top, bottom, and minimum distances from another node. Constrained nodes are folded into
 * representative nodes of a private work graph, whose edges carry a minimum length and a weight. A
 * delegate layerer gives a first layering, then soft dummy chains stand in for the original edges
 * and the work graph is spread again. Each representative's level is copied to the nodes it stands
 * for, and edges that now point upward are reported as reversed.
 */
package layout.balanced;

import app.config.RouteBuilder;
import app.config.Tracker;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.CapacityMap;
import app.graph.EdgeList;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.graph.PathIterator;
import app.layout2.CoreLayouter;
import app.layout2.DefaultGraph;
import app.layout2.LayoutGraph;
import layout.ports.placement.ConstraintSource;
import layout.ports.placement.EdgeEmitter;
import layout.ports.placement.LayererHost;
import layout.ports.placement.NodeEdgeInfoProvider;
import layout.ports.placement.Rows;
import app.partition.GraphUtil;
import app.partition.LayerSpreadUtil;
import app.partition.Topological;
import java.util.HashMap;

/**
 * Layerer that supports layer constraints on nodes.
 */
public class ConstraintLayerer implements Layerer, LayererHost {
  /**
   * Representatives of the nodes constrained to the top and to the bottom layer.
 */
  private Node topNode, bottomNode;
  /**
   * Dummy nodes created for the edges between representatives.
 */
  private Bundle collectedNodes;
  /**
   * Produces the first layering of the representatives, and of the whole graph when no constraints
   * and no edge weights are given.
   */
  private Layerer delegate = new DefaultLayerer();

  public Layerer getDelegate() {
    return this.delegate;
  }

  public void setDelegate(final Layerer delegate) {
    this.delegate = delegate;
  }

  /**
   * Creates a new instance of ConstraintLayerer.
 */
  public ConstraintLayerer(final Layerer delegate) {
    this.delegate = delegate;
  }

  /**
   * Creates a new instance of ConstraintLayerer.
 */
  public ConstraintLayerer() {
    // The cast below relies on this call having installed a DefaultLayerer.
    this(new DefaultLayerer());
    ((DefaultLayerer) this.delegate).setMode((byte) 2);
  }
  /**
   * Constraint lists keyed by node key, taken from the graph attribute under ConstraintSource.KEY;
   * when null, prepareLayering adds no constraint edges.
   */
  private Attributes levelMap;
  /**
   * Maps each node key back to its node in the input graph, so a constraint that names its target
   * by key can be resolved. The key is the CoreLayouter.NODE_KEY value, or the node itself when no
   * such attributes exist.
   */
  private HashMap keyToNode;
  /**
   * Built anew on each call: one node per representative plus dummy nodes, with each edge's weight
   * and minimum length kept in edgeWeight and edgeMinLength.
   */
  private LayoutGraph workGraph;
  /**
   * Cleared as soon as any node has a constraint list; nothing shown sets it back, so later calls
   * on the same instance skip the quick path.
   */
  private boolean initialPass = true;
  /**
   * Per work-graph edge weight and minimum layer distance, both read by LayerSpreadUtil.spread, so
   * each edge created in the work graph sets them.
   */
  private CapacityMap edgeWeight, edgeMinLength;
  /**
   * Bundles with the nodes that make up the representative.
 */
  private IntMap nodeGroups;
  /**
   * Layer of each representative from the delegate run in collectEdges, with the top
   * representative at -1 and the bottom one just below the delegate's last layer.
   */
  private IntMap layerIndex;
  /**
   * Maps each input node to its representative; merges re-point it to the surviving
   * representative. Created on the input graph and released before assignLayers returns.
   */
  private IntMap nodeOrigins;

  /**
   * When a map is registered under this key, the quick unconstrained path is skipped and each
   * original edge's weight is read from it instead of 1.
   */
  public static final String EDGE_WEIGHTS_KEY = "y.layout.hierarchic.ConstraintLayerer.EDGE_WEIGHTS_DPKEY";
  /**
   * Weighting of the different edges in the graph.
 */
  private Attributes edgeWeightsMap;
  /**
   * Weight of the edges that tie a dummy node to its ends; grows with the graph
   * size and with each weighted constraint.
 */
  private int layerOffset;
  /**
   * Original edges whose representatives lie in different components, and in the same component.
 */
  private NodeList reversedEdges, forwardEdges;

  /**
   * When false, assignLayers replaces the dummy chains by direct edges that hold the first
   * result's order and distances, then spreads again.
   */
  private boolean compactionEnabled;

  public boolean isCompactionEnabled() {
    return this.compactionEnabled;
  }

  public void setCompactionEnabled(final boolean enabled) {
    this.compactionEnabled = enabled;
  }
  
  /**
   * Assigns layers to the nodes of the graph, respecting the layer constraints.
 */
  @Override
  public int assignLayers(final LayoutGraph mainGraph, final IntMap layerId,
          final NodeList reversedEdgeList) {
    // A fresh work graph per call keeps representatives from an earlier call out.
    this.workGraph = new DefaultGraph();
    GraphUtil.copyAttributes(mainGraph, this.workGraph);
    // The constraint map sits inside the attribute map under the same key, hence the second
    // lookup.
    final Attributes levelMemento = mainGraph
            .getAttributes(ConstraintSource.KEY);
    if (levelMemento != null) {
      this.levelMap = (Attributes) levelMemento
              .get(ConstraintSource.KEY);
    } else {
      this.levelMap = null;
    }
    final Attributes layerIds = mainGraph.getAttributes(CoreLayouter.NODE_KEY);
    this.keyToNode = new HashMap();
    this.edgeWeightsMap = mainGraph.getAttributes(EDGE_WEIGHTS_KEY);
    this.nodeOrigins = mainGraph.createIntMap();
    this.nodeGroups = this.workGraph.createIntMap();
    this.layerOffset = 0;
    // The key table is complete before prepareLayering, because a constraint may name a node that
    // is visited later.
    if (layerIds != null) {
      for (NodeIterator nc = mainGraph.nodes(); nc.ok(); nc.next()) {
        final Node n = nc.node();
        final Object keyN = layerIds.get(n);
        this.keyToNode.put(keyN, n);
      }
    } else {
      for (NodeIterator nc = mainGraph.nodes(); nc.ok(); nc.next()) {
        final Node n = nc.node();
        this.keyToNode.put(n, n);
      }
    }
    // Gives every input node a representative, merges same-layer and top/bottom nodes, and clears
    // initialPass if any constraint list is found.
    prepareLayering(mainGraph);
    // The representatives built above go unused on this path.
    if (this.initialPass && this.edgeWeightsMap == null) {
      mainGraph.releaseMap(this.nodeOrigins);
      return layerIteratively(mainGraph, layerId, reversedEdgeList);
    }
    // Runs while the work graph holds only constraint edges, so a cycle found here is a cycle of
    // constraints, not of ordinary edges.
    checkNoCircularConstraints();
    // Fills layerIndex, forwardEdges and reversedEdges, which buildEdgeLists needs next.
    collectEdges(mainGraph);
    buildEdgeLists(mainGraph);
    // Fase de layering.
    int maxLayer = layerWithCycles(mainGraph, layerId);
    /*
     * Aqui puede haber dos comportamientos: queremos tener todas las
     * posiciones o queremos compactar lo maximo posible. Sin compactar se
     * crean aristas entre los representantes y se relayera.
     */
    if (!this.compactionEnabled) {
      // The spread runs again on the work graph with the dummies replaced by direct edges.
      createLayerEdges(mainGraph, layerId);
      maxLayer = layerWithCycles(mainGraph, layerId);
    }
    // Edges whose source now lies below its target in layerId are appended to the caller's list.
    addSubgraphEdges(mainGraph, layerId, reversedEdgeList);
    mainGraph.releaseMap(this.nodeOrigins);
    this.keyToNode.clear();
    return maxLayer;
  }

  /**
   * Replaces each dummy chain by at most one direct edge between its two representatives, using
   * the layers already in layerId. Representatives on different layers get an edge from upper to
   * lower with minimum length equal to their distance and weight 1; layers 2 and 5 give an edge of
   * length 3. Representatives on the same layer get an edge of length 1 and weight 100, so the
   * next spread pushes them apart.
   */
  private void createLayerEdges(final LayoutGraph mainGraph, final IntMap layerId) {
    int edgesCreated = 0;
    final Bundle same = new Bundle();
    final HashMap o1 = new HashMap();
    final HashMap o2 = new HashMap();
    // Both neighbors of each dummy are read first, because removing the dummy below takes its
    // edges with it.
    for (NodeIterator nc = this.collectedNodes.nodes(); nc.ok(); nc.next()) {
      final Node n = nc.node();
      final NodeIterator neighbors = n.neighbors();
      final Node m1 = neighbors.node();
      neighbors.next();
      final Node m2 = neighbors.node();
      o1.put(n, m1);
      o2.put(n, m2);
    }
    for (NodeIterator nc = this.collectedNodes.nodes(); nc.ok(); nc.next()) {
      this.workGraph.removeNode(nc.node());
    }
    for (NodeIterator nc = this.collectedNodes.nodes(); nc.ok(); nc.next()) {
      final Node n = nc.node();
      final Node m1 = (Node) o1.get(n);
      final Node m2 = (Node) o2.get(n);
      final Bundle l1 = (Bundle) this.nodeGroups.get(m1);
      final Bundle l2 = (Bundle) this.nodeGroups.get(m2);
      // A representative's level is read through the head of its bundle, an input node that
      // layerId covers.
      final int level1 = layerId.getInt(l1.getHead());
      final int level2 = layerId.getInt(l2.getHead());
      if (m1 == m2) {
        continue;
      }
      if (level1 == level2) {
        same.add(n);
      } else {
        if (level1 < level2) {
          // The existence check keeps several chains between the same pair from creating parallel
          // edges.
          if (m1.findOutEdge(m2) == null) {
            // Lo ponemos de menor peso a mayor peso.
            final Arc newEdge = this.workGraph.createEdge(m1, m2);
            this.edgeMinLength.set(newEdge, level2 - level1);
            this.edgeWeight.set(newEdge, 1);
            edgesCreated++;
          }
        } else {
          if (m1.findInEdge(m2) == null) {
            // Lo ponemos de menor peso a mayor peso.
            final Arc newEdge = this.workGraph.createEdge(m2, m1);
            this.edgeMinLength.set(newEdge, level1 - level2);
            this.edgeWeight.set(newEdge, 1);
            edgesCreated++;
          }
        }
      }
    }
    // Los nodos que estan en el mismo nivel se ordenan segun un orden
    // topologico del grafo de trabajo.
    final IntMap rankGraph = this.workGraph.createIntMap();
    // Topological ranks of the work graph, now free of dummies; directing each same-layer edge
    // from lower to higher rank follows that order, so these edges add no cycle.
    Topological.assignPositions(Topological.topologicalSort(this.workGraph), rankGraph);
    for (NodeIterator nc = same.nodes(); nc.ok(); nc.next()) {
      final Node n = nc.node();
      final Node m1 = (Node) o1.get(n);
      final int r1 = rankGraph.getInt(m1);
      final Node m2 = (Node) o2.get(n);
      final int r2 = rankGraph.getInt(m2);
      // E.g. m1 ranked 7 and m2 ranked 3 give an edge from m2 to m1.
      if (r1 > r2) {
        if (m1.findInEdge(m2) == null) {
          final Arc newEdge = this.workGraph.createEdge(m2, m1);
          this.edgeMinLength.set(newEdge, 1);
          this.edgeWeight.set(newEdge, 100);
          edgesCreated++;
        }
      } else if (r1 <= r2) {
        if (m1.findOutEdge(m2) == null) {
          final Arc newEdge = this.workGraph.createEdge(m1, m2);
          this.edgeMinLength.set(newEdge, 1);
          this.edgeWeight.set(newEdge, 100);
          edgesCreated++;
        }
      }
    }
    this.workGraph.releaseMap(rankGraph);
  }

  /**
   * Adds the edges that have to be reversed for the computed layering.
 */
  private void addSubgraphEdges(final LayoutGraph g, final IntMap layer,
          final NodeList reversedEdges) {
    // Appends, so entries already in the caller's list are kept.
    reversedEdges.addAll(EdgeReversal.collectReversedEdges(g, layer));
  }

  /**
   * Turns each original edge into a soft constraint between its representatives, using layerIndex
   * and both edge lists from collectEdges.
   */
  private void buildEdgeLists(final LayoutGraph g) {
    this.collectedNodes = new Bundle();
    // The dummy tie weight grows by the node count plus 10 on top of the count added per distance
    // constraint; 40 nodes and 2 distance constraints give 52.
    this.layerOffset += g.getNodeCount() + 10;
    for (ArcIterator ac = this.forwardEdges.arcs(); ac.ok(); ac.next()) {
      final Arc e = ac.arc();
      final Node n1 = (Node) this.nodeOrigins.get(e.source());
      final Node n2 = (Node) this.nodeOrigins.get(e.target());
      addEdgeConstraint(n1, n2, e, false);
    }
    for (ArcIterator ac = this.reversedEdges.arcs(); ac.ok(); ac.next()) {
      final Arc e = ac.arc();
      final Node n1 = (Node) this.nodeOrigins.get(e.source());
      final Node n2 = (Node) this.nodeOrigins.get(e.target());
      addEdgeConstraint(n1, n2, e, true);
    }
  }

  /**
   * Adds the constraint for an original edge between the representatives h1 and h2.
 */
  private void addEdgeConstraint(final Node h1, final Node h2, final Arc r1,
          final boolean alwaysDown) {
    final int levelH1 = this.layerIndex.getInt(h1);
    final int levelH2 = this.layerIndex.getInt(h2);
    final Arc a;
    // Representatives already joined directly in either direction get no chain; that edge's weight
    // is only raised to this original edge's weight if larger.
    if ((a = h1.findEdge(h2)) != null) {
      int w;
      if (this.edgeWeightsMap == null) {
        w = 1;
      } else {
        w = this.edgeWeightsMap.getInt(r1);
      }
      w = Math.max(w, this.edgeWeight.getInt(a));
      this.edgeWeight.set(a, w);
      return;
    }
    // Nodes merged into one representative need no constraint between them.
    if (h1 == h2) {
      return;
    }
    // The chain always starts at the representative the delegate put higher; on equal layers the
    // up flag makes both ties heavy.
    if (levelH1 < levelH2) {
      addDummyChain(h1, h2, r1, false, false);
    } else if (levelH1 == levelH2) {
      addDummyChain(h1, h2, r1, true, true);
    } else {
      addDummyChain(h2, h1, r1, false, true);
    }
  }

  /**
   * Work edges point downward with a minimum layer distance. The tie p to h1 has length 0 and the
   * heavy layerOffset weight, holding p on h1's layer; p to h2 has length 1 and weight w, so h2
   * must lie at least one layer below and is drawn close. E.g. h1 on layer 2, h2 on 5 and w = 1
   * keep p on 2 and ask h2 to be on 3 or later. With up set, both ties are heavy with length 0,
   * drawing h1 and h2 to one layer.
   */
  private void addDummyChain(final Node h1, final Node h2, final Arc r1,
          final boolean up, final boolean down) {
    final Node p = this.workGraph.createNode();
    // Recorded so createLayerEdges can find and remove each dummy.
    this.collectedNodes.add(p);
    // este arco va de p a h1
    final Arc a1 = this.workGraph.createEdge(p, h1);
    int w;
    if (this.edgeWeightsMap == null) {
      w = 1;
    } else {
      w = this.edgeWeightsMap.getInt(r1);
    }
    this.edgeWeight.set(a1, this.layerOffset);
    this.edgeMinLength.set(a1, 0);
    // este arco va de p a h2
    final Arc a2 = this.workGraph.createEdge(p, h2);
    this.edgeWeight.set(a2, up ? this.layerOffset : w);
    this.edgeMinLength.set(a2, up ? 0 : 1);
  }

  /**
   * Layers the representatives with the delegate and sorts the original edges
   * by whether their ends lie in the same component.
 */
  private void collectEdges(final Graph origGraph) {
    this.layerIndex = this.workGraph.createIntMap();
    this.reversedEdges = new NodeList();
    this.forwardEdges = new NodeList();
    final NodeList removal = new NodeList();
    final NodeList removal2 = new NodeList();
    final RouteBuilder f1 = new RouteBuilder(this.workGraph);
    // Top and bottom edges are taken out through the RouteBuilder, so they do not join all nodes
    // into one component; reduceGraph is called on it after the delegate run.
    if (this.topNode != null) {
      f1.deleteItems(this.topNode.edges());
    }
    if (this.bottomNode != null) {
      f1.deleteItems(this.bottomNode.edges());
    }
    final IntMap groupId = this.workGraph.createIntMap();
    GraphUtil.countComponents(this.workGraph, groupId);
    for (ArcIterator ac = origGraph.edges(); ac.ok(); ac.next()) {
      final Arc e = ac.arc();
      final Node h1 = (Node) this.nodeOrigins.get(e.source());
      final Node h2 = (Node) this.nodeOrigins.get(e.target());
      // An edge within one representative gives no constraint.
      if (h1 == h2) {
        continue;
      }
      final int g1 = groupId.getInt(h1);
      final int g2 = groupId.getInt(h2);
      // Temporary copy of the original edge, so the delegate sees the input's connectivity; it
      // goes into removal2 and is removed below.
      final Arc f = this.workGraph.createEdge(h1, h2);
      removal2.add(f);
      // Components were counted before any copy was added, so they reflect constraint edges only:
      // an edge between two components goes to reversedEdges, one within a component to
      // forwardEdges.
      if (g1 != g2) {
        this.reversedEdges.add(e);
      } else {
        this.forwardEdges.add(e);
      }
    }
    removal2.addAll(GraphUtil.findRedundantEdges(this.workGraph));
    // The delegate's return is taken as its last layer; the bottom representative goes one below
    // it.
    final int aux = this.delegate.assignLayers(this.workGraph, this.layerIndex, removal);
    // Arcs the delegate reversed are turned back before the temporary copies and redundant edges
    // are removed.
    ArcIterator ac = removal.arcs();
    for (; ac.ok(); ac.next()) {
      final Arc deleteMe = ac.arc();
      this.workGraph.reverseArc(deleteMe);
    }
    for (ac = removal2.arcs(); ac.ok(); ac.next()) {
      this.workGraph.removeEdge(ac.arc());
    }
    f1.reduceGraph();
    // Layer -1 places the top representative above every delegate layer.
    if (this.topNode != null) {
      this.layerIndex.set(this.topNode, -1);
    }
    if (this.bottomNode != null) {
      this.layerIndex.set(this.bottomNode, aux + 1);
    }
    this.workGraph.releaseMap(groupId);
  }

  /**
   * LayerSpreadUtil computes levels for the work graph under edgeWeight and edgeMinLength, once
   * for each component index given to the Tracker. Each representative's level is copied to all
   * input nodes of its bundle; dummy nodes have no bundle and are skipped. GivenLayersLayerer
   * turns these levels into layer, and its result is returned.
   */
  private int layerWithCycles(final LayoutGraph g, final IntMap layer) {
    // we first compute in s the distribution of nodes that does not violate
    // any constraint (including weighting).
    final IntMap s = this.workGraph.createIntMap();
    final IntMap ls = g.createIntMap();
    final IntMap groups = this.workGraph.createIntMap();
    final int numb = GraphUtil.countComponents(this.workGraph, groups);
    final Tracker t = new Tracker(this.workGraph, groups);
    for (int i = 0; i < numb; i++) {
      t.track(new Integer(i));
      // nos aseguramos de que se cumplen las restricciones
      LayerSpreadUtil.spread(this.workGraph, s, this.edgeWeight,
              this.edgeMinLength);
      for (NodeIterator nc = this.workGraph.nodes(); nc.ok(); nc.next()) {
        final Node n = nc.node();
        final int level = s.getInt(n);
        final Bundle b = (Bundle) this.nodeGroups.get(n);
        if (b != null) {
          for (NodeIterator nc2 = b.nodes(); nc2.ok(); nc2.next()) {
            final Node n2 = nc2.node();
            ls.set(n2, level);
          }
        }
      }
    }
    final int ret = new GivenLayersLayerer().assignGivenLayers(g, ls, layer);
    g.releaseMap(ls);
    this.workGraph.releaseMap(s);
    this.workGraph.releaseMap(groups);
    t.release();
    return ret;
  }

  /**
   * Layers each connected component with the delegate; used when no constraints are given.
 */
  private int layerIteratively(final LayoutGraph g, final IntMap layerId,
          final NodeList reversedEdgeList) {
    // Each component index is passed to the Tracker before the delegate runs; the largest delegate
    // result is returned, and 0 for an empty graph.
    final IntMap groups = g.createIntMap();
    final int numb = GraphUtil.countComponents(g, groups);
    final Tracker t = new Tracker(g, groups);
    int max = 0;
    for (int i = 0; i < numb; i++) {
      t.track(new Integer(i));
      max = Math.max(max, this.delegate.assignLayers(g, layerId, reversedEdgeList));
    }
    t.release();
    g.releaseMap(groups);
    return max;
  }

  /**
   * Throws if the constraints form a cycle.
 */
  protected void checkNoCircularConstraints() {
    // The array gives isAcyclic one slot per node index of the work graph.
    if (!Topological.isAcyclic(this.workGraph, new int[this.workGraph.nodeCapacity()])) {
      throw new IllegalArgumentException("Circular constraints detected");
    }
  }

  /**
   * Builds the representatives in the work graph and inserts the constraints as edges.
   * All Constraints that refer to the same object are represented by the same Node.
 */
  private void prepareLayering(final LayoutGraph rawGraph) {
    // marks flags constraint edges queued in newEdges for merging; start and end flag nodes
    // constrained to top or bottom.
    final CapacityMap marks = this.workGraph.createCapacityMap();
    this.edgeWeight = this.workGraph.createCapacityMap();
    this.edgeMinLength = this.workGraph.createCapacityMap();
    final Attributes map = rawGraph.getAttributes(CoreLayouter.NODE_KEY);
    final NodeList newEdges = new NodeList();
    final IntMap end = this.workGraph.createIntMap();
    final IntMap start = this.workGraph.createIntMap();
    final IntMap other = this.workGraph.createIntMap();
    this.topNode = this.bottomNode = null;
    for (NodeIterator nc = rawGraph.nodes(); nc.ok(); nc.next()) {
      final Node n = nc.node();
      // Called before the levelMap check, so every input node gets a representative even with no
      // constraints.
      final Node n2 = findRepresentative(n);
      if (this.levelMap == null) {
        continue;
      }
      // Constraint lists are keyed like keyToNode: the NODE_KEY value, or the node when no such
      // attributes exist.
      final Object key = map == null ? n : map.get(n);
      final EdgeList elist1 = (EdgeList) this.levelMap.get(key);
      if (elist1 == null) {
        continue;
      }
      this.initialPass = false;
      for (PathIterator pc = elist1.cursor(); pc.hasCurrent(); pc.next()) {
        final Object constraint = pc.getCurrent();
        if (constraint instanceof ChangeRecord) {
          final ChangeRecord cr = (ChangeRecord) constraint;
          Object constrKey = null;
          Arc a = null;
          constrKey = cr.getValue();
          final Object n2key = this.keyToNode.get(constrKey);
          // May create the representative of a node not visited yet; a key with no node yields
          // null and the constraint is skipped.
          final Node n3 = findRepresentative((Node) n2key);
          switch (cr.getKind()) {
            // Same layer: the queued edge later merges n3's representative into n2's.
            case 0:
              if ((n2 == null) || (n3 == null)) {
                break;
              }
              a = this.workGraph.createEdge(n2, n3);
              newEdges.add(a);
              marks.set(a, true);
              break;
            // An edge from the other node to this one with length getIndex and the record's
            // weight: with index 2 and the other on layer 3, this node lands on layer 5 or later.
            case 1:
              if ((n2 == null) || (n3 == null)) {
                break;
              }
              final int ws = cr.getIndex();
              a = this.workGraph.createEdge(n3, n2);
              this.edgeMinLength.set(a, ws);
              this.edgeWeight.set(a, cr.getWeight());
              this.layerOffset++;
              break;
            // Mirrors kind 1 with weight 0: the other node lies at least getIndex layers below
            // this one.
            case -1:
              if ((n2 == null) || (n3 == null)) {
                break;
              }
              final int w = cr.getIndex();
              a = this.workGraph.createEdge(n2, n3);
              this.edgeMinLength.set(a, w);
              this.edgeWeight.set(a, 0);
              this.layerOffset++;
              break;
            case 2:
              // top layer
              if (n2 == null) {
                break;
              }
              // The first top node becomes the representative; later ones are queued for merging
              // into it.
              if (this.topNode == null) {
                this.topNode = n2;
              } else {
                a = this.workGraph.createEdge(n2, this.topNode);
                newEdges.add(a);
                marks.set(a, true);
              }
              start.set(n2, true);
              break;
            case -2:
              // bottom layer
              if (n2 == null) {
                break;
              }
              if (this.bottomNode == null) {
                this.bottomNode = n2;
              } else {
                a = this.workGraph.createEdge(n2, this.bottomNode);
                newEdges.add(a);
                marks.set(a, true);
              }
              end.set(n2, true);
              break;
            default:
          }
        }
      }
    }
    boolean validLDFEdge = false;
    // Every node not flagged as top gets an edge from the top representative with length 1 and
    // weight 0, putting it at least one layer below.
    if (this.topNode != null) {
      for (NodeIterator startC = this.workGraph.nodes(); startC.ok(); startC
              .next()) {
        final Node n = startC.node();
        validLDFEdge = start.getBool(n);
        if (!validLDFEdge && !(other.getBool(n))) {
          final Arc a = this.workGraph.createEdge(this.topNode, n);
          this.edgeMinLength.set(a, 1);
          this.edgeWeight.set(a, 0);
        }
      }
    }
    if (this.bottomNode != null) {
      // Mirror of the top case: nodes not flagged as bottom lie at least one layer above the
      // bottom representative.
      for (NodeIterator endC = this.workGraph.nodes(); endC.ok(); endC.next()) {
        final Node n = endC.node();
        if (!(end.getBool(n) || other.getBool(n))) {
          final Arc a = this.workGraph.createEdge(n, this.bottomNode);
          this.edgeMinLength.set(a, 1);
          this.edgeWeight.set(a, 0);
        }
      }
    }
    // merge the target of each new edge into its source
    for (ArcIterator ac = newEdges.arcs(); ac.ok(); ac.next()) {
      final Arc a = ac.arc();
      final Node n1 = a.source();
      final Node n2 = a.target();
      this.workGraph.removeEdge(a);
      // When two queued edges joined the same pair, the first merge rewires the second into a self
      // loop, which is only dropped.
      if ((n1 == n2) && (marks.getBool(a))) {
        // a marked self loop needs no merge
      } else {
        // Edges are copied into a list first because changeEdge alters n2's adjacency; queued
        // edges at n2 are rewired too, so chains of same-layer constraints collapse into one
        // representative.
        NodeList toNode = new NodeList(n2.outEdges());
        for (ArcIterator ac2 = toNode.arcs(); ac2.ok(); ac2.next()) {
          final Arc a2 = ac2.arc();
          this.workGraph.changeEdge(a2, n1, a2.target());
        }
        toNode = new NodeList(n2.inEdges());
        for (ArcIterator ac2 = toNode.arcs(); ac2.ok(); ac2.next()) {
          final Arc a2 = ac2.arc();
          this.workGraph.changeEdge(a2, a2.source(), n1);
        }
        // n2's input nodes join n1's bundle and point to n1 in nodeOrigins.
        final Bundle b1 = (Bundle) this.nodeGroups.get(n2);
        final Bundle b2 = (Bundle) this.nodeGroups.get(n1);
        if (b1 != null) {
          for (NodeIterator nc = b1.nodes(); nc.ok(); nc.next()) {
            final Node n = nc.node();
            b2.add(n);
            this.nodeOrigins.set(n, n1);
          }
        }
        // Keeps the top and bottom fields on the surviving representative before n2 is removed.
        if (n2 == this.bottomNode) {
          this.bottomNode = n1;
        }
        if (n2 == this.topNode) {
          this.topNode = n1;
        }
        this.workGraph.removeNode(n2);
      }
    }
    this.workGraph.releaseMap(marks);
    this.workGraph.releaseMap(end);
    this.workGraph.releaseMap(other);
    this.workGraph.releaseMap(start);
  }

  /**
   * Returns the representative of the node, creating it if needed.
 */
  private Node findRepresentative(final Node n) {
    if (n == null) {
      return null;
    }
    // A null node yields null, which prepareLayering treats as an unknown constraint target.
    Node rep = (Node) this.nodeOrigins.get(n);
    if (rep == null) {
      rep = this.workGraph.createNode();
      this.nodeOrigins.set(n, rep);
      final Bundle b1 = new Bundle();
      b1.add(n);
      this.nodeGroups.set(rep, b1);
    }
    return rep;
  }

  @Override
  public void layer(final LayoutGraph graph, final Rows rows,
          final NodeEdgeInfoProvider data) {
    // The layering into rows is done by an EdgeEmitter that calls back into this host.
    new EdgeEmitter(this).layer(graph, rows, data);
  }

  /**
   * Returns a ModificationLog over g as the source to fill with constraints.
   */
  public static ConstraintSource createLayerer(final Graph g) {
    return new ModificationLog(g);
  }
}
