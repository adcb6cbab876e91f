/*
 * Node filter used while a row element is read. An Insets child sets the row's insets. A Rows
 * child is passed to TableNodeSerializer.parseRows together with the stored serializer, this row
 * and the context.
 */
package app.graphml.realizer;

import org.w3c.dom.Node;

import app.layout.GroupNode;
import io.graphml.input.DeserializationContext;

/**
 * Used during deserialization of Rows nodes.
 */
class RowChildHandler implements NodeFilter {

    private final GroupNode row;
    private final DeserializationContext context;
    private final TableNodeSerializer serializer;

    RowChildHandler(TableNodeSerializer serializer, GroupNode row, DeserializationContext context) {
        this.serializer = serializer;
        this.row = row;
        this.context = context;
    }

    public boolean accept(Node node) {
        String localName = node.getLocalName();

        if ("Insets".equals(localName)) {
            row.setInsets(TableNodeSerializer.readInsets(node));
        }

        if ("Rows".equals(localName)) {
            TableNodeSerializer.parseRows(serializer, row, node, context);
        }

        // Every child is accepted whether matched or not, and both name checks run independently.
        return true;
    }
}
