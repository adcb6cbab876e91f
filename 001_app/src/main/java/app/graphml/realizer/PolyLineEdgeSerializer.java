/*
 * Maps elbow connectors to PolyLineEdge elements, adding a BendStyle element with a smoothed flag
 * to the common edge data handled by EdgeRealizerSerializer. Writing emits BendStyle after the
 * superclass output. Reading scans the direct children for BendStyle and copies smoothed into the
 * connector's orthogonal flag. Both directions cast to ElbowConnector, so any other connector type
 * raises ClassCastException.
 */
package app.graphml.realizer;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import io.graphml.input.DeserializationContext;
import io.graphml.input.DeserializationException;
import app.graphml.writer.WriteScope;
import app.graphml.writer.WriteException;
import app.graphml.writer.XmlWriter;
import app.overlay.ConnectorBase;
import app.overlay.ElbowConnector;

/**
 * Serializes ElbowConnectors as PolyLineEdge elements.
 */
public class PolyLineEdgeSerializer extends EdgeRealizerSerializer {
  static Class peerClass;

  public String getNamespace() {
    return "http://www.yworks.com/xml/graphml";
  }

  public String getTypeName() {
    return "PolyLineEdge";
  }


  public Class getPeerClass() {
    // The peer class is loaded by name on the first call and then cached in the static field.
    return peerClass == null ? (peerClass = loadClass("z.F.rP")) : peerClass;
  }

  public void readFromXml(
          ConnectorBase realizer, Node node, DeserializationContext context)
          throws DeserializationException {
    super.readFromXml(realizer, node, context);
    ElbowConnector connector = (ElbowConnector)realizer;
    NodeList children = node.getChildNodes();
    // BendStyle is matched by local name only, in any namespace. A missing smoothed attribute
    // leaves the flag unchanged, and with several BendStyle elements the last one wins.
    if (children != null) {
      for (int i = 0; i < children.getLength(); i++) {
        Node child = children.item(i);
        if (child.getNodeType() == Node.ELEMENT_NODE &&
                "BendStyle".equals(child.getLocalName())) {
          Node smoothed = child.getAttributes().getNamedItem("smoothed");
          if (smoothed != null) {
            connector.setOrthogonal(Boolean.valueOf(smoothed.getNodeValue()).
                                    booleanValue());
          }
        }
      }
    }
  }

  public void writeToXml(ConnectorBase realizer, XmlWriter writer, WriteScope writeContext)
    throws WriteException {
    super.writeToXml(realizer, writer, writeContext);
    ElbowConnector connector = (ElbowConnector)realizer;
    // smoothed is written from getOrthogonal, which mirrors how readFromXml restores it.
    writer.
      addAttribute("BendStyle", "http://www.yworks.com/xml/graphml").
      addBoolean("smoothed", connector.getOrthogonal()).beginScope();
  }

  /**
   * Converts ClassNotFoundException into NoClassDefFoundError with the same message, so
   * getPeerClass declares no checked exception.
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
