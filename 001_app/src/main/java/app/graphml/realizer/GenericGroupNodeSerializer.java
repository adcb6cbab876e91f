/*
 * Writes and reads the extra state of a generic group node on top of the common node data that
 * NodeSerializer handles. Both directions call the superclass first and then handle a State
 * element (autoResize, closed, closedHeight, closedWidth) followed by Insets and BorderInsets
 * elements. Each method casts the realizer to GenericGroupNodeRealizer, so any other realizer type
 * raises ClassCastException. The peer class is loaded by name on first use and cached in a static
 * field.
 */
package app.graphml.realizer;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import io.graphml.input.DeserializationContext;
import io.graphml.input.DeserializationException;
import app.graphml.writer.WriteScope;
import app.graphml.writer.WriteException;
import app.graphml.writer.XmlWriter;
import app.overlay.ConnectionEnd;
import app.overlay.group.GenericGroupNodeRealizer;

/**
 * Serializes generic group nodes.
 */
public class GenericGroupNodeSerializer extends NodeSerializer {
  /**
   * Cache for getPeerClass, filled on the first call; it is not synchronized, so concurrent first
   * calls may each load the class, which yields the same Class object.
   */
  static Class peerClass;

  public String getTypeName() {
    return "GenericGroupNode";
  }

  public Class getPeerClass() {
    return peerClass == null ? (peerClass = loadClass("z.F.z.E")) : peerClass;
  }

  public void writeGroupState(
          ConnectionEnd realizer, XmlWriter writer, WriteScope writeContext)
          throws WriteException {
    super.writeGroupState(realizer, writer, writeContext);
    GenericGroupNodeRealizer groupRealizer = (GenericGroupNodeRealizer)realizer;
    // The State element carries autoResize and closed here; the size pair chosen below is added to
    // the same element before its scope is opened.
    writer.addAttribute("State", "http://www.yworks.com/xml/graphml").
            addBoolean("autoResize", groupRealizer.isAutoResize()).
            addBoolean("closed", groupRealizer.isClosed());
    // A closed node's current size is its closed size, while an open node keeps its closed size
    // in closedHeight/closedWidth, so closing after reload gives the size it had when closed.
    if (groupRealizer.isClosed()) {
      writer.addDouble("closedHeight", groupRealizer.getHeight()).
              addDouble("closedWidth", groupRealizer.getWidth());
    } else {
      writer.addDouble("closedHeight", groupRealizer.getClosedHeight()).
              addDouble("closedWidth", groupRealizer.getClosedWidth());
    }
    // All State attributes must be added before this call, because the Insets and BorderInsets
    // elements are written after it.
    writer.beginScope();
    ElementUtil.writeInsetsElement(writer, "Insets", groupRealizer.getInsets());
    ElementUtil.writeInsetsElement(writer, "BorderInsets", groupRealizer.getBorderInsets());
  }

  public void readGroupState(
          ConnectionEnd realizer, Node node, DeserializationContext context)
          throws DeserializationException {
    super.readGroupState(realizer, node, context);
    GenericGroupNodeRealizer groupRealizer = (GenericGroupNodeRealizer)realizer;
    NodeList children = node.getChildNodes();
    // Only element children in the same namespace the writer uses are examined, so whitespace text
    // nodes and unrelated elements are skipped.
    for (int i = 0; i < children.getLength(); i++) {
      Node child = children.item(i);
      NamedNodeMap attributes = child.getAttributes();
      if (child.getNodeType() == Node.ELEMENT_NODE && "http://www.yworks.com/xml/graphml".equals(child.getNamespaceURI())) {
        String localName = child.getLocalName();
        if ("State".equals(localName)) {
          attributes = child.getAttributes();
          // Every State attribute is optional, and a missing one leaves the realizer's current
          // value. Boolean.valueOf gives true only for "true" in any letter case, and parseDouble
          // throws NumberFormatException on malformed text.
          Node attribute = attributes.getNamedItem("autoResize");
          if (attribute != null) {
            groupRealizer.setAutoResize(Boolean.valueOf(
                    attribute.getNodeValue()).booleanValue());
          }
          attribute = attributes.getNamedItem("closedHeight");
          if (attribute != null) {
            groupRealizer.setClosedHeight(Double.parseDouble(
                    attribute.getNodeValue()));
          }
          attribute = attributes.getNamedItem("closedWidth");
          if (attribute != null) {
            groupRealizer.setClosedWidth(Double.parseDouble(
                    attribute.getNodeValue()));
          }
          // closed is applied after closedHeight and closedWidth, so setClosed runs with the
          // restored closed size already in place.
          attribute = attributes.getNamedItem("closed");
          if (attribute != null) {
            groupRealizer.setClosed(Boolean.valueOf(
                    attribute.getNodeValue()).booleanValue());
          }
        }
        // Insets and BorderInsets may come before or after State; if an element repeats, the later
        // one overwrites the earlier.
        if ("Insets".equals(localName)) {
          groupRealizer.setInsets(ElementUtil.readInsets(child));
        }
        if ("BorderInsets".equals(localName)) {
          groupRealizer.setBorderInsets(ElementUtil.readInsets(child));
        }
      }
    }
  }

  /**
   * Turns the checked ClassNotFoundException into a NoClassDefFoundError that keeps the message,
   * so getPeerClass needs no throws clause.
   */
  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
