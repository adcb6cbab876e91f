/*
 * Places the nodes of an already layered graph along x, then moves some of them right toward their
 * neighbors. applyLayout first runs layoutRows. buildComponents then groups runs of pass-through
 * nodes (one in-edge, one out-edge) into chains and links chains that sit side by side in a layer,
 * which gives a chain graph whose topological order runs left to right. Each chain is placed in
 * that order at the leftmost free x of every layer it touches. compactLayers then runs three
 * rounds of down and up sweeps that shift other nodes right toward their median neighbor without
 * crossing into the node on their right.
 */
package layout.balanced;

import app.geom.Distance;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.partition.Topological;

public class CompactionLayout extends AbstractAlignmentLayouter {
   /**
    * Expects layerIds to give each node's index into layers. In the topological order, every chain
    * comes after the chains to its left in each layer they share, so layerEnds already accounts
    * for those chains when this chain is placed.
    */
   protected void applyLayout(Bundle[] layers, Attributes layerIds) {
      boolean flagged = ChildRequest.guard != 0;
      this.layoutRows(this.graph, layers);
      Graph chainGraph = new Graph();
      IntMap chains = chainGraph.newIntMap();
      this.buildComponents(this.graph, layers, chainGraph, chains);
      Bundle order = Topological.topologicalSort(chainGraph);
      // layerEnds[i] is the first free left x in layer i: the right edge of the last node placed
      // there plus horizontalDistance, or 0 before any node is placed.
      double[] layerEnds = new double[layers.length];
      NodeIterator it = order.newCursor();

      while (it.hasNext()) {
         Bundle chain = (Bundle)chains.get(it.getFirst());
         double x = 0.0D;
         if (flagged) {
            return;
         }

         // all nodes of a chain share the leftmost free x over their layers
         NodeIterator nodes = chain.newCursor();
         while (nodes.hasNext()) {
            Node node = nodes.getFirst();
            // The center must clear the free end by half the node's width. For example, free ends
            // 0 and 30 with widths 10 and 20 give max(5, 40) = 40 for the whole chain.
            x = Math.max(x, layerEnds[layerIds.getInt(node)] + this.graph.getNodeWidth(node) / 2.0D);
            nodes.next();
         }

         nodes = chain.newCursor();
         while (nodes.hasNext()) {
            Node node = nodes.getFirst();
            this.graph.setNodeCenterXY(node, x, this.graph.getCenterY(node));
            // The layer's free end moves past this node's right edge plus the spacing: center 40
            // and width 20 give 50 + horizontalDistance.
            layerEnds[layerIds.getInt(node)] = x + this.graph.getNodeWidth(node) / 2.0D + this.horizontalDistance;
            nodes.next();
         }

         it.next();
      }

      // compactLayers never lowers an x, so it only moves nodes right from the placement made
      // above.
      this.compactLayers(layers);
   }

