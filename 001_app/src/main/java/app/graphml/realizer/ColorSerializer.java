/*
 * Writes a java.awt.Color as a Color entry in the common java namespace whose Value is an
 * eight-digit hex string, and reads such an element back into a Color. On output, handle passes
 * the Color name and namespace to addAttribute, then the Value key and the string from toHexColor
 * to addKeyValue, then calls beginScope. On input, parse sets a result only when isColorElement
 * matches the node; any other node leaves the request untouched for other handlers.
 */
package app.graphml.realizer;

import java.awt.Color;
import java.util.Locale;

import org.w3c.dom.Node;

import app.graphml.writer.TypedMatcher;
import app.overlay.ConnectionEnd;
import app.graphml.writer.XmlWriter;
import app.graphml.writer.WriteScope;
import app.graphml.writer.WriteException;
import io.graphml.input.DeserializationException;
import io.graphml.input.DeserializationHandler;
import io.graphml.input.DeserializationRequest;

final class ColorSerializer extends TypedMatcher implements DeserializationHandler {

  private static final String COLOR_ELEMENT = "Color";
  private static final String NAMESPACE_URI = "http://www.yworks.com/xml/yfiles-common/1.0/java";
  private static final String VALUE_ATTRIBUTE = "Value";

  /**
   * Reports Color as the type this serializer matches; handle relies on that when it casts its
   * value to Color.
   */
  protected Class resolveClass(WriteScope ctx) {
    return Color.class;
  }

  public void handle(Object value, XmlWriter writer, WriteScope ctx) throws WriteException {
    Color c = (Color) value;
    writer.addAttribute(COLOR_ELEMENT, NAMESPACE_URI);
    writer.addKeyValue(VALUE_ATTRIBUTE, toHexColor(c));
    writer.beginScope();
  }

  private static String toHexColor(Color c) {
    boolean noComprexPacking = ConnectionEnd.enabled;
    String a = toHex(c.getAlpha());
    String r = toHex(c.getRed());
    String g = toHex(c.getGreen());
    String b = toHex(c.getBlue());
    // Holds '#' and then two hex digits each for alpha, red, green and blue, in that order,
    // prefilled with '0' so a one-digit component keeps its leading zero: red 5 gives "5", which
    // is written at offset+1 and leaves "05".
    char[] chars = new char[]{'#', '0', '0', '0','0', '0', '0', '0','0', };
    // alpha
    int offset = 1;
    if(a.length() > 1) {
      chars[offset] = a.charAt(0);
      chars[offset+1] = a.charAt(1);
      if(noComprexPacking) {
        chars[offset+1] = a.charAt(0);
      }
    } else{
      chars[offset+1] = a.charAt(0);
    }
    // red
    offset += 2;
    if(r.length() > 1) {
      chars[offset] = r.charAt(0);
      chars[offset+1] = r.charAt(1);
      if(noComprexPacking) {
        chars[offset+1] = r.charAt(0);
      }
    } else{
      chars[offset+1] = r.charAt(0);
    }
    // green
    offset += 2;
    if(g.length() > 1) {
      chars[offset] = g.charAt(0);
      chars[offset+1] = g.charAt(1);
      if(noComprexPacking) {
        chars[offset+1] = g.charAt(0);
      }
    } else{
      chars[offset+1] = g.charAt(0);
    }
    // blue
    offset += 2;
    if(b.length() > 1) {
      chars[offset] = b.charAt(0);
      chars[offset+1] = b.charAt(1);
      if(noComprexPacking) {
        chars[offset+1] = b.charAt(0);
      }
    } else{
      chars[offset+1] = b.charAt(0);
    }
    return new String(chars);
  }

  /**
   * Integer.toHexString drops leading zeros, so 0 to 15 yield one digit and 16 to 255 yield two;
   * upper-casing with Locale.US keeps A to F the same under any default locale.
   */
  private static String toHex(int colorComponent) {
    return Integer.toHexString(colorComponent).toUpperCase(Locale.US);
  }

  public void parse(DeserializationRequest request) throws DeserializationException {
    if (isColorElement(request)) {
      request.setResult(readColor(request.getNode()));
    }
  }

  /**
   * Tests whether the given request should be handled by this serializer.
   *
   * @param request the deserialization request
   * @return <b>true</b> if the given request should be handled, <b>false</b> otherwise
   */
  boolean isColorElement(DeserializationRequest request) {
    Node n = request.getNode();
    return n != null && n.getNodeType() == Node.ELEMENT_NODE &&
        COLOR_ELEMENT.equals(n.getLocalName()) &&
        NAMESPACE_URI.equals(n.getNamespaceURI());
  }

  /**
   * An element without a Value attribute reads as black rather than failing; otherwise the text
   * goes to ElementUtil.parseColor with false as its second argument.
   */
  Object readColor(Node n) throws DeserializationException {
    Node colorAttr = n.getAttributes().getNamedItem(VALUE_ATTRIBUTE);
    if(colorAttr != null) {
      return ElementUtil.parseColor(colorAttr.getNodeValue(), false);
    }
    return Color.BLACK;
  }

}
