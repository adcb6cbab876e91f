/*
 * Child-node filter for a table node. It dispatches each child by local name: default column and
 * row insets go into the caller's array, Insets sets the container's insets, and Columns and Rows
 * are parsed through TableNodeSerializer.
 */
package app.graphml.realizer;

import org.w3c.dom.Node;

import app.geom.DoubleInsets;
import io.graphml.input.DeserializationContext;
import app.layout.ClusterShape;

/**
 * Reads the default insets, the insets and the columns and rows of a table node.
 */
class TableInsetsHandler implements NodeFilter {
    /**
     * Shared with the caller: slot 0 receives the default column insets and slot 1 the default row
     * insets, so the array needs at least two entries.
     */
    private final DoubleInsets[] defaultInsets;
    private final ClusterShape realizer;
    private final DeserializationContext context;
    private final TableNodeSerializer owner;

    TableInsetsHandler( TableNodeSerializer owner, DoubleInsets[] insets, ClusterShape realizer, DeserializationContext context ) {
        this.owner = owner;
        defaultInsets = insets;
        this.realizer = realizer;
        this.context = context;
    }

    /**
     * Every path returns true, whether or not the child is recognized. Columns and Rows both call
     * parseChildrenOf with the same container and context.
     */
    public boolean accept( Node child ) {
        String childName = child.getLocalName();
        if( "DefaultColumnInsets".equals( childName ) ) {
            defaultInsets[0] = TableNodeSerializer.readInsets( child );
            return true;
        }
        if( "DefaultRowInsets".equals( childName ) ) {
            defaultInsets[1] = TableNodeSerializer.readInsets( child );
            return true;
        }
        if( "Insets".equals( childName ) ) {
            realizer.getContainer().setInsets( TableNodeSerializer.readInsets( child ) );
            return true;
        }
        if( "Columns".equals( childName ) ) {
            TableNodeSerializer.parseChildrenOf( owner, realizer.getContainer(), child, context );
            return true;
        }
        if( "Rows".equals( childName ) ) {
            TableNodeSerializer.parseChildrenOf( owner, realizer.getContainer(), child, context );
        }
        return true;
    }
}
