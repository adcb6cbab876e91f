/*
 * Reads and writes the XML form of a port label model and of its parameter. handleDeserialize
 * turns a matching element into a LabelPlacer or a Tagged value. onEvent does the reverse and
 * consumes only events whose value it handles; writeParameter adds the port id, and parsePosition
 * and formatPosition convert the position byte. A parameter's id is resolved through bindings that
 * the deserialization context must already hold.
 */
package app.overlay;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import graphml.io.ConfigNode;
import app.graphml.writer.BindingEvent;
import app.graphml.writer.BindingListener;
import app.graphml.writer.W;
import app.graphml.writer.WriteScope;
import app.graphml.writer.WriteException;
import app.graphml.writer.XmlWriter;
import io.graphml.input.DeserializationContext;
import io.graphml.input.DeserializationRequest;
import io.graphml.input.DeserializeListener;
import io.graphml.input.M;
import io.graphml.input.DeserializationException;
import io.graphml.input.n;

public final class PortLabelModelSerializer implements BindingListener, DeserializeListener {
    private static final String PORT_LABEL_MODEL_TAG = "PortLabelModel";
    private static final String PORT_LABEL_MODEL_PARAMETER_TAG = "PortLabelModelParameter";

    public void handleDeserialize(DeserializationRequest request) throws DeserializationException {
        Node xmlNode = request.getNode();
        // Only element nodes in the expected namespace are handled. Anything else, including
        // elements with other local names, leaves the request without a result.
        if (xmlNode.getNodeType() == (short) 1 && "http://www.yworks.com/xml/graphml".equals(xmlNode.getNamespaceURI())) {
            String localName = xmlNode.getLocalName();
            Node item;
            if (PORT_LABEL_MODEL_TAG.equals(localName)) {
                double offset = 0.0;
                boolean localCandidatesEnabled = true;
                NamedNodeMap attributes = xmlNode.getAttributes();
                item = attributes.getNamedItem("offset");
                if (item != null) {
                    // A malformed offset makes parseDouble throw NumberFormatException, which
                    // leaves this method unwrapped.
                    offset = Double.parseDouble(item.getNodeValue());
                }
                item = attributes.getNamedItem("localCandidatesEnabled");
                if (item != null) {
                    // Any value other than a case-insensitive true gives false; a missing
                    // attribute keeps the default of true.
                    localCandidatesEnabled = Boolean.valueOf(item.getNodeValue()).booleanValue();
                }
                request.setResult(new LabelPlacer(offset, localCandidatesEnabled));
                return;
            } else if (PORT_LABEL_MODEL_PARAMETER_TAG.equals(localName)) {
                // If the id is missing or resolves to something other than NodePort, the result
                // carries a null value.
                Object nodeRealizer = null;
                byte featureIndex = (byte) 0;
                Class cls;
                NamedNodeMap attributes2 = xmlNode.getAttributes();
                item = attributes2.getNamedItem("id");
                if (item != null) {
                    DeserializationContext ctx = request.getContext();
                    n map;
                    if (LabelPlacer.modelClass == null) {
                        cls = LabelPlacer.modelClass = LabelPlacer.loadClass("z.w.g.z.n");
                    } else {
                        cls = LabelPlacer.modelClass;
                    }
                    // The binding fetched for the first class supplies the current node id, which
                    // the matcher lookup combines with the id attribute.
                    map = (n) ctx.getBinding(cls);
                    Class cls2;
                    if (LabelPlacer.labelClass == null) {
                        cls2 = LabelPlacer.labelClass = LabelPlacer.loadClass("z.w.g.z.M");
                    } else {
                        cls2 = LabelPlacer.labelClass;
                    }
                    ConfigNode matcher = ((M) ctx.getBinding(cls2)).findMatcher(ctx, (String) map.get("y.io.graphml.input.CreationPropertyKeys.NODE_ID"), item.getNodeValue());
                    if (matcher instanceof NodePort) {
                        ConnectionEnd nr = ((NodePort) matcher).getNodeRealizer();
                        if (nr != null) {
                            // The stored value is what the port's realizer maps the port to, not
                            // the port itself.
                            nodeRealizer = nr.lookupValue((NodePort) matcher);
                        }
                    }
                }
                item = attributes2.getNamedItem("position");
                if (item != null) {
                    featureIndex = parsePosition(item.getNodeValue());
                }
                // featureIndex stays 0 when the position attribute is absent.
                request.setResult(new Tagged(nodeRealizer, featureIndex));
            }
        }
    }

