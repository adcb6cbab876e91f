/*
 * Reads Column elements met during a DOM walk into a column container. The n-th Column element is
 * matched to the container's n-th existing column, so the order of elements in the document
 * decides which column gets which settings.
 */
package app.graphml.realizer;

import app.overlay.ConnectionEnd;
import java.util.List;

import org.w3c.dom.Node;

import app.overlay.layout.ColumnContainer;
import app.overlay.layout.LayoutColumn;
import io.graphml.input.DeserializationContext;

class ColumnHandler implements NodeFilter {
    final List columns;
    final int columnCount;
    /**
     * Counts only the Column elements seen so far, so other sibling elements never shift the
     * pairing.
     */
    int columnIndex;

    private final TableNodeSerializer owner;
    private final ColumnContainer container;
    private final DeserializationContext context;

    ColumnHandler(TableNodeSerializer owner, ColumnContainer container, DeserializationContext context) {
        this.owner = owner;
        this.container = container;
        this.context = context;
        columns = container.getColumns();
        columnCount = columns.size();
        columnIndex = 0;
    }

    public boolean accept(Node node) {
        if ("Column".equals(node.getLocalName())) {
            // With three existing columns, the fourth and any later Column elements go to the else
            // branch.
            if (columnIndex < columnCount) {
                owner.parseColumn((LayoutColumn) columns.get(columnIndex), node, context);
                if (ConnectionEnd.enabled) {
                    owner.parseColumn(container.getDefaultColumn(), node, context);
                }
            } else {
                // columns beyond the container's own are read into its default column
                owner.parseColumn(container.getDefaultColumn(), node, context);
            }
            ++columnIndex;
        }
        // Returns true for every node, Column or not, so this filter never stops the walk.
        return true;
    }
}
