package app.graphml.realizer;

import org.w3c.dom.Node;

import app.graphml.writer.TypedMatcher;
import app.graphml.writer.WriteScope;
import app.graphml.writer.WriteException;
import app.graphml.writer.XmlWriter;
import io.graphml.input.DeserializationContext;
import io.graphml.input.DeserializationException;
import io.graphml.input.DeserializationHandler;
import io.graphml.input.DeserializationRequest;

abstract class StringValueSerializer extends TypedMatcher implements DeserializationHandler {

  private static final String NAMESPACE_URI = "http://www.yworks.com/xml/yfiles-common/markup/primitives/2.0";

  private final String localName;

  StringValueSerializer(String localName) {
    this.localName = localName;
  }

  public void handle(Object value, XmlWriter writer, WriteScope ctx) throws WriteException {
    writer.addAttribute(localName, NAMESPACE_URI);
    writer.addText(formatValue(value));
    writer.beginScope();
  }

  abstract String formatValue(Object value);

  public void parse(DeserializationRequest request) throws DeserializationException {
    if(isPrimitiveElement(request)) {
      request.setResult(readTextValue(request.getNode(), request.getContext()));
    }
  }

  /**
   * Reads the primitive as a text node.
   *
   * @param n the xml node that contains the object data
   * @param dctx the active deserialization context
   * @return the created object value
   */
  Object readTextValue(Node n, DeserializationContext dctx) throws DeserializationException {
    Node contentNode = null;
    // Exactly one text child is allowed; comments are skipped, and elements, CDATA or a second
    // text node are rejected.
    for (Node child = n.getFirstChild(); child != null; child = child.getNextSibling()) {
      switch (child.getNodeType()) {
        case Node.TEXT_NODE:
          if (contentNode == null) {
            contentNode = child;
          } else {
            throw new DeserializationException("Invalid content for "+n.getNodeName()+".");
          }
          break;
        case Node.COMMENT_NODE:
          break;
        default:
          throw new DeserializationException("Invalid content for "+n.getNodeName()+".");
      }
    }
    if(contentNode != null) {
      String value = contentNode.getNodeValue();
      // The qualified node name, including any prefix, is passed to createValue.
      return createValue(n.getNodeName(), value);
    }
    // Empty elements are read as an empty string.
    return createValue(n.getNodeName(), "");
  }

  /**
   * Checks whether the given request should be handled by this serializer.
   *
   * @param request the request to be handled
   */
  boolean isPrimitiveElement(DeserializationRequest request) {
    Node n = request.getNode();
    return n != null && n.getNodeType() == Node.ELEMENT_NODE &&
        localName.equals(n.getLocalName()) &&
        NAMESPACE_URI.equals(n.getNamespaceURI());
  }

  /**
   * Creates a new value based on the specified string.
   */
  abstract Object createValue(String elementName, String value) throws DeserializationException;
}
