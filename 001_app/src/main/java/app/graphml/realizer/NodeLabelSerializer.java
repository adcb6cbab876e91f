/*
 * Turns a NodeLabel element into a CanvasLabel and stores it as the result of the deserialization
 * request. readLabelNode ignores anything that is not a NodeLabel element in the expected
 * namespace. It gets a label from createLabel, and applyAttributes then fills it in a fixed order:
 * icon, layout, model and position, bounds for model type 4, and finally borderDistance as size.
 * createLabel reuses the label of the realizer bound in the context when a node of an editable
 * graph is being read, and otherwise returns a fresh label; ModelParameterParser overrides both
 * createLabel and applyModelAttributes.
 */
package app.graphml.realizer;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import app.geom.DoubleRect;
import app.graph.Graph;
import app.graph.GraphNode;
import app.io.common.LabelCodes;
import io.graphml.input.DeserializationContext;
import io.graphml.input.DeserializationException;
import io.graphml.input.DeserializationRequest;
import io.graphml.input.DomNodes;
import app.io.graphml.input.NodeReader;
import app.layout2.LabelModel;
import app.overlay.CanvasLabel;
import app.overlay.ConnectionEnd;
import app.overlay.EditableValue;
import app.overlay.EditorRegistry;
import app.overlay.group.GenericGroupNodeRealizer;
import app.graph.group.GroupNodeRealizer;
import app.overlay.group.GroupViewport;

/**
 * Parses NodeLabel elements.
 */
public class NodeLabelSerializer implements NodeReader {

  /**
   * Maps modelPosition attribute strings to the byte codes passed to setPosition. A string not in
   * this table looks up as null, and the label's position stays unchanged.
   */
  static final Map positionCodes = new HashMap();
  static {
    positionCodes.put("n", new Byte((byte) 108));
    positionCodes.put("nw", new Byte((byte) 104));
    positionCodes.put("ne", new Byte((byte) 105));

    positionCodes.put("w", new Byte((byte) 111));
    positionCodes.put("e", new Byte((byte) 110));

    positionCodes.put("sw", new Byte((byte) 107));
    positionCodes.put("s", new Byte((byte) 109));
    positionCodes.put("se", new Byte((byte) 106));

    positionCodes.put("c", new Byte((byte) 100));

    positionCodes.put("t", new Byte((byte) 102));
    positionCodes.put("tl", new Byte((byte) 117));
    positionCodes.put("tr", new Byte((byte) 118));
    positionCodes.put("r", new Byte((byte) 116));
    positionCodes.put("l", new Byte((byte) 115));
    positionCodes.put("bl", new Byte((byte) 119));
    positionCodes.put("b", new Byte((byte) 101));
    positionCodes.put("br", new Byte((byte) 120));

    positionCodes.put("anywhere", new Byte((byte) 114));
    positionCodes.put("dynamic", new Byte((byte) 112));
  }

  /**
   * Maps modelName strings to mode codes; an entry that is not a Byte is ignored when applied.
   */
  static final Map modelCodes = LabelCodes.codes;

  protected void applyAttributes(
          DeserializationContext context, Node node, CanvasLabel label)
          throws DeserializationException {
    applyIcon(context, node, label);
    // The model is applied before applyStyleAttribute because that method depends on the model
    // type that applyModelAttributes may set.
    ElementUtil.applyLabelLayout(node, label, new LabelLayoutHelper(null), context);
    applyModelAttributes(context, node, label);
    applyStyleAttribute(context, node, label);
    final Node borderDistanceNode = node.getAttributes().getNamedItem("borderDistance");
    if (borderDistanceNode != null) {
      // borderDistance is applied last, so it overrides any size set earlier, including the 0.0
      // that createLabel sets for group nodes.
      label.setSize(Double.parseDouble(borderDistanceNode.getNodeValue()));
    }
  }

  protected void applyIcon(
          DeserializationContext context, Node node, CanvasLabel label) throws DeserializationException {
    // Without an icon attribute the label keeps whatever icon it already had.
    Icon icon = ElementUtil.readIcon(node, "icon", context);
    if (icon != null) {
      label.setIcon(icon);
    }
  }

  // model type 4: converts bounds stored under the host's attribute into the label's model value
  private void applyStyleAttribute(DeserializationContext context, Node node, CanvasLabel label) {
    // Only for model type 4, and only when the label has a host and bounds are stored under the
    // host's attribute name and namespace.
    if (label.getModelType() == 4) {
      ConnectionEnd host = label.getHost();
      if (host != null) {
        DoubleRect bounds = ElementUtil.readBounds(node, host.getAttributeName(), host.getAttributeNamespace());
        if (bounds != null) {
          label.setValue(label.getOutline().clipTo(bounds, host));
        }
      }
    }
  }

