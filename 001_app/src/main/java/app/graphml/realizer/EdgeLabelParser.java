package app.graphml.realizer;

import app.overlay.ConnectionEnd;
import java.awt.geom.Point2D;
import java.util.Map;

import javax.swing.Icon;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import app.overlay.ConnectorBase;
import app.overlay.EdgeLabel;
import app.overlay.EditableValue;
import app.geom.DoubleRect;
import app.graph.Arc;
import app.graph.Graph;
import app.layout2.EdgeCostModel;
import app.layout2.EventPoint;
import io.graphml.codes.Codes;
import io.graphml.input.DeserializationContext;
import io.graphml.input.DeserializationException;
import io.graphml.input.DeserializationHandler;
import io.graphml.input.DeserializationRequest;
import io.graphml.input.DomNodes;

/**
 * Parses an EdgeLabel element.
 */
public class EdgeLabelParser implements DeserializationHandler {
  /**
   * A lookup utility to parse the model position attribute.
   */
  static final Map modelPositionCodes = Codes.modelPositions;
  static final Map modelNameCodes = Codes.modelNames;
  static final Map preferredPlacementCodes = Codes.preferredPlacements;

  /**
   * Keyword matching ignores case, but any other text must be a plain byte number; anything else,
   * including out-of-range numbers, falls back to 0, the same code as "center".
   */
  private static byte toAlignment(String s) {
    String lower = s.toLowerCase();
    if ("center".equals(lower)) return 0;
    else if ("left".equals(lower)) return 2;
    else if ("right".equals(lower)) return 1;
    try {
      return Byte.parseByte(s);
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  // Package-level access to toAlignment.
  static byte parseAlignment(String s) {
    return toAlignment(s);
  }

  /**
   * Fills the specified label with information derived from
   * the given edgelabel element.
   * @param context the deserialization context.
   * @param node the edgelabel element.
   * @param label the label to fill.
   */
  protected void parseLabel(DeserializationContext context,
                            Node node, EdgeLabel label)throws DeserializationException {
    // The order matters: model attributes must be read before applyFreePosition, which depends on
    // the model value they set.
    applyIcon(context, node, label);
    ElementUtil.parseLabelAttributes(node, label, new EdgeLabelHandler(null), context);
    // A missing modelName attribute skips every model attribute here, including distance, ratio
    // and position.
    applyModelAttributes(context, node, label);
    applyFreePosition(context, node, label);
    applyPlacementDescriptor(context, node, label);
  }

  protected void applyIcon(DeserializationContext context,
                                          Node node,
                                          EdgeLabel label)throws DeserializationException {
    Icon icon = ElementUtil.readIcon(node, "icon", context);
    if (icon != null) {
      label.setIcon(icon);
    }
  }

  protected void applyPlacementDescriptor(DeserializationContext context,
                                          Node node,
                                          EdgeLabel label)throws DeserializationException {
    Node pdNode = DomNodes.findChild(node, "PreferredPlacementDescriptor",
                                 "http://www.yworks.com/xml/graphml");
    Object desc = null;
    if (pdNode != null) {
      desc = context.deserialize(pdNode);
    }
    if (desc != null) {
      label.setPreferredPlacementDescriptor((EventPoint)desc);
    }
  }

  /*
   * Takes the values from the model attributes of the EdgeLabel node
   * and sets them in the given EdgeLabel.
   */
  protected void applyModelAttributes(DeserializationContext context,
                                      Node node, EdgeLabel label) throws DeserializationException {
    NamedNodeMap attrs = node.getAttributes();
    Node modelNameNode = attrs.getNamedItem("modelName");
    if (modelNameNode == null) {
      return;
    }
    {
      String modelName = modelNameNode.getNodeValue();
      // For "custom", the named-model code is applied only when ConnectionEnd.enabled is set;
      // otherwise the custom model stands alone.
      if ("custom".equals(modelName)) {
        // A custom label model and its parameter are stored as child elements.
        Node lmNode = DomNodes.findChild(node, "LabelModel",
                                     "http://www.yworks.com/xml/graphml");
        Object ecm = null;
        if (lmNode != null) {
          ecm = context.deserialize(
                  DomNodes.firstChildElement(lmNode));
        }
        // Check if there is a label model parameter.
        Node mpNode = DomNodes.findChild(node, "ModelParameter",
                                     "http://www.yworks.com/xml/graphml");
        Object param = null;
        if (mpNode != null) {
          param = context.deserialize(
                  DomNodes.firstChildElement(mpNode));
        }
        // Without a usable label model the info is ignored.
        if (!(ecm instanceof EdgeCostModel)) {
          return;
        }
        label.setLabelModel((EdgeCostModel) ecm, param);
        if (!ConnectionEnd.enabled) {
          return;
        }
      }
      // Unknown names return no Byte from the lookup and leave the label's model unchanged.
      Object model = modelNameCodes.get(modelName);
      if (model instanceof Byte) {
        label.setModel(((Byte) model).byteValue());
      }
    }
    {
      Node distNode = attrs.getNamedItem("distance");
      if (distNode != null) {
        // A malformed number throws NumberFormatException, which is not wrapped in a
        // DeserializationException.
        label.setDistance(Double.parseDouble(distNode.getNodeValue()));
      }
    }
    {
      Node ratioNode = attrs.getNamedItem("ratio");
      if (ratioNode != null) {
        label.setRatio(Double.parseDouble(ratioNode.getNodeValue()));
      }
    }
    {
      Node positionNode = attrs.getNamedItem("modelPosition");
      if (positionNode != null) {
        Object position = modelPositionCodes.get(positionNode.getNodeValue());
        if (position instanceof Byte) {
          label.setModelPosition(((Byte)position).byteValue());
        }
      }
    }
    {
      Node p = attrs.getNamedItem("preferredPlacement");
      if (p != null) {
        Object placement = preferredPlacementCodes.get(p.getNodeValue());
        if (placement instanceof Byte) {
          label.setPreferredPlacement((Byte)placement);
        }
      }
    }

    // x and y are read only for model codes 5 and 6.
    if (label.getModel() != 6 &&
        label.getModel() != 5) {
      return;
    }
    //the free position.
    Node xNode = attrs.getNamedItem("x");
    Node yNode = attrs.getNamedItem("y");
    if (xNode != null && yNode != null) {
      ConnectorBase cb = label.getConnector();
      Object modelParameter = null;
      if (cb != null) {
        Point2D connectorSrcPoint = cb.getSourcePoint();
        // The values are relative to the source point of the edge.
        double x = connectorSrcPoint.getX() + Double.parseDouble(xNode.getNodeValue());
        double y = connectorSrcPoint.getY() + Double.parseDouble(yNode.getNodeValue());
        modelParameter = label.modelParameterAt(x, y);
        // If the model has no parameter at that point, the label keeps its current parameter.
        if (modelParameter != null) {
          label.setModelParameter(modelParameter);
        }
      }
    }
  }

  private void applyFreePosition(DeserializationContext context,
                                 Node node, EdgeLabel label) {
    // This needs a connector, so labels created standalone, with no connector, keep their default
    // parameter.
    if (label.getModel() == 4) {
      ConnectorBase cb = label.getConnector();
      if (cb != null) {
        Point2D connectorSrcPoint = cb.getSourcePoint();
        DoubleRect freePosition= ElementUtil.readLabelBounds(node,
                connectorSrcPoint.getX(),
                connectorSrcPoint.getY());

        if (freePosition != null) {
          label.setModelParameter(
              label.getLabelModel().createModelParameter(
                  freePosition,
                  cb,
                  cb.getSource(),
                  cb.getTarget()));
        }
      }
    }
  }

  /**
   * Provides the edge label to represent the given node instance.
   * If the context is bound to an edge realizer, its label is reused,
   * otherwise a new instance is created.
   * @param context the deserialization context.
   * @param node an element node.
   * @return the label for the element.
   *
   */
  protected EdgeLabel createLabel(DeserializationContext context,Node node) {
    Object owner = context.getCurrentObject();
    Graph graph = context.getGraph();
    // Only within an editable graph and on an arc is the existing label reused, and it is detached
    // so the caller can re-add it.
    if (owner instanceof Arc && graph instanceof EditableValue) {
      Object edge = context.getBinding(EdgeRealizerSerializer.EDGE_KEY);
      if (edge instanceof ConnectorBase) {
        ConnectorBase edgeGraphics = (ConnectorBase)edge;
        EdgeLabel label = edgeGraphics.getLabel();
        if (label != null) {
          edgeGraphics.removeLabel(label);
        }
        // This may return null if the edge had no label, and parseLabel then receives null.
        return label;
      }
    }
    return new EdgeLabel();
  }

  public void parse(DeserializationRequest request) throws DeserializationException {
    Node node = request.getNode();
    // Any other node is left without a result so that other handlers can claim it.
    if (node.getNodeType() == Node.ELEMENT_NODE &&
        "EdgeLabel".equals(node.getLocalName()) &&
        "http://www.yworks.com/xml/graphml".equals(node.getNamespaceURI())) {
      EdgeLabel label = createLabel(request.getContext(), node);
      parseLabel(request.getContext(), node, label);
      request.setResult(label);
    }
  }
}
