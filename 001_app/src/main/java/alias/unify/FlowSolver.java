/*
 * Keeps a temporary network beside the layout and answers path and cost queries between two layout
 * nodes over it. Each query first removes the previous query's helper arcs. It then links a fixed
 * super-source and super-sink into the network, adds hierarchy arcs, and runs a PathUtil search
 * from super-source to super-sink. Helper arcs carry a kind and a group node in a lazily filled
 * per-arc map. buildNetwork splits one segment's node into one node per part.
 */
package alias.unify;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.CapacityMap;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeList;
import app.graph.model.KeyedNode;
import app.graph.model.HierarchyNode;
import app.graph.model.NodeOps;
import app.layout3.EdgeSegment;
import app.partition.PathUtil;

public class FlowSolver extends LayoutState {
   /**
    * Created once per instance; each query links it to the network nodes reached from the source's
    * outgoing arcs.
    */
   private Node sourceNode;
   private Node sinkNode;
   /**
    * Helper arcs added by the current query, which clearTouched removes at the start of the next
    * one.
    */
   private NodeList touchedEdges;
   /**
    * The initializer runs after super(state) returns but before build() is called; reset releases
    * the map.
    */
   private CapacityMap edgeData = this.tempGraph.newCapacityMap();
   /**
    * Kinds stored by setEdgeKind: 0 super-source, 1 super-sink, 3 and 4 source-side and sink-side
    * hierarchy arcs; 2 is never stored, only reported by getEdgeKind.
    */
   public static final int FORWARD_SOURCE_ARC = 0;
   public static final int BACKWARD_SINK_ARC = 1;
   public static final int SOURCE_SINK_ARC = 2;
   public static final int SOURCE_TREE_ARC = 3;
   public static final int SINK_TREE_ARC = 4;

   public FlowSolver(PointsToState state) {
      super(state);
      this.build();
      this.sourceNode = this.tempGraph.createNode();
      this.sinkNode = this.tempGraph.createNode();
      this.touchedEdges = new NodeList();
   }

   /**
    * Removes the tracked helper arcs before the two extra nodes and the map, and only then resets
    * the superclass.
    */
   public void reset() {
      this.clearTouched();
      this.tempGraph.removeNode(this.sourceNode);
      this.tempGraph.removeNode(this.sinkNode);
      this.tempGraph.releaseMap(this.edgeData);
      super.reset();
   }

   public NodeList computeFlow(Node source, Node sink) {
      Object unused = null;
      this.clearTouched();
      this.connectSourcesAndSinks(source, sink);
      NodeList path = PathUtil.shortestPath(this.tempGraph, this.sourceNode, this.sinkNode, true, this.buildWeights(this.tempGraph));
      return path;
   }

   /**
    * Costs start from PathUtil.arcCosts, with the copies of freeArcs set to zero so routes reusing
    * them are cheaper. The path found is appended to the caller's list and its cost is returned.
    */
   public double computeCost(Node source, Node sink, NodeList freeArcs, NodeList path) {
      boolean toggle = PointsToState.toggle;
      this.clearTouched();
      this.connectSourcesAndSinks(source, sink);
      double[] costs = PathUtil.arcCosts(this.tempGraph);
      ArcIterator cursor = freeArcs.listCursor();

      while(cursor.hasCurrent()) {
         Arc arc = cursor.getNode();
         if (toggle) {
            break;
         }

         // the copies of the given arcs cost nothing
         costs[this.getCopy(arc).getIndex()] = 0.0D;
         cursor.next();
         if (toggle) {
            break;
         }
      }

      // Filled by shortestCost and read back by extractPath; sized after the helper arcs were
      // added.
      Arc[] predecessors = new Arc[this.tempGraph.arcCount()];
      double cost = PathUtil.shortestCost(this.tempGraph, this.sourceNode, this.sinkNode, true, costs, predecessors);
      path.addAll(PathUtil.extractPath(this.sourceNode, this.sinkNode, predecessors));
      return cost;
   }

