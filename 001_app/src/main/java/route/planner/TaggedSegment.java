/*
 * Copies a segment's endpoints and tags the copy with the arc it belongs to.
 */
package route.planner;

import app.geom.SweepInput;
import app.graph.Arc;

class TaggedSegment extends SweepInput
   {
   Arc tag;

   TaggedSegment(SweepInput in, Arc a)
      {
      super(in.getStart(), in.getEnd());
      tag = a;
      }

   Arc getTag()
      {
      return tag;
      }

   }
