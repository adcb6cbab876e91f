package graphml.edge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.graph.group.GraphContext;
import app.overlay.EditableValue;

/**
 * The registry of port names a GML writer writes: each name of a graph gets one id, and the
 * entries (edge, source port, target port) are kept in writing order.
 */
public class FeasibleTreeBuilder {
   private final Map ids = new HashMap();
   private final List entries = new ArrayList();

   /** The id written for the port name, the same for the same name in the same graph. */
   public String resolve(EditableValue graph, String name, GraphContext context) {
      if (name == null)
         return null;
      Object key = graph.hashCode() + ":" + name;
      String id = (String) ids.get(key);
      if (id == null) {
         id = "p" + ids.size();
         ids.put(key, id);
      }
      return id;
   }

   public List getEntries() {
      return entries;
   }
}