   /**
    * Fills chainGraph with one node per chain and maps that node to a Bundle of graph nodes in
    * edge order. It then adds an edge from each chain to the chain directly to its right in every
    * layer. chainOf maps each graph node to its chain node and is released at the end.
    */
   void buildComponents(Graph graph, Bundle[] layers, Graph chainGraph, IntMap chains) {
      boolean flagged = ChildRequest.guard != 0;
      IntMap chainOf = graph.newIntMap();
      NodeIterator nodes = graph.newNodeCursor();
      int size;

      // nodes with one in- and one out-edge that follow each other form a chain
      while (true) {
         if (!nodes.hasNext()) {
            // positions is indexed by chain node index and sized by the graph's node count.
            size = graph.nodeCount();
            break;
         }

         Node node = nodes.getFirst();
         boolean leaf = this.isLeafNode(node);
         if (flagged) {
            size = leaf ? 1 : 0;
            break;
         }

         if (leaf) {
            // A pass-through node already reached from another node of the same run is skipped, so
            // each run yields exactly one chain.
            if (chainOf.get(node) == null) {
               Bundle chain = new Bundle();
               chain.add(node);
               Node chainNode = chainGraph.createNode();
               chainOf.set(node, chainNode);
               // Walks up through predecessors while they are pass-through and prepends them. The
               // first node of any other kind ends the walk and gets its own single-node chain.
               Node other = node.getFirstIn().getSource();

               while (this.isLeafNode(other)) {
                  chainOf.set(other, chainNode);
                  chain.addFirst(other);
                  other = other.getFirstIn().getSource();
               }

               // Walks down through successors in the same way and appends them, so the Bundle
               // lists the run in edge order.
               other = node.getFirstOut().getTarget();

               while (this.isLeafNode(other)) {
                  chainOf.set(other, chainNode);
                  chain.addLast(other);
                  other = other.getFirstOut().getTarget();
               }

               chains.set(chainNode, chain);
            }
         } else {
            // Any node that is not pass-through forms a chain of one.
            Node chainNode = chainGraph.createNode();
            Bundle chain = new Bundle();
            chain.add(node);
            chains.set(chainNode, chain);
            chainOf.set(node, chainNode);
         }

         nodes.next();
      }

      int[] positions = new int[size];

      // positions holds, per chain node, its 1-based slot in the latest layer that contained it,
      // or 0 if that chain has not been seen yet. It is not cleared between layers.
      for (int i = 0; i < layers.length; ++i) {
         Bundle layer = layers[i];
         int last = 0;
         NodeIterator it = layer.newCursor();
         if (flagged) {
            return;
         }

         it.rewind();

         while (it.hasNext()) {
            Node node = it.getFirst();
            Node chainNode = (Node)chainOf.get(node);
            int position = positions[chainNode.getIndex()];
            // A chain seen for the first time has position 0 and cannot trigger a split. last
            // keeps the highest earlier slot met so far in this layer.
            if (position != 0) {
               if (position < last) {
                  // the chain would cross another one, so it is split here
                  Node splitNode = chainGraph.createNode();
                  Bundle oldChain = (Bundle)chains.get(chainNode);
                  Bundle newChain = new Bundle();
                  chains.set(splitNode, newChain);

                  // Moves this node and every pass-through node below it into the new chain, and
                  // drops one node from the end of the old chain for each node moved. For example,
                  // with A in slot 1 and B in slot 2 in an earlier layer, meeting B then A here
                  // splits A from this node on. The new chain node starts at position 0 and gets
                  // its slot in the pass below.
                  for (Node current = node; this.isLeafNode(current); current = current.getFirstOut().getTarget()) {
                     chainOf.set(current, splitNode);
                     newChain.addLast(current);
                     oldChain.removeLast();
                  }
               } else {
                  last = position;
               }
            }

            it.next();
         }

         it.rewind();
         // The second pass numbers this layer's chains 1, 2, 3 from left to right and links each
         // chain to its right neighbor; these edges are what fix their order in the topological
         // sort.
         Node previous = (Node)chainOf.get(it.getFirst());
         int position = 1;
         positions[previous.getIndex()] = position++;
         it.next();

         while (it.hasNext()) {
            Node current = (Node)chainOf.get(it.getFirst());
            // findOutEdge prevents a second edge when the same two chains are neighbors in several
            // layers.
            if (previous.findOutEdge(current) == null) {
               chainGraph.createEdge(previous, current);
            }

            positions[current.getIndex()] = position++;
            previous = current;
            it.next();
         }
      }

      graph.releaseMap(chainOf);
   }

   /**
    * A node is pass-through when it has exactly one in-edge and one out-edge. Such nodes form
    * chains, and compactLayers never moves them.
    */
   private boolean isLeafNode(Node node) {
      return node.getInDegree() == 1 && node.getOutDegree() == 1;
   }

