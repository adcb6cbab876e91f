/*
 * Port serializer registered as portgeometry. It writes a Geometry attribute, dispatches the
 * port's geometry object for writing, and then calls beginScope.
 */
package app.graphml.realizer;

import app.graphml.writer.WriteScope;
import app.graphml.writer.WriteException;
import app.graphml.writer.XmlWriter;
import app.overlay.NodePort;

public class PortGeometrySerializer extends PortSerializerBase {
    protected String getSerializerName() {
        return "portgeometry";
    }

    protected void writeValue( NodePort bend, XmlWriter writer, WriteScope context ) throws WriteException {
        writer.addAttribute( "Geometry", "http://www.yworks.com/xml/graphml" );
        context.dispatch( bend.getGeometry() );
        writer.beginScope();
    }
}