   /**
    * Prices a route for an existing edge: costs come from getWeight, and the copies of its current
    * points-to arcs cost zero, so reusing that route pays only for other arcs.
    */
   public double computeEdgeCost(Arc edge, NodeList path) {
      boolean toggle = PointsToState.toggle;
      NodeList edgePath = this.layout.getPointsTo(edge);
      this.clearTouched();
      this.connectSourcesAndSinks(edge.getSource(), edge.getTarget());
      double[] costs = this.buildWeights(this.tempGraph);
      ArcIterator cursor = edgePath.listCursor();

      while(cursor.hasCurrent()) {
         Arc arc = cursor.getNode();
         if (toggle) {
            break;
         }

         // the copies of the edge's own path cost nothing
         costs[this.getCopy(arc).getIndex()] = 0.0D;
         cursor.next();
         if (toggle) {
            break;
         }
      }

      Arc[] predecessors = new Arc[this.tempGraph.arcCount()];
      double cost = PathUtil.shortestCost(this.tempGraph, this.sourceNode, this.sinkNode, true, costs, predecessors);
      path.addAll(PathUtil.extractPath(this.sourceNode, this.sinkNode, predecessors));
      return cost;
   }

   /**
    * Indexed by arc index but sized by edgeCount, so every arc index must stay below that count.
    */
   private double[] buildWeights(Graph graph) {
      boolean toggle = PointsToState.toggle;
      double[] weights = new double[graph.edgeCount()];
      ArcIterator cursor = graph.arcIterator();

      while(cursor.hasCurrent()) {
         Arc arc = cursor.getNode();
         int cost = this.getWeight(arc);
         if (toggle) {
            return weights;
         }

         weights[arc.getIndex()] = (double)cost;
         cursor.next();
         if (toggle) {
            break;
         }
      }

      return weights;
   }

   /**
    * Adds kind 0 arcs from the super-source and kind 1 arcs into the super-sink. Each one attaches
    * at the network node of an edge found from an outgoing arc of that end. Then adds hierarchy
    * arcs for each group strictly between an end and the common ancestor.
    */
   private void connectSourcesAndSinks(Node source, Node sink) {
      boolean toggle = PointsToState.toggle;
      ArcIterator cursor = this.layout.getOutgoing(source).listCursor();

      while(cursor.hasCurrent()) {
         Arc arc = cursor.getNode();
         Node target = this.getNodeFor(this.layout.findEdge(arc));
         Arc created = this.tempGraph.createArc(this.sourceNode, target);
         this.setEdgeKind(created, 0);
         this.trackEdge(created);
         cursor.next();
         if (toggle) {
            break;
         }
      }

      cursor = this.layout.getOutgoing(sink).listCursor();

      while(cursor.hasCurrent()) {
         Arc arc = cursor.getNode();
         Node origin = this.getNodeFor(this.layout.findEdge(arc));
         Arc created = this.tempGraph.createArc(origin, this.sinkNode);
         this.setEdgeKind(created, 1);
         if (toggle) {
            break;
         }

         this.trackEdge(created);
         cursor.next();
      }

      HierarchyNode sourceTree = this.rankings.findNode(source);
      HierarchyNode sinkTree = this.rankings.findNode(sink);
      // Example: source under P2 under P1, sink under Q1, and P1 and Q1 both under C. The source
      // walk adds kind 3 arcs for P2 and P1, the sink walk adds kind 4 arcs for Q1, and C gets
      // none.
      HierarchyNode common = NodeOps.commonParent(sourceTree, sinkTree);

      // walk up from both ends to the common ancestor
      HierarchyNode current = sourceTree.getParent();
      while(current != common) {
         this.addLabeledArcs(((KeyedNode)current).getKey(), 3);
         current = current.getParent();
         if (toggle) {
            break;
         }
      }

      sinkTree = sinkTree.getParent();
      while(sinkTree != common) {
         this.addLabeledArcs(((KeyedNode)sinkTree).getKey(), 4);
         sinkTree = sinkTree.getParent();
         if (toggle) {
            break;
         }
      }

   }

   /**
    * For each arc entering node, joins the network nodes of that arc's edge and of its partner's
    * edge. Kind 3 runs from the first to the second, and any other kind runs the other way. Node
    * is stored on each new arc.
    */
   public void addLabeledArcs(Node node, int kind) {
      boolean toggle = PointsToState.toggle;
      ArcIterator cursor = this.layout.getIncoming(node).listCursor();

      while(cursor.hasCurrent()) {
         Arc arc = cursor.getNode();
         Node first = this.getNodeFor(this.layout.findEdge(arc));
         // A partner that leaves node itself is swapped for its representative before its edge is
         // looked up.
         Arc partner = this.layout.getReverse(arc);
         if (partner.getSource() == node) {
            partner = this.layout.getRepresentative(partner);
         }

         Node second = this.getNodeFor(this.layout.findEdge(partner));
         if (kind == 3) {
            Arc created = this.tempGraph.createArc(first, second);
            this.setEdgeNode(created, node);
            this.setEdgeKind(created, 3);
            this.trackEdge(created);
         } else {
            Arc created = this.tempGraph.createArc(second, first);
            this.setEdgeNode(created, node);
            this.setEdgeKind(created, 4);
            this.trackEdge(created);
         }

         cursor.next();
         if (toggle) {
            break;
         }
      }

   }