    /**
     * Events carrying neither kind of value are left unconsumed for other listeners.
     */
    public void onEvent(BindingEvent evt) throws WriteException {
        Object label = evt.getValue();
        if (label instanceof LabelPlacer) {
            LabelPlacer plm = (LabelPlacer) label;
            XmlWriter xmlWriter = evt.getTarget();
            xmlWriter.addAttribute(PORT_LABEL_MODEL_TAG, "http://www.yworks.com/xml/graphml");
            // offset comes from getDistance and localCandidatesEnabled from isRotating, matching
            // the two constructor arguments read back in handleDeserialize.
            xmlWriter.addDouble("offset", plm.getDistance());
            xmlWriter.addBoolean("localCandidatesEnabled", plm.isRotating());
            xmlWriter.beginScope();
            evt.setConsumed(true);
        } else if (LabelPlacer.isModel(label)) {
            Tagged param = LabelPlacer.toModel(label);
            XmlWriter xmlWriter = evt.getTarget();
            xmlWriter.addAttribute(PORT_LABEL_MODEL_PARAMETER_TAG, "http://www.yworks.com/xml/graphml");
            writeParameter(param, xmlWriter, evt.getContext());
            xmlWriter.addKeyValue("position", formatPosition(param.kind));
            xmlWriter.beginScope();
            evt.setConsumed(true);
        }
    }

    /**
     * The id is written only when the current node realizer in scope is a ConnectionEnd that has a
     * feature matching the parameter. Without an id, reading the element back yields a null value.
     */
    private void writeParameter(Tagged param, XmlWriter xmlWriter, WriteScope ctx) {
        Object graphRealizer = ctx.lookup("y.io.graphml.output.SerializationProperties.CURRENT_NODE_REALIZER");
        if (graphRealizer instanceof ConnectionEnd) {
            z.graph.Node node = (z.graph.Node) ctx.getRootValue();
            NodePort feature = LabelPlacer.findFeature((ConnectionEnd) graphRealizer, param);
            if (feature != null) {
                Class cls;
                if (LabelPlacer.nameResolverClass == null) {
                    cls = LabelPlacer.nameResolverClass = LabelPlacer.loadClass("z.w.g.w.W");
                } else {
                    cls = LabelPlacer.nameResolverClass;
                }
                xmlWriter.addKeyValue("id", ((W) ctx.dispatch(cls)).resolveName(feature, node, ctx));
            }
        }
    }

    /**
     * Names are matched case-insensitively to 0 through 4, and other text is read as a byte. So
     * "East" gives 2 and "7" gives 7, while "300" or "up" fall back to 0.
     */
    private byte parsePosition(String s) {
        String position = s.toLowerCase();
        try {
            if ("north".equals(position)) {
                return (byte) 0;
            }
            if ("south".equals(position)) {
                return (byte) 1;
            }
            if ("east".equals(position)) {
                return (byte) 2;
            }
            if ("west".equals(position)) {
                return (byte) 3;
            }
            if ("center".equals(position)) {
                return (byte) 4;
            }
            return Byte.parseByte(s);
        } catch (NumberFormatException e) {
            return (byte) 0;
        }
    }

    /**
     * Inverse of parsePosition: 0 through 4 become names and any other byte becomes its decimal
     * text, so parsing the output returns the same byte for all 256 values.
     */
    private String formatPosition(byte position) {
        switch (position) {
            case (byte) 0:
                return "north";
            case (byte) 1:
                return "south";
            case (byte) 2:
                return "east";
            case (byte) 3:
                return "west";
            case (byte) 4:
                return "center";
            default:
                return Byte.toString(position);
        }
    }
}
