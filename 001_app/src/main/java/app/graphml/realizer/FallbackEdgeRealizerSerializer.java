/*
 * Stands in for edge realizers that no registered serializer recognizes, and exists as a single
 * shared instance. Parsing logs the unknown element and then defers to the base class. Writing
 * defers to the base class, then opens an element whose name includes the realizer's class, and
 * logs it. New realizers come from the graph's realizer factory when the graph provides one.
 */
package app.graphml.realizer;

import org.w3c.dom.Node;

import app.overlay.ConnectorBase;
import app.overlay.EditableValue;
import app.config.Logger;
import app.graph.Graph;
import io.graphml.input.DeserializationContext;
import io.graphml.input.DeserializationException;
import app.graphml.writer.WriteScope;
import app.graphml.writer.WriteException;
import app.graphml.writer.XmlWriter;

public final class FallbackEdgeRealizerSerializer extends EdgeRealizerSerializer {
    /**
     * The private constructor and this field make it the only instance.
     */
    private static final FallbackEdgeRealizerSerializer INSTANCE = new FallbackEdgeRealizerSerializer();

    private FallbackEdgeRealizerSerializer() {
    }

    public static FallbackEdgeRealizerSerializer getInstance() {
        return INSTANCE;
    }

    public String getName() {
        return "FallbackEdgeRealizer";
    }

    public String getNamespaceUri() {
        return "http://www.yworks.com/xml/graphml";
    }

    /**
     * Returns null because this serializer is not bound to any realizer class.
     */
    public Class getRealizerClass() {
        return null;
    }

    public void parseRealizer(ConnectorBase connector, Node node, DeserializationContext context) throws DeserializationException {
        Logger.info("Using FallbackEdgeRealizerSerializer for unknown element " + node.getNamespaceURI() + ":" + node.getLocalName());
        super.parseRealizer(connector, node, context);
    }

    public void serializeRealizer(ConnectorBase connector, XmlWriter writer, WriteScope context) throws WriteException {
        super.serializeRealizer(connector, writer, context);
        writer.startElement("FallbackEdgeRealizerSerializer for unknown EdgeRealizer " + connector.getClass());
        Logger.info("Using FallbackEdgeRealizerSerializer for unknown EdgeRealizer " + connector.getClass());
    }

    public boolean isIgnoreUnknownRealizers(ConnectorBase connector, WriteScope context) {
        // True only when the write scope carries the IGNORE_UNKNOWN_REALIZERS serialization
        // property.
        return ElementUtil.hasProperty(context, "y.io.graphml.output.SerializationProperties.IGNORE_UNKNOWN_REALIZERS");
    }

    public ConnectorBase createRealizer(Node node, DeserializationContext context) throws DeserializationException {
        Graph graph = context.getGraph();
        // An EditableValue graph supplies its default realizer; any other graph falls back to
        // base-class creation.
        return graph instanceof EditableValue ? ((EditableValue) graph).getRealizerFactory().getDefaultRealizer() : super.createRealizer(node, context);
    }
}