   /**
    * A tracked arc may already be gone from the temp graph, so only arcs still present are
    * removed; the list is always emptied.
    */
   private void clearTouched() {
      boolean toggle = PointsToState.toggle;
      ArcIterator cursor = this.touchedEdges.listCursor();

      while(cursor.hasCurrent()) {
         if (toggle) {
            break;
         }

         if (this.tempGraph.containsArc(cursor.getNode())) {
            this.tempGraph.removeArc(cursor.getNode());
         }

         cursor.next();
         if (toggle) {
            break;
         }
      }

      this.touchedEdges.clear();
   }

   private void trackEdge(Arc arc) {
      this.touchedEdges.add(arc);
   }

   /**
    * Copies of the segment's arcs and of their representatives are removed before the segment
    * node. Every part node is created and mapped before any arc is added, so a neighbour that is
    * another part already has a node.
    */
   public void buildNetwork(EdgeSegment segment, EdgeSegment[] parts) {
      boolean toggle = PointsToState.toggle;
      Node segmentNode = this.getNodeFor(segment);
      ArcIterator cursor = segment.edgeIterator();

      while(cursor.hasCurrent()) {
         Arc arc = cursor.getNode();
         Arc reverse = this.layout.getRepresentative(arc);
         Arc copy = this.getCopy(arc);
         Arc reverseCopy = this.getCopy(reverse);
         boolean present = this.tempGraph.containsArc(copy);
         if (toggle) {
            break;
         }

         if (present) {
            this.tempGraph.removeArc(copy);
         }

         if (this.tempGraph.containsArc(reverseCopy)) {
            this.tempGraph.removeArc(reverseCopy);
         }

         cursor.next();
         if (toggle) {
            break;
         }
      }

      this.tempGraph.removeNode(segmentNode);

      for(int i = 0; i < parts.length; ++i) {
         EdgeSegment part = parts[i];
         Node partNode = this.tempGraph.createNode();
         if (toggle) {
            break;
         }

         this.mapFigure(part, partNode);
      }

      // Marks layout arcs whose copies exist, so an arc and its representative that both lie in
      // the parts get one pair of copies, not two.
      boolean[] connected = new boolean[this.graph.edgeCount()];

      for(int i = 0; i < parts.length; ++i) {
         EdgeSegment part = parts[i];
         Node partNode = this.getNodeFor(part);
         ArcIterator partCursor = part.edgeIterator();

         while(partCursor.hasCurrent()) {
            Arc arc = partCursor.getNode();
            Arc reverse = this.layout.getRepresentative(arc);
            Node neighbor = this.getNodeFor(this.layout.findEdge(reverse));
            boolean done = connected[arc.getIndex()];
            if (toggle) {
               break;
            }

            if (!done) {
               this.mapCopy(arc, this.tempGraph.createArc(partNode, neighbor));
               connected[arc.getIndex()] = true;
               this.mapCopy(reverse, this.tempGraph.createArc(neighbor, partNode));
               connected[reverse.getIndex()] = true;
            }

            partCursor.next();
            if (toggle) {
               break;
            }
         }

         if (toggle) {
            return;
         }
      }

   }

   public void setEdgeKind(Arc arc, int kind) {
      this.edgeDataOf(arc).index = kind;
   }

   public int getEdgeKind(Arc arc) {
      // Any arc with an original reports kind 2, whatever kind was stored for it.
      return this.getOriginal(arc) != null ? 2 : this.edgeDataOf(arc).index;
   }

   public void setEdgeNode(Arc arc, Node node) {
      this.edgeDataOf(arc).node = node;
   }

   public Node getEdgeNode(Arc arc) {
      return this.edgeDataOf(arc).node;
   }

   public Arc getPartnerEdge(Arc arc) {
      return this.getOriginal(arc);
   }

   /**
    * Creates and stores an empty holder on first access, so even a getter call adds an entry.
    */
   private NodeHolder edgeDataOf(Arc arc) {
      NodeHolder holder = (NodeHolder)this.edgeData.get(arc);
      if (holder == null) {
         holder = this.newEdgeData();
         this.edgeData.set(arc, holder);
      }

      return holder;
   }

   private NodeHolder newEdgeData() {
      return new NodeHolder(null);
   }
}
