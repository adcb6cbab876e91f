/*
 * EdgeOperations that changes nothing and only records nodes into the given collection.
 * canInsertBend adds its target and always allows the bend, removeNode adds the node, and every
 * mode is reported as supported.
 */
package app.overlay;

import app.graph.Arc;
import app.graph.Node;
import java.util.Collection;

class NodeCollector implements EdgeOperations {
   private final Collection items;

   NodeCollector(Collection items) {
      this.items = items;
   }

   public boolean supportsMode(int mode) {
      return true;
   }

   public void setRoutingMode(int mode) {
   }

   public boolean canInsertBend(Node source, Arc arc, Node target, int index) {
      this.items.add(target);
      return true;
   }

   public void insertBend(Node source, Arc arc, Node target, int index) {
   }

   public void removeNode(Node node) {
      this.items.add(node);
   }
}
