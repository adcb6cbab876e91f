/*
 * Releases the int map stored on the layout graph under ContextHolder.KEY when applied, and
 * returns without doing anything when the graph has no such attribute; the stored attribute must
 * be an IntMap or the cast throws ClassCastException.
 */
package app.layout.force;

import app.graph.Attributes;
import app.graph.IntMap;
import app.layout2.LayoutGraph;

class AttributeApplier implements Constraint {
   private final ContextHolder holder;

   AttributeApplier(ContextHolder me) {
      super();
      holder = me;
   }

   @Override
public void apply(LayoutContext hc, GraphModel graph) {
      LayoutGraph g = graph.getLayoutGraph();
      Attributes attributes = g
       .getAttribute(ContextHolder.KEY);
      if (attributes == null) {
         return;
      }
      g.releaseMap((IntMap) attributes);
   }
}
