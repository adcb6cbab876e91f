/*
 * Receives candidate pairs, each made of a path step and an annotated path whose source record is
 * a node, and marks in the sink every step whose bounds overlap that node's box. An overlap is
 * excused when the node lies on the grouping-tree parent chain of the label's own node, or of an
 * edge's end node, and fully contains the step's bounds. Each pair is handled independently; the
 * only state carried between calls is the countdown that paces the tick calls on the spatial
 * index.
 */
package route.planner;

import app.geom.DoubleRect;
import app.geom.PairListener;
import app.geom.Rect;
import app.graph.Arc;
import app.graph.Node;
import app.graph.NodeMap;
import app.layout2.BasicEdgeData;
import app.layout2.GraphSource;
import app.layout2.LayoutGraph;
import app.layout2.NodeLayout;
import app.layout2.NodePorts;
import app.layout2.PathStep;
import app.layout2.Vertex;
import app.layout2.routing.GroupingTree;
import app.partition.Flags;

/**
 * Marks steps in the sink that overlap a node.
 */
class CollisionListener implements PairListener {
  
  /**
   * Because the countdown is tested before it is decremented, the first tick happens on the 21st
   * call and then once every 21 calls.
   */
  private static final int BATCH_SIZE = 20;

  
  private final Flags spatialIndex;
  
  /**
   * Receives true for each step found colliding; this listener never writes false.
   */
  private final NodeMap sink;
  
  private int batchCountdown = BATCH_SIZE;
  
  /**
   * Parent chains used to excuse overlaps; when null, every overlapping label counts as a
   * collision.
   */
  GroupingTree neighbors;
  
  LayoutGraph layout;
  
  public CollisionListener(final LayoutGraph layout, final GroupingTree neighbors,
      final NodeMap sink) {
    super();
    this.neighbors = neighbors;
    this.layout = layout;
    this.sink = sink;
    this.spatialIndex = Flags.of(layout);
  }


  /**
   * The step and the annotated path may arrive in either order; if both arguments are steps, the
   * second one wins.
   */
  public void accept(final Object ro, final Object sm) {
    final boolean traceOfmqa = LabelPlacerBase.traceOn;
    if (batchCountdown-- == 0) {
      this.spatialIndex.tick();
      this.batchCountdown = BATCH_SIZE;
    }
    
    // determine record type
    PathStep step = null;
    Node node = null;
    if (ro instanceof PathStep) {
      step = (PathStep)ro;
    } else if (ro instanceof AnnotatedPath) {
      node = ((AnnotatedPath)ro).sourceRecord;
    }
    
    if (sm instanceof PathStep) {
      step = (PathStep)sm;
    } else if (sm instanceof AnnotatedPath) { 
      node = ((AnnotatedPath)sm).sourceRecord;
    }

    // Any pair that lacks either a step or a node is ignored.
    if (step == null || node == null) return;
    
    // node bounds, shrunk slightly so that touching does not count
    final Rect nBounds = new Rect(
        layout.getNodeX(node) + 0.001,
        layout.getNodeY(node) + 0.001,
        Math.max(0.0, layout.getNodeWidth(node) - 0.002),
        Math.max(0.0, layout.getNodeHeight(node) - 0.002));
        

    // do test
    if (!DoubleRect.intersects(step.getBounds(), nBounds, 0.0)) return;

    // do NodePorts test
    if (step instanceof NodePorts) {
      
      // Internal labels are never marked.
      if (((NodePorts) step).isInternal()) return;
      
      // a node found along the chain starting at the label's own node
      // that fully contains the label is no collision
      
      if (this.neighbors == null || !this.neighbors.contains(node)) {
        // Without a tree, or for a node outside it, any overlap is a collision.
        this.sink.setBool(step, true);
        return;
      }
      
      final NodeLayout nIn = layout.nodeBoxOf(node);
      final Rect lBounds = ((NodePorts) step).getBounds();
      
      // The walk starts at the label's own node, so a label lying inside its own node's box is
      // excused, and then climbs parent by parent.
      Node nj = this.layout.toNodeRef((GraphSource) ((NodePorts) step).getItem());
      do {
        // Running off the top of the chain without a containing match marks the step.
        if (nj == null) {
          this.sink.setBool(step, true);
          return;
        }
        // Containment is inclusive: a node box spanning x 0..50 contains a label spanning x 0..50.
        if (nj == node &&
            nIn.getX() <= lBounds.getX() &&
            nIn.getY() <= lBounds.getY() &&
            nIn.getX() + nIn.getWidth() >=
            lBounds.getX() + lBounds.getWidth() &&
            nIn.getY() + nIn.getHeight() >=
            lBounds.getY() + lBounds.getHeight()) {
          return;
        }
        nj = neighbors.parentOf(nj);
      } while (!traceOfmqa);
      
    }
    
    // edge data: walk the chains starting at both end nodes of the edge
    if (step instanceof BasicEdgeData && this.neighbors != null && this.neighbors.contains(node)) {
      
      final BasicEdgeData supp = (BasicEdgeData)step;
      final Arc ref = this.layout.toEdgeRef((Vertex) supp.getItem());
      final NodeLayout nIn = layout.nodeBoxOf(node);
      
      final Rect lBounds = supp.getBounds();

      chains: {
        // Unlike the label case, this walk starts at the parent of each end node, so the end nodes
        // themselves never excuse the overlap.
        for (Node q = neighbors.parentOf(ref.getSource()); q != null; q = neighbors.parentOf(q)) {
          if (q == node &&
              nIn.getX() <= lBounds.getX() &&
              nIn.getY() <= lBounds.getY() &&
              nIn.getX() + nIn.getWidth() >=
              lBounds.getX() + lBounds.getWidth() &&
              nIn.getY() + nIn.getHeight() >=
              lBounds.getY() + lBounds.getHeight()) {
            return;
          }
          if (traceOfmqa) break chains;
        }
        for (Node q = neighbors.parentOf(ref.getTarget()); q != null; q = neighbors.parentOf(q)) {
          if (q == node &&
              nIn.getX() <= lBounds.getX() &&
              nIn.getY() <= lBounds.getY() &&
              nIn.getX() + nIn.getWidth() >=
              lBounds.getX() + lBounds.getWidth() &&
              nIn.getY() + nIn.getHeight() >=
              lBounds.getY() + lBounds.getHeight()) {
            return;
          }
          if (traceOfmqa) break chains;
        }
      }
      
    }

    // Reached for other step types, or for edge data that neither chain excused.
    this.sink.setBool(step, true);
  }

}
