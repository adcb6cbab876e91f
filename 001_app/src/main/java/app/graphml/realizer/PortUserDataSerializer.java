/*
 * Port serializer named portuserdata. It writes a port's user data through DataValueCodec,
 * converting values with the converter returned by createDataFactory.
 */
package app.graphml.realizer;

import app.config.ClassLookup;
import app.config.ValueConverter;
import app.graphml.writer.WriteScope;
import app.graphml.writer.WriteException;
import app.graphml.writer.XmlWriter;
import app.overlay.NodePort;

public class PortUserDataSerializer extends PortSerializerBase {
    protected String getSerializerName() {
        return "portuserdata";
    }

    protected void writeValue( NodePort bend, XmlWriter writer, WriteScope context ) throws WriteException {
        DataValueCodec.writeValue( bend.getUserData(), context, writer, createDataFactory() );
    }

    /**
     * Subclasses can override this to supply another converter; by default it returns the
     * ClassLookup from getInstance.
     */
    protected ValueConverter createDataFactory() {
        return ClassLookup.getInstance();
    }
}
