/*
 * Receives pairs from a sweep and flags, in a boolean node map, the path-step label candidates
 * that overlap tagged edge segments. Each pair is sorted into a step and a segment whatever the
 * argument order, and a pair with no step or no segment is ignored. With strictCheck on, a segment
 * whose edge shares a source or target attribute value with the step's edge is not reported. A
 * candidate marked internal is always skipped against the edge it belongs to.
 */
package route.planner;

import app.geom.DoubleRect;
import app.geom.PairListener;
import app.graph.Arc;
import app.graph.Attributes;
import app.graph.NodeMap;
import app.layout2.LayoutGraph;
import app.layout2.LayoutKeys;
import app.layout2.PathStep;
import app.layout2.Vertex;
import app.partition.Flags;

class PairChecker implements PairListener
   {
   
   /**
    * Sets how many pairs pass between resets of the shared flag tracker.
    */
   private static final int BATCH_SIZE = 20;
   private final NodeMap sink;
   private final Flags tracker;
   private int countdown = BATCH_SIZE;
   LayoutGraph graph;
   boolean strictCheck;

   PairChecker(LayoutGraph graph, boolean strictCheck, NodeMap sink)
      {
      this.strictCheck = strictCheck;
      this.graph = graph;
      this.sink = sink;
      tracker = Flags.forGraph(graph);
      }

   public void accept(Object a, Object b)
      {
      // The tracker is reset once every BATCH_SIZE + 1 pairs.
      if (countdown-- == 0)
         {
         tracker.reset();
         countdown = BATCH_SIZE;
         }

      PathStep ps = null;
      TaggedSegment ts = null;

      if (a instanceof PathStep) ps = (PathStep) a;
      else if (a instanceof TaggedSegment) ts = (TaggedSegment) a;
      if (b instanceof PathStep)
         {
         ps = (PathStep) b;
         if (LabelPlacerBase.fastPath && b instanceof TaggedSegment) ts = (TaggedSegment) b;
         }
      else if (b instanceof TaggedSegment) ts = (TaggedSegment) b;

      if (ps != null && ts != null)
         {
         // Pairs whose arcs share a source or target value are skipped.
         if (strictCheck)
            if (ts.getTag() instanceof Arc && ps.getItem() instanceof Vertex)
               {
               Arc arc = ts.getTag();
               Attributes sources = graph.getAttributes(LayoutKeys.SOURCE_KEY);
               Object source = sources.get(arc);
               // Compares the segment's edge with the edge behind the step's vertex. A null source
               // value never matches, so edges without one are still tested.
               if (source != null && source.equals(sources.get(graph.toEdgeRef((Vertex) ps.getItem()))))
                  return;
                  
               Attributes targets = graph.getAttributes(LayoutKeys.TARGET_KEY);
               Object target = targets.get(arc);
               if (target != null && target.equals(targets.get(graph.toEdgeRef((Vertex) ps.getItem()))))
                  return;
               }
            
         // An internal candidate is not tested against segments of its own edge.
         if (ps.isInternal() && (ps.getItem() instanceof Vertex) &&
               graph.toEdgeRef((Vertex) ps.getItem()) == ts.getTag())
            return;

         // The box test uses a 0.001 tolerance. A step that is flagged once stays true in sink,
         // because nothing here clears it.
         if (DoubleRect.overlaps(ps.getBox(), ts, 0.001d))
            sink.setBool(ps, true);
         }
      }

   }
