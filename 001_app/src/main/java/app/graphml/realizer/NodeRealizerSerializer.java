/*
 * Writes a graph node's graphics value. resolveValue maps the node to its value through the scope.
 * writeValue dispatches ConnectionEnd values inside a child context that records the value under
 * the current node realizer key.
 */
package app.graphml.realizer;

import java.util.Collection;

import app.graph.Node;
import app.graphml.writer.ChildContext;
import app.graphml.writer.Property;
import app.graphml.writer.QName;
import app.graphml.writer.WriteScope;
import app.graphml.writer.WriteException;
import app.overlay.ConnectionEnd;
import app.overlay.EditableValue;

public class NodeRealizerSerializer extends Property {

    public Collection getProperties() {
        Collection c = super.getProperties();
        c.add( new QName( "yfiles.type", null, "nodegraphics" ) );
        return c;
    }

    protected void writeValue( WriteScope context, Object value ) throws WriteException {
        // Any other value, including null, writes nothing.
        if( value instanceof ConnectionEnd ) {
            // The dispatch goes through the new child context that holds this entry, not through
            // the outer context.
            final ChildContext childContext = new ChildContext( context );
            childContext.store( "y.io.graphml.output.SerializationProperties.CURRENT_NODE_REALIZER", value );
            childContext.dispatch( value );
        }
    }

    protected Object resolveValue( WriteScope context, Object value ) {
        Node node = (Node)value;
        return ((EditableValue)context.getScope()).getNodeValue( node );
    }

}
