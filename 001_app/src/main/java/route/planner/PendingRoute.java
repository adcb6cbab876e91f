/*
 * Wraps an item taking part in a sweep with its kind, a context object and a conflict counter.
 * getBounds derives the sweep box from the kind.
 */
package route.planner;

import app.geom.Rect;
import app.geom.SweepHandler;
import app.geom.SweepInput;
import app.layout2.GraphSource;
import app.layout2.NodeLayout;
import app.layout2.Vertex;

class PendingRoute implements SweepHandler
   {
   /**
    * The kind decides how payload is read: as a segment, as a vertex or graph-source label
    * resolved with context, or otherwise as a node.
    */
   static final byte KIND_PLAIN = 0, KIND_SEGMENT = 1, KIND_EDGE = 2, KIND_NODE = 3;

   Object payload;
   Object context;
   byte kind;
   /**
    * PairMerger raises hops once for each conflicting pair this route belongs to.
    */
   int hops = 0;
   boolean candidate = false;
   private final Router router;

   PendingRoute(Router router, Object payload, Object context, byte kind, boolean candidate)
      {
      this.router = router;
      this.payload = payload;
      this.context = context;
      this.kind = kind;
      this.candidate = candidate;
      }

   /**
    * Only the two label kinds, EDGE and NODE, count as indirect.
    */
   public boolean isIndirect()
      {
      return kind == KIND_EDGE || kind == KIND_NODE;
      }

   public Rect getBounds()
      {
      if (kind == KIND_SEGMENT)
         return ((SweepInput) payload).getBounds();
      if (kind == KIND_NODE)
         return Router.labelBoundsOf(router, (Vertex) payload, context);
      if (kind == KIND_EDGE)
         return Router.labelBoundsOf(router, (GraphSource) payload, context);
      // KIND_PLAIN, and any other value, falls back to payload's node box, copied into a new Rect.
      NodeLayout p = Router.diagramOf(router).nodeBoxOf(payload);
      return new Rect(p.getX(), p.getY(), p.getWidth(), p.getHeight());
      }
   }
