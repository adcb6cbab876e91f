package graphml.edge;

import app.geom.Distance;
import app.graph.EdgeList;

/**
 * Reads the Line list of an edge's graphics: the points of its path, from the source end through
 * the bends to the target end.
 */
public class LineHandler extends ElementHandler {
   private EdgeList path = new EdgeList();
   private final ElementHandler point = new ElementHandler();

   public LineHandler() {
      addChild("point", point);
   }

   public void reset() {
      super.reset();
      path = new EdgeList();
   }

   public void childCompleted(ElementHandler child) {
      if (child == point)
         path.add(new Distance(point.getDoubleAttribute("x"), point.getDoubleAttribute("y")));
   }

   public EdgeList getPath() {
      return path;
   }
}
