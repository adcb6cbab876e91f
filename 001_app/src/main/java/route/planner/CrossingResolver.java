/*
 * Handles overlap pairs of route references in which at least one reference is of kind 2 and
 * carries a path step, and records what that step meets in the optimizer. Kind 0 stands for a
 * node, kind 3 for a node recorded without an intersection test, kind 2 for another step, and the
 * remaining kinds for an edge segment. Pairs that share an owner are skipped or given fewer
 * records, depending on the case.
 */
package route.planner;

import app.geom.DoubleRect;
import app.geom.PairListener;
import app.geom.Rect;
import app.geom.SweepInput;
import app.graph.Arc;
import app.graph.Node;
import app.layout2.PathStep;
import app.partition.Flags;

/**
 * Records, for a pair of route references, the overlap of a step with a
 * node, another step or an edge segment.
 */
class CrossingResolver implements PairListener {
  
  private final LayoutOptimizer optimizer;
  
  private final Flags indexer;

  
  public CrossingResolver(final LayoutOptimizer optimizer) {
    super();
    this.optimizer = optimizer;
    this.indexer = Flags.of(optimizer.graph);
  }


  public void accept(final Object src, final Object sink) {
    final boolean traceOfmqa = LabelPlacerBase.traceOn;
    
    // Ticked once on every call, whichever kind the pair has.
    this.indexer.tick();
    
    final RouteRef first = (RouteRef)src;
    final RouteRef second = (RouteRef)sink;
    
    // the reference of kind 2 carries the step, the other one what it meets
    RouteRef sweep = null, other = null;

    if (first.getKind() == 2) {
      
      sweep = first;
      other = second;
      
    } else if (second.getKind() == 2){

      sweep = second;
      other = first;

    }
    
    // A pair that contains no step is ignored.
    if (sweep == null) return;
    
    final PathStep sl = sweep.getSegment();
    
    // a node
    if (other.getKind() == 0) {
      // A step never conflicts with its own owner node, and an ownerless step is skipped.
      if (sweep.getOwner() == null || sweep.getOwner() == other.getOwner()) return;

      final Rect region = other.resolve();
      // A tolerance of 0.001 is passed to the intersection test.
      if (DoubleRect.intersects(sl.getBounds(), region, 0.001)) {
        this.optimizer.addNode(sl, (Node)other.getOwner(), region);
        if (!traceOfmqa) return;
      }
      
      // When there is no direct overlap, the step's alternate bounds are tested only if the
      // optimizer uses alternate costs.
      if (!LayoutOptimizer.hasAlternateCosts(this.optimizer) || sweep.getBound() == null) return;
      
      LayoutOptimizer.delegateNodeWithBounds(this.optimizer, sl, sweep.getBound(), (Node)other.getOwner(), region);
      if (!traceOfmqa) return;
      
    }
    
    if (other.getKind() == 3) {
      
      if (sweep.getOwner() == null || sweep.getOwner() == other.getOwner()) return;
      
      // Recorded as a node in bounds without any intersection test.
      this.optimizer.addNodeInBounds(sl, (Node)other.getOwner(), other.resolve());
      if (!traceOfmqa) return;
      
    }
    
    // another step
    if (other.getKind() == 2) {
      
      final PathStep otherStep = other.getSegment();
      
      final Node fromNode = (Node) this.optimizer.nodeIndex.get(sl);
      final Node toNode = (Node) this.optimizer.nodeIndex.get(otherStep);
      
      // steps of the same path do not conflict
      if (((Integer)this.optimizer.indexMap.get(fromNode)).equals((Integer)this.optimizer.indexMap.get(toNode))) return;
      
      // An edge links the two conflicting candidates, and its cost is set from the two steps
      // before it is read back for the pair cost.
      final Arc e = this.optimizer.network.createEdge(fromNode, toNode);
      this.optimizer.setEdgeCost(sl, otherStep, e);
      
      if (other.getOwner() == sweep.getOwner()) return;
      
      final double c = this.optimizer.labelCosts.getDouble(e);
      LayoutOptimizer.delegatePairCost(this.optimizer, sl, otherStep, c);
      if (!traceOfmqa) return;
    }
    

    // an edge segment
    final Arc e = (Arc)other.getOwner();
    // Any other kind is treated as an edge segment: its owner is the arc and its inner object the
    // swept segment.
    final SweepInput segment = (SweepInput)other.getInner();
    
    if (DoubleRect.intersects(sl.getBounds(), segment, 0.001)) {
      this.optimizer.addEdge(sl, e, segment);
      if (!traceOfmqa) return;
    }

    if (LayoutOptimizer.hasAlternateCosts(this.optimizer)) {
      if (other.getOwner() == sweep.getOwner()) return;
      if (sweep.getBound() == null) return;

      LayoutOptimizer.delegateRouteEdge(this.optimizer, sl,
          sweep.getBound(), segment);

    }
  }

}
