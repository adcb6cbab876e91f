/*
 * Hands each "Row" child of a table element to the owning serializer's parseRow. The n-th Row is
 * paired with the container's n-th item, which is cast to GroupNode. Rows beyond the item count
 * are parsed against the container's head instead.
 */
package app.graphml.realizer;

import app.overlay.ConnectionEnd;
import java.util.List;

import org.w3c.dom.Node;
import app.overlay.layout.BpmnContainer;
import app.overlay.layout.GroupNode;
import io.graphml.input.DeserializationContext;

class ColumnsHandler implements NodeFilter {
   final List rows;
   final int rowCount;
   int rowIndex;
   private final BpmnContainer container;
   private final DeserializationContext context;
   private final TableNodeSerializer owner;

   ColumnsHandler(TableNodeSerializer owner, BpmnContainer container, DeserializationContext context) {
      this.owner = owner;
      this.container = container;
      this.context = context;
      this.rows = container.getItems();
      this.rowCount = this.rows.size();
      this.rowIndex = 0;
   }

   public boolean accept(Node n) {
      if("Row".equals(n.getLocalName())) {
         if(this.rowIndex < this.rowCount) {
            this.owner.parseRow((GroupNode)this.rows.get(this.rowIndex), n, this.context);
            if(ConnectionEnd.flag) {
               this.owner.parseRow(this.container.getHead(), n, this.context);
            }
         } else {
            // With three items, the fourth and any later Row nodes land here and are parsed
            // against the head.
            this.owner.parseRow(this.container.getHead(), n, this.context);
         }

         ++this.rowIndex;
      }

      // Returning true for every node, Row or not, keeps the walk going.
      return true;
   }
}
