/*
 * Deserialization listener that turns two element kinds in the graphml namespace into label
 * objects. A RotatedDiscreteEdgeLabelModel element becomes a configured model, and a
 * RotatedDiscreteEdgeLabelModelParameter element becomes an IndexHolder holding a position flag.
 * Other node types, namespaces or local names leave the request without a result. Attributes are
 * read one at a time, and a default applies whenever an attribute is absent or its number fails to
 * parse.
 */
package app.graphml.realizer;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import app.layout2.IndexHolder;
import app.layout2.RotatedDiscreteEdgeLabelModel;
import io.graphml.input.DeserializationContext;
import io.graphml.input.DeserializationException;
import io.graphml.input.DeserializationRequest;
import io.graphml.input.DeserializeListener;

/**
 * Both factory methods are protected, so a subclass can return other model or position objects
 * while keeping the dispatch in handleDeserialize.
 */
public class RotatedLabelModelParser implements DeserializeListener {
    public void handleDeserialize(DeserializationRequest request) throws DeserializationException {
        Node n = request.getNode();

        if (n.getNodeType() == Node.ELEMENT_NODE) {
            // A matching local name in any other namespace is ignored, just like a non-element
            // node.
            if ("http://www.yworks.com/xml/graphml".equals(n.getNamespaceURI())) {
                String localName = n.getLocalName();

                if ("RotatedDiscreteEdgeLabelModel".equals(localName)) {
                    request.setResult(createRotatedModel(n, request.getContext()));
                }

                else if ("RotatedDiscreteEdgeLabelModelParameter".equals(localName)) {
                    request.setResult(createPosition(n, request.getContext()));
                }
            }
        }
    }

    /**
     * Converts the specified node to an IndexHolder for the position named
     * by its "position" attribute.
     */
    protected Object createPosition(Node n, DeserializationContext context) {
        NamedNodeMap atts = n.getAttributes();
        Node positionNode = atts.getNamedItem("position");

        // center position
        int pos = 128;

        // Without a position attribute the value stays 128, the same flag parsePosition returns
        // for "center".
        if (positionNode != null) {
            pos = parsePosition(positionNode.getNodeValue());
        }

        return new IndexHolder(pos);
    }

    /**
     * Returns the position flag for the specified name, or the number the
     * string denotes. Falls back to the center position (128).
     */
    private static int parsePosition(String position) {
        // Lowercasing makes the names case-insensitive; for example, "Head" and "HEAD" both map to
        // 2.
        position = position.toLowerCase();

        try {
            // The named positions map to single-bit flags that double from 1 for shead up to 256
            // for tcenter.
            if ("shead".equals(position)) {
                return 1;
            }
        } catch (NumberFormatException nfe) {
            throw nfe;
        }

        try {
            if ("head".equals(position)) {
                return 2;
            }
        } catch (NumberFormatException nfe) {
            throw nfe;
        }

        try {
            if ("thead".equals(position)) {
                return 4;
            }
        } catch (NumberFormatException nfe) {
            throw nfe;
        }

        try {
            if ("stail".equals(position)) {
                return 8;
            }
        } catch (NumberFormatException nfe) {
            throw nfe;
        }

        try {
            if ("tail".equals(position)) {
                return 16;
            }
        } catch (NumberFormatException nfe) {
            throw nfe;
        }

        try {
            if ("ttail".equals(position)) {
                return 32;
            }
        } catch (NumberFormatException nfe) {
            throw nfe;
        }

        try {
            if ("scenter".equals(position)) {
                return 64;
            }
        } catch (NumberFormatException nfe) {
            throw nfe;
        }

        try {
            if ("center".equals(position)) {
                return 128;
            }
        } catch (NumberFormatException nfe) {
            throw nfe;
        }

        try {
            if ("tcenter".equals(position)) {
                return 256;
            }
        } catch (NumberFormatException nfe) {
            throw nfe;
        }

        try {
            // Any other text is tried as a decimal integer and returned as is; for example, "64"
            // gives 64. Text that is neither a known name nor an integer, such as "middle", falls
            // through.
            return Integer.parseInt(position);
        }
        catch (NumberFormatException e) {
            // ignore
        }

        // Center flag returned for strings that match no name and do not parse as an integer.
        return 128;
    }

    /**
     * Converts the specified node to an appropriate <code>RotatedDiscreteEdgeLabelModel</code>.
     * <p>
     * May be overridden to provide subclasses of <code>RotatedDiscreteEdgeLabelModel</code>.
     * </p>
     * @param node     The  element to be parsed.
     * @param context A DeserializationContext for context information.
     *
     * @return an appropriate <code>RotatedDiscreteEdgeLabelModel</code>
     * @see RotatedDiscreteEdgeLabelModel
     */
    protected Object createRotatedModel(Node node, DeserializationContext context) {
        NamedNodeMap atts = node.getAttributes();

        Node candidateModeNode = atts.getNamedItem("candidateMask");
        // This default is kept when candidateMask is missing or is not an integer.
        int candidateMode = 63;

        if (candidateModeNode != null) {
            try {
                candidateMode = Integer.parseInt(candidateModeNode.getNodeValue());
            }
            catch (NumberFormatException e) {
                //ignore
            }
        }

        // The candidate mask is fixed at construction; the remaining attributes are applied
        // through setters afterwards.
        RotatedDiscreteEdgeLabelModel model = new RotatedDiscreteEdgeLabelModel(candidateMode);

        boolean b = false;
        Node autoRotationEnabled = atts.getNamedItem("autoRotationEnabled");

        if (autoRotationEnabled != null) {
            // Boolean.valueOf yields true only for "true" in any letter case; any other text, such
            // as "yes" or "1", gives false.
            b = Boolean.valueOf(autoRotationEnabled.getNodeValue()).booleanValue();
        }

        model.setAutoRotationEnabled(b);
        // b is reset before each boolean attribute so that a true value from the previous
        // attribute does not carry over when the next attribute is absent.
        b = false;

        Node autoFlippingEnabled = atts.getNamedItem("autoFlippingEnabled");

        if (autoFlippingEnabled != null) {
            b = Boolean.valueOf(autoFlippingEnabled.getNodeValue()).booleanValue();
        }

        model.setAutoFlippingEnabled(b);

        Node angleNode = atts.getNamedItem("angle");
        double a = 0;

        if (angleNode != null) {
            try {
                a = Double.parseDouble(angleNode.getNodeValue());
            }
            catch (NumberFormatException nfe) {
                //ignore
            }
        }

        // The angle stays 0 when the attribute is absent or unparsable.
        model.setAngle(a);

        // The distance defaults to 2 and is overridden only by a parsable double.
        double d = 2;
        Node distanceNode = atts.getNamedItem("distance");

        if (distanceNode != null) {
            try {
                d = Double.parseDouble(distanceNode.getNodeValue());
            }
            catch (NumberFormatException nfe) {
                //ignore
            }
        }

        model.setDistance(d);

        b = false;

        Node positionRelativeToSegmentNode = atts.getNamedItem("positionRelativeToSegment");

        if (positionRelativeToSegmentNode != null) {
            b = Boolean.valueOf(positionRelativeToSegmentNode.getNodeValue()).booleanValue();
        }

        model.setPositionRelativeToSegment(b);

        return model;
    }
}
