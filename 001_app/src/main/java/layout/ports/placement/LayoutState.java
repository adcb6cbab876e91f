/*
 * Mutable holder with public fields. The constructor sets data, the collections start empty, and
 * the node, arc and nested state references start null for other code to fill.
 */
package layout.ports.placement;

import app.graph.Arc;
import app.graph.EdgeList;
import app.graph.Node;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class LayoutState {
   public Object data;
   public EdgeList edges = new EdgeList();
   public List items = new ArrayList<>();
   public Set members = new HashSet<>();
   public Node node;
   public Arc firstArc;
   public Arc secondArc;
   public LayoutState firstState;
   public LayoutState secondState;
   public Map entries = new HashMap<>();

   public LayoutState(Object data) {
      this.data = data;
   }
}
