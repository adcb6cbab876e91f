package app.graphml.realizer;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import app.overlay.ConnectionEnd;
import io.graphml.input.AbstractPropertyDeserializer;
import io.graphml.input.DeserializationContext;
import io.graphml.input.DeserializationException;
import io.graphml.input.HandlerKey;

/**
 * Deserializes the realizer contained in 'nodegraphics' data elements.
 */
public class NodeRealizerChildSerializer extends AbstractPropertyDeserializer {

    /**
     * Creates a new, disabled instance.
     * The lookup <code>HandlerKey</code> is {@link io.graphml.input.HandlerKey#DEFAULT}.
     */
    public NodeRealizerChildSerializer() {
        super(HandlerKey.DEFAULT);
        // Instances start disabled.
        setEnabled(false);
    }


    public boolean matchesType(Element data) {
        // allow element to match 'yfiles.type' = 'nodegraphics'
        NamedNodeMap atts = data.getAttributes();
        String val = null;

        for (int i = 0; i < atts.getLength(); ++i) {
            Node att = atts.item(i);

            // The attribute name is compared in lower case, so "YFILES.TYPE" also matches. If
            // several names differ only in case, the last one wins. The value comparison below is
            // case-sensitive.
            if ("yfiles.type".equals(att.getNodeName().toLowerCase())) {
                val = att.getNodeValue();
            }
        }

        if ((val != null) && "nodegraphics".equals(val)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Parses the value for a specific key.
     *
     * @param context The deserialization context.
     * @param p The DOM subtree of the data element.
     *
     * @return The parsed data value.
     *
     * @throws  io.graphml.input.DeserializationException Thrown if the data value could not be parsed for some reason.
     */
    protected Object readValue(DeserializationContext context, Node p)
        throws DeserializationException {
        NodeList children = p.getChildNodes();

        // find inner element
        if (children != null) {
            // Only the first element child is deserialized. Text, comments and any later elements
            // are skipped. Returns null when there is no element child.
            for (int i = 0; i < children.getLength(); i++) {
                Node child = children.item(i);

                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    return context.deserialize(context, child, ConnectionEnd.class);
                }
            }
        }

        return null;
    }

    /**
     * The realizer is not assigned to any peer; it is only returned from readValue.
     */
    protected void assignValue(DeserializationContext context, Object peer, Object value) {
        // ignore.
    }

    /**
     * Does nothing.
     *
     * @param context The DeserializationContext.
     */
    public void applyCurrentValue(DeserializationContext context) {
        // ignore.
    }
}
