/*
 * Acts as a node filter while a column element is read. An Insets child sets the column's insets.
 * A nested Columns child is passed to TableNodeSerializer.parseColumns together with the stored
 * serializer, this column and the context.
 */
package app.graphml.realizer;

import org.w3c.dom.Node;

import app.layout.NodeGeometryModel;
import io.graphml.input.DeserializationContext;

/**
 * Used during deserialization of Columns nodes.
 */
class ColumnChildHandler implements NodeFilter {
    private final NodeGeometryModel column;
    private final DeserializationContext context;
    private final TableNodeSerializer serializer;

    ColumnChildHandler(TableNodeSerializer serializer, NodeGeometryModel column, DeserializationContext context) {
        this.serializer = serializer;
        this.column = column;
        this.context = context;
    }

    public boolean accept(Node node) {
        String localName = node.getLocalName();

        if ("Insets".equals(localName)) {
            column.setInsets(TableNodeSerializer.readInsets(node));
        }

        if ("Columns".equals(localName)) {
            TableNodeSerializer.parseColumns(serializer, column, node, context);
        }

        // Every child is accepted whether or not it matched, and the two name checks are
        // independent tests rather than an else-if chain.
        return true;
    }
}
