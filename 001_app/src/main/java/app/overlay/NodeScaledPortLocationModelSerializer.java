/*
 * Writes and reads a node-scaled port location model as a GraphML element in the yWorks graphml
 * namespace. On writing, onEvent claims values that are exactly a NodeAnchor wrapped by exactly a
 * PortLocationModel and writes the model name, the ratios and an optional policy name. On reading,
 * handleDeserialize looks under a Geometry element for a model child and rebuilds a NodeAnchor
 * from its attributes. policyName and parsePolicy are inverse maps between the byte codes 1 to 5
 * and their names.
 */
package app.overlay;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import app.graphml.writer.BindingEvent;
import app.graphml.writer.BindingListener;
import app.graphml.writer.WriteScope;
import app.graphml.writer.WriteException;
import app.graphml.writer.XmlWriter;
import io.graphml.input.DeserializationContext;
import io.graphml.input.DeserializationRequest;
import io.graphml.input.DeserializationException;
import io.graphml.input.DeserializeListener;

public class NodeScaledPortLocationModelSerializer implements BindingListener, DeserializeListener {
    /**
     * Local name used on writing and matched by isModelElement on reading, always with the same
     * namespace string.
     */
    private static final String nodeElementName = "NodeScaledPortLocationModel";

    public void onEvent(BindingEvent event) throws WriteException {
        Object value = event.getValue();
        // Any other value leaves the event unconsumed and untouched.
        if (isScaledPortModel(value)) {
            XmlWriter writer = event.getTarget();
            writer.addAttribute(nodeElementName, "http://www.yworks.com/xml/graphml");

            writeModel((NodeAnchor)value, writer, event.getContext());
            writer.beginScope();

            // Set only after writing succeeds, so a WriteException from writeModel leaves the
            // event unconsumed.
            event.setConsumed(true);
        }
    }

    /**
     * The two ratios are always written; the policy only when it has a name.
     */
    public void writeModel(NodeProvider portLocationModel, XmlWriter writer, WriteScope context) throws WriteException {
        NodeAnchor anchor = PortLocationModel.anchorOf(portLocationModel);
        String policyName = policyName(anchor.model.getPolicy());
        // A policy byte outside 1 to 5 gives null, so the attribute is left out and readModel
        // keeps whatever policy a new PortLocationModel has.
        if (policyName != null) {
            writer.addKeyValue("portLocationPolicy", policyName);
        }
        writer.addDouble("ratioX", anchor.ratioX);
        writer.addDouble("ratioY", anchor.ratioY);
    }

    private boolean isScaledPortModel(Object value) {
        // Exact class comparison, not instanceof: subclasses do not match, and a null value or
        // null wrapper gives false.
        if (value == null || NodeAnchor.class != value.getClass()) {
            return false;
        }
        Object wrapper = ((NodeAnchor)value).getWrapper();
        return wrapper != null && PortLocationModel.class == wrapper.getClass();
    }

    /**
     * Example: policy 3 yields "POLICY_BOUNDARY_CENTER", which parsePolicy maps back to 3.
     */
    private static String policyName(byte policy) {
        switch (policy) {
        case 1:
            return "POLICY_DISCRETE";
        case 2:
            return "POLICY_BOUNDARY";
        case 3:
            return "POLICY_BOUNDARY_CENTER";
        case 4:
            return "POLICY_BOUNDARY_INSIDE";
        case 5:
            return "POLICY_FREE";
        }
		
        // Any other byte, including 0 and negatives, has no name.
        return null;
    }
	
    /**
     * Does nothing unless the request node is a Geometry element. Only direct children are
     * scanned; the first model child sets the result and later ones are ignored. With no match the
     * result stays unset.
     */
    public void handleDeserialize(DeserializationRequest request) throws DeserializationException {
        Node node = request.getNode();
        if (isGeometryElement(node)) {
            for (node = node.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (isModelElement(node)) {
                    request.setResult(readModel(node.getAttributes(),request.getContext()));
                    return;
                }
            }
        }
    }
    
    /**
     * Both ratios are required and the policy is optional. ratioX is checked and parsed first, so
     * with both ratios missing the ratioX message is thrown.
     */
    public NodeProvider readModel(NamedNodeMap attributes, DeserializationContext context) throws DeserializationException {
        Node scaleX = attributes.getNamedItem("ratioX");
        if (scaleX == null) {
            throw new DeserializationException("Missing attribute ratioX for element NodeScaledPortLocationModel.");
        }
        // Non-numeric text throws NumberFormatException, not DeserializationException.
        double ratioX = Double.parseDouble(scaleX.getNodeValue());
        Node scaleY = attributes.getNamedItem("ratioY");
        if (scaleY == null) {
            throw new DeserializationException("Missing attribute ratioY for element NodeScaledPortLocationModel.");
        }
        double ratioY = Double.parseDouble(scaleY.getNodeValue());
        // Created only after both ratios parse, through the overridable createModel hook.
        PortLocationModel portLocationModel = createModel(attributes, context);
        Node policy = attributes.getNamedItem("portLocationPolicy");
        if (policy != null) {
            // Upper-casing makes the match case-insensitive, e.g. "policy_free" becomes
            // "POLICY_FREE" and maps to 5.
            String policyName = policy.getNodeValue().toUpperCase();
            try {
                portLocationModel.setPolicy(parsePolicy(policyName));
            } catch (IllegalArgumentException ex) {
                // Turns the IllegalArgumentException from parsePolicy into a
                // DeserializationException naming the upper-cased value.
                throw new DeserializationException(new StringBuffer().append("Unsupported portLocationPolicy value: ").append(policyName).toString());
            }
        }
		
        return new NodeAnchor(portLocationModel, ratioX, ratioY);
    }    

    /**
     * Hook for subclasses to build another model from the attributes; the default ignores both
     * arguments.
     */
    protected PortLocationModel createModel(NamedNodeMap attributes, DeserializationContext context) throws DeserializationException {
        return new PortLocationModel();
    }

    /**
     * Protected so subclasses can match another local name; the namespace check still applies.
     */
    protected boolean isModelElement(Node node) {
        return isGraphmlElement(node) && nodeElementName.equals(node.getLocalName());
    }
    
    public static boolean isGeometryElement(Node node) {
        return isGraphmlElement(node) && "Geometry".equals(node.getLocalName());
    }

    private static boolean isGraphmlElement(Node node) {
        // The node must be an element and its namespace URI must equal this exact string.
        return node.getNodeType() == Node.ELEMENT_NODE && "http://www.yworks.com/xml/graphml".equals(node.getNamespaceURI());
    }
    
    /**
     * Exact, case-sensitive match against the five names; anything else throws
     * IllegalArgumentException, which readModel converts.
     */
    private static byte parsePolicy(String policy) {
        if ("POLICY_DISCRETE".equals(policy)) {
            return (byte) 1;
        }
        if ("POLICY_BOUNDARY".equals(policy)) {
            return (byte) 2;
        }
        if ("POLICY_BOUNDARY_CENTER".equals(policy)) {
            return (byte) 3;
        }
        if ("POLICY_BOUNDARY_INSIDE".equals(policy)) {
            return (byte) 4;
        }
        if ("POLICY_FREE".equals(policy)) {
            return (byte) 5;
        }
        throw new IllegalArgumentException(new StringBuffer().append("Unsupported portLocationPolicy value: ").append(policy).toString());
    }
}
