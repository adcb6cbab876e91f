/*
 * Builds grouping forces for a layout from the group nodes of a GroupingTree. Each group accepted
 * by the node filter gets an inner box force and an outer boundary force; outer forces are
 * collected into the inner list of the nearest accepted ancestor group, or a top-level list. Every
 * other node is then mapped to the list it lives in, arc lengths between groups are set, and the
 * mapping is registered with the LayoutRegistry as a LayoutResult. release undoes the registration
 * and must follow apply before the map is dropped.
 */
package app.layout.force;

import java.util.ArrayList;

import app.config.ConstraintWrapper;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.LayoutGraph;
import app.layout2.routing.GroupingTree;
import app.layout2.routing.LayoutKeys;
import app.geom.DoubleInsets;

class GroupingDataProvider implements Constraint {
   /**
    * Registry that receives the LayoutResult built in apply and from which release removes it.
    */
   private final LayoutRegistry sink;
   /**
    * Node-to-force-list map kept after apply, because the registered LayoutResult refers to it
    * until release.
    */
   private IntMap edgeRoutes;
   private LayoutResult pendingResult;

   GroupingDataProvider(LayoutRegistry sink) {
      super();
      this.sink = sink;
   }
	
   /**
    * When no fixed-group attribute is set, a constant true filter accepts every group node.
    */
   private Attributes getNodeFilter(LayoutGraph graph) {
      Attributes result = graph
          .getAttribute(FixedGroupingFeature.FIXED_GROUP_NODE_DP_KEY);
      if (result == null) {
         result = ConstraintWrapper.constant(Boolean.TRUE);
      }
      return result;
   }


