/*
 * Copies a rectangle's position and size and pairs that copy with a graph node.
 */
package route.planner;

import app.geom.Rect;
import app.graph.Node;

final class AnnotatedPath extends Rect
   {
   Node sourceRecord;

   public AnnotatedPath(Rect inherit, Node palm)
      {
      super(inherit.x, inherit.y, inherit.width, inherit.height);
      sourceRecord = palm;
      }
   }
