/*
 * Reads and writes the ShapeNode element for realizers cast to kT. Writing adds a Shape element
 * with a type name and, only when the realizer has a drop shadow, a DropShadow element with its
 * offsets and color. Parsing walks the node's children by local name and applies the Shape,
 * BorderStyle and DropShadow attributes to the realizer; an absent attribute leaves the current
 * value untouched. Conversion between a shape type's name and its byte code goes through two
 * protected hooks that subclasses can override.
 */
package app.graphml.realizer;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import app.overlay.ConnectionEnd;
import app.overlay.kT;
import io.graphml.input.DeserializationContext;
import io.graphml.input.DeserializationException;
import app.graphml.writer.WriteScope;
import app.graphml.writer.WriteException;
import app.graphml.writer.XmlWriter;
import z.io.util.ShapeTypeCodes;
import z.io.util.ShapeTypeNames;

public class ShapeNodeSerializer extends FlagHolder {
    static Class realizerClass;

    public String getName() {
        return "ShapeNode";
    }

    public String getNamespaceUri() {
        return "http://www.yworks.com/xml/graphml";
    }

    public Class getRealizerClass() {
        return realizerClass == null ? (realizerClass = loadClass("z.F.kT")) : realizerClass;
    }

    public void serializeRealizer(ConnectionEnd connectionEnd, XmlWriter writer, WriteScope context) throws WriteException {
        super.serializeRealizer(connectionEnd, writer, context);
        // The cast assumes the caller passes a kT; any other type throws ClassCastException.
        kT realizer = (kT) connectionEnd;
        writer.addAttribute("Shape", "http://www.yworks.com/xml/graphml")
                .addKeyValue("type", this.getShapeTypeName(realizer, context))
                .beginScope();
        // Without a drop shadow no DropShadow element is written, so when the file is read back
        // the realizer keeps whatever shadow values it already has.
        if (realizer.hasDropShadow()) {
            writer.addAttribute("DropShadow", "http://www.yworks.com/xml/graphml")
                    .addLong("offsetX", realizer.getShadowOffsetX())
                    .addLong("offsetY", realizer.getShadowOffsetY());
            ElementUtil.writeColor(writer, "color", realizer.getShadowColor());
            writer.beginScope();
        }
    }

    protected void serializeContent(ConnectionEnd connectionEnd, XmlWriter writer) {
        // A fallback realizer has its inherited content written straight to the writer; any other
        // realizer has its content written through a WriterDelegate wrapper.
        if (((kT) connectionEnd).isFallback()) {
            super.serializeContent(connectionEnd, writer);
            if (!ConnectionEnd.enabled) {
                return;
            }
        }
        super.serializeContent(connectionEnd, new WriterDelegate(writer));
    }

    protected String getShapeTypeName(kT realizer, WriteScope context) {
        return ShapeTypeNames.toName(realizer.getShapeType());
    }

    public void parseRealizer(ConnectionEnd connectionEnd, Node node, DeserializationContext context) throws DeserializationException {
        boolean flag = ConnectionEnd.enabled;
        kT realizer = (kT) connectionEnd;
        super.parseRealizer(realizer, node, context);
        Node current = node.getFirstChild();
        while (current != null) {
            // DOM node type 1 is an element node, so text and comment children are skipped.
            if (current.getNodeType() == 1) {
                String localName = current.getLocalName();
                if ("Shape".equals(localName)) {
                    Node typeNode = current.getAttributes().getNamedItem("type");
                    if (typeNode != null) {
                        realizer.setShapeType(this.parseShapeType(typeNode.getNodeValue(), context));
                    }
                } else if ("BorderStyle".equals(localName)) {
                    Node raisedNode = current.getAttributes().getNamedItem("raised");
                    if (raisedNode != null) {
                        // Only the value false, in any letter case, lowers the border; values such
                        // as "no" or "0" still set raised to true.
                        boolean lowered = "false".equalsIgnoreCase(raisedNode.getNodeValue());
                        realizer.setRaised(!lowered);
                    }
                } else if ("DropShadow".equals(localName)) {
                    NamedNodeMap attrs = current.getAttributes();
                    Node offsetXNode = attrs.getNamedItem("offsetX");
                    if (offsetXNode != null) {
                        // Byte.parseByte accepts only -128 to 127, so an offset of "200" throws
                        // NumberFormatException.
                        realizer.setShadowOffsetX(java.lang.Byte.parseByte(offsetXNode.getNodeValue()));
                    }

                    Node offsetYNode = attrs.getNamedItem("offsetY");
                    if (offsetYNode != null) {
                        realizer.setShadowOffsetY(java.lang.Byte.parseByte(offsetYNode.getNodeValue()));
                    }

                    Node colorNode = attrs.getNamedItem("color");
                    if (colorNode != null) {
                        realizer.setShadowColor(ElementUtil.parseColor(colorNode.getNodeValue()));
                    }
                }
            }
            current = current.getNextSibling();
            if (flag) {
                break;
            }
        }

    }

    protected byte parseShapeType(String name, DeserializationContext context) {
        // Overridable hook; by default it maps the name through ShapeTypeCodes.
        return ShapeTypeCodes.fromName(name);
    }

    static Class loadClass(String className) {
        // A missing class becomes a NoClassDefFoundError instead of a checked exception.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