   @Override
public void apply(LayoutContext hc, GraphModel graph) {
   	
      LayoutGraph g = graph.getLayoutGraph();
      if (!GroupingTree.isApplicable(g)) {
         return;
      }

      // May be null; then every group uses the default 5-unit inset.
      Attributes insets = g.getAttribute(LayoutKeys.INSETS_KEY);

      edgeRoutes = g.createIntMap();
      GroupingTree t = new GroupingTree(g);

      IntMap innerBounds = g.createIntMap();
      IntMap outerBounds = g.createIntMap();
      ArrayList outerGroupForces = new ArrayList();
      DoubleInsets defaultInset = new DoubleInsets(5, 5, 5, 5);


      // Counts accepted group nodes; when it stays 0, no result is registered and only temporary
      // maps are released.
      int groupContentNodesSeen = 0;
      Attributes nodeFilter = getNodeFilter(g);

      for (NodeIterator nodes = g.nodeIterator(); nodes.hasMore(); nodes
          .advance()) {
         Node n = nodes.getFirst();
         boolean isGroup = t.isGroupNode(n);
         
         if (isGroup && nodeFilter.getBool(n)) { 
            groupContentNodesSeen ++;
            DoubleInsets inset = defaultInset;
            if (insets != null) {
               DoubleInsets il = DoubleInsets.from(insets.get(n));
               if (il != null) {
                  inset = il;
               }
            }
           
            // Inner box is the node rectangle shrunk by its insets. Example: node at (0,0) sized
            // 100x60 with the default insets gives (5,5,90,50) and falloff min(90,50)/10 = 5.
            double x = g.getNodeX(n) + inset.left;
            double y = g.getNodeY(n) + inset.top;
            double w = g.getNodeWidth(n) - inset.left - inset.right;
            double h = g.getNodeHeight(n) - inset.top - inset.bottom;

            double falloff = Math.min(w, h) / 10;

            Layer lf1 = new Layer(new BoxNode(x, y, w, h, falloff),
                    Layer.FIXED, 0f, 1f);
            lf1.setSpacing(10d);

            ArrayList innerRouteForces = new ArrayList(1);
            innerRouteForces.add(lf1);

            innerBounds.set(n, innerRouteForces);
            // Outer boundary grows the node rectangle by the falloff on every side; with the
            // example above it covers (-5,-5,110,70).
            Layer nf2 = new Layer(new BoxBoundaryForce(g.getNodeX(n) - falloff,
                    g.getNodeY(n) - falloff, g.getNodeWidth(n) + falloff * 2,
                    g.getNodeHeight(n) + falloff * 2, falloff), Layer.OUTER, 0f,
                    1f);
            nf2.setKind(Layer.INNER);
            nf2.setSpacing(10d);
            // Only groups directly under the tree root go into the top-level list; nested ones are
            // added to an ancestor's list in the next pass.
            if (t.parentOf(n) == t.getRootNode()) {
               outerGroupForces.add(nf2);
            }
            outerBounds.set(n, nf2);

            // Accepted group nodes are given mass 1 and frozen, which is the mass BoundsFitter
            // selects on.
            graph.nodeState(n).setMass(1);
            graph.nodeState(n).setFrozen(true);
         }
      }

      if (groupContentNodesSeen > 0) {

         for (NodeIterator nodes = g.nodeIterator(); nodes.hasMore(); nodes
                 .advance()) {
            Node n = nodes.getFirst();
            boolean isGrouped = t.isGroupNode(n);
            if (isGrouped && nodeFilter.getBool(n)) {
               Node parent = t.parentOf(n);
               // Rejected ancestors are skipped, so a group inside a rejected group attaches to
               // the next accepted one up the tree.
               while ((parent != t.getRootNode()) && !nodeFilter.getBool(parent)) {
                  parent = t.parentOf(parent);
               }
               if (parent != t.getRootNode()) {
                  // Each innerBounds value is the list stored in the first pass, so the outer
                  // force is appended to that list in place.
                  ArrayList forces = (ArrayList) innerBounds.get(parent);
                  forces.add(outerBounds.get(n));
               }
            }
         }
      }

      if (groupContentNodesSeen > 0) {
    	   
         // Nodes that are not groups or are rejected by the filter get the list of their nearest
         // accepted ancestor, or the top-level list. The lists are shared between nodes, not
         // copied.
         for (NodeIterator nodes = g.nodeIterator(); nodes.hasMore(); nodes
                 .advance()) {
            Node n = nodes.getFirst();
            boolean isGrouped = t.isGroupNode(n);
            if (!isGrouped || !nodeFilter.getBool(n)) {

               Node parent = t.parentOf(n);
               while ((parent != t.getRootNode()) && !nodeFilter.getBool(parent)) {
                  parent = t.parentOf(parent);
               }
               if (parent != t.getRootNode()) {
                  edgeRoutes.set(n, innerBounds.get(parent)); 
               } else {
                  edgeRoutes.set(n, outerGroupForces);                  
               }
            }
         }

         for (ArcIterator arcs = g.arcIterator(); arcs.hasMore(); arcs.advance()) {
            Arc a = arcs.getNode();
            // Arcs between a node and its own parent, in either direction, keep their length.
            if (t.parentOf(a.getSource()) != a.getTarget() && t.parentOf(a.getTarget()) != a.getSource()) {
            	
               Node src = a.getSource();
               Node tgt = a.getTarget();

                  Node srcParent = t.parentOf(src);
                  Node tgtParent = t.parentOf(tgt);

                  boolean srcInGroup = ((srcParent != t.getRootNode()) && nodeFilter
                      .getBool(srcParent));
                  boolean tgtInGroup = ((tgtParent != t.getRootNode()) && nodeFilter
                      .getBool(tgtParent));

                  
                  // Groups are judged by the direct parent only; a node whose parent is rejected
                  // counts as not in a group here, even if a higher ancestor is accepted.
                  if (srcInGroup && tgtInGroup) {
                     if (tgtParent != srcParent) {
                        double srcX = g.getCenterX(srcParent);
                        double srcY = g.getCenterY(srcParent);
                        double tgtX = g.getCenterX(tgtParent);
                        double tgtY = g.getCenterY(tgtParent);
                        // Length is the distance between the two parents' centres; centres (0,0)
                        // and (30,40) give 50.
                        double dist = Math.sqrt((tgtX - srcX) * (tgtX - srcX)
                                + (tgtY - srcY) * (tgtY - srcY));
                        graph.edgeState(a).setLength(dist);
                     }
                  } 
                  else if ((tgtInGroup && (srcParent == t.getRootNode()))) {
                     // Length is 0.3 of half the group's diagonal; a 60x80 group gives 0.3 * 50 =
                     // 15.
                     double x = g.getNodeWidth(tgtParent) / 2;
                     double y = g.getNodeHeight(tgtParent) / 2;
                     double dist = Math.sqrt(x * x + y * y);
                     graph.edgeState(a).setLength(dist * 0.3);
                  }
                  else if (tgtParent == t.getRootNode() && srcInGroup) { 
                     double x = g.getNodeWidth(srcParent) / 2;
                     double y = g.getNodeHeight(srcParent) / 2;
                     double dist = Math.sqrt(x * x + y * y);
                     graph.edgeState(a).setLength(dist * 0.3);
                  }

            }

         }

         // Registered only when at least one accepted group exists.
         pendingResult = new LayoutResult(edgeRoutes);
         sink.addForce(pendingResult);
      }

      // innerBounds and outerBounds are released as maps here; edgeRoutes stays held until
      // release.
      g.releaseMap(innerBounds);
      g.releaseMap(outerBounds);
      t.release();
   }

   /**
    * Releases the route map and unregisters the result made by apply; clearing the fields makes a
    * second call do nothing.
    */
   void release(GraphModel model) {
      if (edgeRoutes != null) {
         model.getLayoutGraph().releaseMap(edgeRoutes);
         edgeRoutes = null;
      }
      if (pendingResult != null) {
         sink.removeForce(pendingResult);
         pendingResult = null;
      }
   }
}
