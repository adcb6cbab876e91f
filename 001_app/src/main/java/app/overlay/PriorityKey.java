package app.overlay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import app.graph.Arc;
import app.graph.Node;

/**
 * The paint order of a layer renderer that paints by layers: the plain order, stably sorted by
 * the layer the renderer gives each node and edge; when active (strict), selected items go last
 * within their layer.
 */
final class PriorityKey implements FeatureSet {
   private final LayerRenderer renderer;
   boolean active;

   PriorityKey(LayerRenderer renderer, UnusedMarker ignored) {
      this.renderer = renderer;
   }

   public Iterator iterate(EditableValue graph, int mode) {
      return order(graph, mode).iterator();
   }

   public Iterator iterateReverse(EditableValue graph, int mode) {
      List l = order(graph, mode);
      Collections.reverse(l);
      return l.iterator();
   }

   private List order(final EditableValue graph, int mode) {
      List l = new ArrayList();
      for (Iterator it = new EdgeDirection().iterate(graph, mode); it.hasNext(); )
         l.add(it.next());
      Collections.sort(l, new Comparator() {
         public int compare(Object a, Object b) {
            int d = layer(graph, a) - layer(graph, b);
            return d != 0 || !active ? d : (selected(graph, a) ? 1 : 0) - (selected(graph, b) ? 1 : 0);
         }
      });
      return l;
   }

   private int layer(EditableValue graph, Object o) {
      return o instanceof Arc ? renderer.getLayer(graph, (Arc) o) : renderer.getLayer(graph, (Node) o);
   }

   private static boolean selected(EditableValue graph, Object o) {
      return o instanceof Arc ? graph.isSelected((Arc) o) : graph.isSelected((Node) o);
   }
}
