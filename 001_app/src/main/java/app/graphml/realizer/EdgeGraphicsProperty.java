/*
 * Writes an edge's graphics value. resolveValue maps the edge to its value through the current
 * scope, and writeValue dispatches that value for writing when it is a ConnectorBase.
 */
package app.graphml.realizer;

import java.util.Collection;

import app.graph.Arc;
import app.graphml.writer.Property;
import app.graphml.writer.QName;
import app.graphml.writer.WriteScope;
import app.graphml.writer.WriteException;
import app.overlay.ConnectorBase;
import app.overlay.EditableValue;

public class EdgeGraphicsProperty extends Property {

    public Collection getProperties() {
        // Adds the edgegraphics type qualifier to the collection returned by the superclass.
        Collection c = super.getProperties();
        c.add( new QName( "yfiles.type", null, "edgegraphics" ) );
        return c;
    }

    protected void writeValue( WriteScope context, Object value ) throws WriteException {
        // Any other value, including null, writes nothing.
        if( value instanceof ConnectorBase ) {
            context.dispatch( value );
        }
    }

    protected Object resolveValue( WriteScope context, Object value ) {
        // Requires the value to be an Arc and the scope to be an EditableValue; otherwise the
        // casts throw ClassCastException.
        final Arc edge = (Arc)value;
        return ((EditableValue)context.getScope()).getEdgeValue( edge );
    }
}