   /**
    * Sorts each node's out- and in-edges with the two comparators, which sets the order that
    * medianCoordinate walks. Each sweep visits a layer from right to left. limit is the left x of
    * the node just visited minus getHorizontalDistance. A node that is not pass-through aims its
    * left x at its median neighbor's center minus half its width, but it never moves left of its
    * current x, and it stops where its right edge would pass limit.
    */
   void compactLayers(Bundle[] layers) {
      boolean flagged = ChildRequest.guard != 0;
      TargetXComparator outComparator = new TargetXComparator(this);
      Routes inComparator = new Routes(this);
      NodeIterator nodes = this.graph.newNodeCursor();

      while (nodes.hasNext()) {
         Node node = nodes.getFirst();
         node.sortOut(outComparator);
         node.sortIn(inComparator);
         nodes.next();
         if (flagged) {
            break;
         }
      }

      // The number of rounds is fixed at three; each round is one downward and then one upward
      // sweep.
      for (int round = 0; round < 3; ++round) {
         // downward sweep, each layer from right to left
         for (int layer = 0; layer < layers.length - 1; ++layer) {
            double limit = Double.MAX_VALUE;
            NodeIterator it = layers[layer].newCursor();
            it.seekLast();

            while (it.hasNext()) {
               Node node = it.getFirst();
               if (!this.isLeafNode(node)) {
                  // The downward sweep stops before the last layer and reads neighbors through
                  // newNodeCursor. The upward sweep stops before layer 0 and uses newWalkCursor.
                  double median = this.medianCoordinate(node, node.newNodeCursor()) - this.graph.getNodeWidth(node) / 2.0D;
                  // Suppose the right neighbor's left x is 100, the spacing is 10 and the width is
                  // 20: limit is 90 and the cap is 70. A target of 75 is cut to 70, and a node at
                  // 60 moves to 70.
                  double x = Math.max(this.graph.getNodeX(node), Math.min(median, limit - this.graph.getNodeWidth(node)));
                  this.graph.setNodeSize(node, new Distance(x, this.graph.getNodeY(node)));
               }

               // limit is read from the node's x after any move, pass-through nodes included, so
               // the next node to the left stays clear of it.
               limit = this.graph.getNodeX(node) - this.getHorizontalDistance();
               it.previous();
            }
         }

         // upward sweep, each layer from right to left
         for (int layer = layers.length - 1; layer > 0; --layer) {
            double limit = Double.MAX_VALUE;
            NodeIterator it = layers[layer].newCursor();
            it.seekLast();

            while (it.hasNext()) {
               Node node = it.getFirst();
               if (!this.isLeafNode(node)) {
                  double median = this.medianCoordinate(node, node.newWalkCursor()) - this.graph.getNodeWidth(node) / 2.0D;
                  double x = Math.max(this.graph.getNodeX(node), Math.min(median, limit - this.graph.getNodeWidth(node)));
                  this.graph.setNodeSize(node, new Distance(x, this.graph.getNodeY(node)));
               }

               limit = this.graph.getNodeX(node) - this.getHorizontalDistance();
               it.previous();
            }
         }

         if (flagged) {
            return;
         }
      }
   }

   private int compareCoordinates(Node first, Node second) {
      return compareDoubles(this.graph.getNodeX(first), this.graph.getNodeX(second));
   }

   /**
    * Three-way comparison of two doubles; if either value is NaN, the result is 0.
    */
   private static int compareDoubles(double first, double second) {
      return first > second ? 1 : (first < second ? -1 : 0);
   }

   /**
    * Returns the center x of the lower median neighbor in the cursor's order by advancing (size -
    * 1) / 2 steps. For example, 4 neighbors take 1 step and pick the second; 5 neighbors take 2
    * steps and pick the third. With no neighbors it returns the node's own center x, so the caller
    * aims at the node's own place.
    */
   double medianCoordinate(Node node, NodeIterator neighbors) {
      boolean flagged = ChildRequest.guard != 0;
      if (!neighbors.hasNext()) {
         double x = this.graph.getCenter(node).getX();
         if (!flagged) {
            return x;
         }
      }

      for (int steps = (neighbors.size() - 1) / 2; steps > 0; --steps) {
         neighbors.next();
         if (flagged) {
            break;
         }
      }

      return this.graph.getCenter(neighbors.getFirst()).getX();
   }

   /**
    * Compares two nodes by the layout's getNodeX, returning 1, -1 or 0.
    */
   static int compareNodesByX(CompactionLayout layout, Node first, Node second) {
      return layout.compareCoordinates(first, second);
   }
}
