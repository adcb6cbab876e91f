/*
 * Singleton FactorySerializer used for node realizers that have no dedicated serializer. Reading
 * logs the element's qualified name and then defers to the base class. When the document's graph
 * is an EditableValue, that graph's realizer factory creates the realizer instead of the base
 * implementation. Writing is offered only when a boolean context property asks for unknown
 * realizers to be ignored; the base output is written first, then a marker element is started and
 * the realizer class is logged.
 */
package app.graphml.realizer;

import org.w3c.dom.Node;

import app.config.Logger;
import app.graph.Graph;
import app.graphml.writer.WriteScope;
import app.graphml.writer.WriteException;
import app.graphml.writer.XmlWriter;
import app.overlay.ConnectionEnd;
import app.overlay.EditableValue;
import io.graphml.input.DeserializationContext;
import io.graphml.input.DeserializationException;

/**
 * The fallback <code>FactorySerializer</code> instance for unknown
 * <code>NodeRealizer</code>s.
 */
public final class FallbackNodeRealizerSerializer extends FactorySerializer {

    /**
     * Created eagerly when the class loads; the private constructor below keeps this the only
     * instance.
     */
    private static final FallbackNodeRealizerSerializer instance = new FallbackNodeRealizerSerializer();

    private FallbackNodeRealizerSerializer() {
        // empty
    }

    /**
     * Returns the singleton instance of this serializer.
     */
    public static FallbackNodeRealizerSerializer getInstance() {
        return instance;
    }

    public String getTypeName() {
        return "FallbackNodeRealizer";
    }

    public String getNamespaceUri() {
        return "http://www.yworks.com/xml/graphml";
    }

    public Class getPeerClass() {
        return null;
    }

    public void readElement(ConnectionEnd obj, Node element, DeserializationContext ctx)
        throws DeserializationException {
        Logger.log("Using FallbackNodeRealizerSerializer for unknown element " + element.getNamespaceURI() + ":" + element.getLocalName());
        super.readElement(obj, element, ctx);
    }

    public ConnectionEnd readRealizer(Node element,
            DeserializationContext context) throws DeserializationException {
        Graph root = context.getGraph();

        // The graph's own factory takes precedence, so the base readRealizer is reached only for
        // graphs that are not EditableValue.
        if (root instanceof EditableValue) {
            return ((EditableValue) root).getRealizerFactory()
                                         .createRealizer();
        }

        return super.readRealizer(element, context);
    }

    public void writeElement(ConnectionEnd obj, XmlWriter target, WriteScope ctx) throws WriteException {
        // The base class writes its part before the marker element is started, so the marker
        // follows whatever the superclass emitted.
        super.writeElement(obj, target, ctx);
        target.startElement("FallbackNodeRealizerSerializer for unknown NodeRealizer " + obj.getClass());
        Logger.log("Using FallbackNodeRealizerSerializer for unknown NodeRealizer " + obj.getClass());
    }

    public boolean accepts(ConnectionEnd obj, WriteScope ctx) {
        // obj is not inspected, so the context property accepts or refuses all realizers together.
        return ElementUtil.getBoolean(ctx, "y.io.graphml.output.SerializationProperties.IGNORE_UNKNOWN_REALIZERS");
    }
}