  protected void applyModelAttributes(
          DeserializationContext context, Node node, CanvasLabel label) throws DeserializationException {
    NamedNodeMap atts = node.getAttributes();
    Node modelName = atts.getNamedItem("modelName");
    if (modelName != null) {
      final String name = modelName.getNodeValue();
      // For a custom model, both the model and its parameter are deserialized through the context.
      // The parameter value may stay null, and a result that is not a LabelModel leaves the label
      // untouched. Returning here means modelPosition is never read for custom models.
      if ("custom".equals(name)) {
        final Node root = DomNodes.findChildElement(
                node, "LabelModel", "http://www.yworks.com/xml/graphml");
        Object model = null;
        if (root != null) {
          model = context.deserialize(DomNodes.findFirstContentNode(root));
        }
        final Node param = DomNodes.findChildElement(
                node, "ModelParameter", "http://www.yworks.com/xml/graphml");
        Object value = null;
        if (param != null) {
          value = context.deserialize(DomNodes.findFirstContentNode(param));
        }
        if (model instanceof LabelModel) {
          label.setModelAndValue((LabelModel)model, value);
        }
        return;
      }
      // Position is handled inside the modelName branch, so a modelPosition attribute without a
      // modelName is ignored.
      final Object code = modelCodes.get(name);
      Node modelPosition;
      if (code instanceof Byte) {
        label.setMode(((Byte)code).byteValue());
      }
      modelPosition = atts.getNamedItem("modelPosition");
      if (modelPosition != null) {
        Object offsetCode = positionCodes.get(modelPosition.getNodeValue());
        if (offsetCode instanceof Byte) {
          label.setPosition(((Byte)offsetCode).byteValue());
        }
      }
    }
  }

  protected CanvasLabel createLabel(
          DeserializationContext context, Node node) {
    Object value = context.getValue();
    Graph graph = context.getGraph();
    if (value instanceof GraphNode
            && graph instanceof EditableValue) {
      // The realizer currently being read is expected under REALIZER_KEY; anything that is not a
      // ConnectionEnd falls through to a fresh label.
      Object binding = context.getBinding(ReaderKeys.REALIZER_KEY);
      if (binding instanceof ConnectionEnd) {
        ConnectionEnd connectionEnd = (ConnectionEnd)binding;
        /* fix node label size for group nodes */
        CanvasLabel label = connectionEnd.getLabel();
        // A group realizer with placement 0 has its label size zeroed before the attributes are
        // applied; a later borderDistance still replaces it.
        if (needsSizeFix(connectionEnd)) {
          if (connectionEnd.getPlacement() == 0) {
            label.setSize(0.0);
          }
        }
        connectionEnd.setLabel(label);
        return label;
      }
    }
    // Fallback when the value is not a node, the graph is not editable, or no realizer is bound.
    return new CanvasLabel();
  }

  /**
   * Lazily loaded class used as the lookup key in needsSizeFix, cached after the first load.
   */
  static Class wkClass;
  /**
   * True for any GroupNodeRealizer. A GenericGroupNodeRealizer qualifies only when the editor
   * registry returns a GroupViewport for its view key and that class.
   */
  private boolean needsSizeFix(ConnectionEnd end) {
    if (end instanceof GroupNodeRealizer) {
      return true;
    }
    if (end instanceof GenericGroupNodeRealizer) {
      GenericGroupNodeRealizer realizer = (GenericGroupNodeRealizer)end;
      return (EditorRegistry.getInstance().lookup(
              realizer.getViewKey(), wkClass == null ? (wkClass = loadClass("z.F.WK")) : wkClass
      ) instanceof GroupViewport);
    }
    return false;
  }
  
  public void readLabelNode(DeserializationRequest request)
          throws DeserializationException {
    final Node node = request.getNode();
    // Returns without setting a result for non-element nodes or elements with another name or
    // namespace.
    if (node.getNodeType() != Node.ELEMENT_NODE) {
      return;
    }
    if (!"NodeLabel".equals(node.getLocalName())
            || !"http://www.yworks.com/xml/graphml".equals(node.getNamespaceURI())) {
      return;
    }
    CanvasLabel label = createLabel(request.getContext(), node);
    applyAttributes(request.getContext(), node, label);
    request.setResult(label);
  }

  /**
   * Wraps ClassNotFoundException in NoClassDefFoundError, keeping the message, so the lazy lookup
   * in needsSizeFix needs no throws clause.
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
