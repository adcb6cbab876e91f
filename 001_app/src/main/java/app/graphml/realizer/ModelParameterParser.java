/*
 * Reads node labels whose custom label model describes a table column or row, and binds each label
 * to the column or row its parameter names by id. isCustomLabelModel tests whether a label element
 * has modelName "custom" and a LabelModel child containing an element whose local name starts with
 * Column or Row. applyModelAttributes replaces the parent's model handling: it collects the model
 * and parameter content elements, checks that the parameter name starts with the model name, and
 * resolves the id through the IdRegistry bound in the context. createLabel in this class takes
 * every label from the supplied factory and never reuses the host realizer's label.
 */
package app.graphml.realizer;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import io.graphml.input.DeserializationContext;
import io.graphml.input.DomNodes;
import app.overlay.CanvasLabel;
import app.overlay.layout.ColumnLabelModel;
import app.overlay.layout.LabelFactory;
import app.overlay.layout.LayoutColumn;
import app.overlay.layout.PathList;
import app.overlay.layout.RowLabelModel;

/**
 * Parses labels with model parameters.
 */
final class ModelParameterParser extends NodeLabelSerializer {
  /**
   * Source of the new labels returned by createLabel.
   */
  private final LabelFactory factory;

  ModelParameterParser(final LabelFactory factory) {
    this.factory = factory;
  }

  /**
   * Example: a custom label whose LabelModel holds an element named RowSomething returns true,
   * while one whose model element starts with neither Column nor Row returns false.
   */
  static boolean isCustomLabelModel(Node node) {
    final Node modelName =
              node.getAttributes().getNamedItem("modelName");
    if ((modelName != null) && "custom".equals(modelName.getNodeValue())) {
      final Node root = DomNodes.findChildElement(
              node, "LabelModel", "http://www.yworks.com/xml/graphml");
      if (root != null) {
        // A one-element array lets the anonymous visitor record the result, since it can only
        // capture final locals.
        final boolean[] isTableModel = new boolean[]{false};
        ChildElements.iterateGraphmlChildren(root, new NodeVisitor() {
          boolean visit(Node child) {
            String tag = child.getLocalName();
            if (tag != null && (tag.startsWith("Column") || tag.startsWith("Row"))) {
              isTableModel[0] = true;
              // Returns false on the first match; the flag is already set, so the result is the
              // same whether or not iteration continues.
              return false;
            }
            return true;
          }
        });
        return isTableModel[0];
      }
    }
    return false;
  }

  protected void applyModelAttributes(
          DeserializationContext context, Node node, CanvasLabel label) {
    // Index 0 holds the model element and index 1 the parameter element. The placeholder names
    // only survive when an element is missing, and "ParameterName" never starts with "ModelName"
    // or a real model name, so a missing element leads to the "not applicable" exception below.
    final String[] names = new String[]{ "ModelName", "ParameterName" };
    final Node[] childs = new Node[]{ null, null };
    // records the model element and the parameter element with their names
    ChildElements.iterateGraphmlChildren(node, new NodeVisitor() {
      boolean visit(Node child) {
        String tag = child.getLocalName();
        if ("LabelModel".equals(tag) || "ModelParameter".equals(tag)) {
          Node content = DomNodes.findFirstContentNode(child);
          if (content != null) {
            // If either element appears more than once, the last one wins.
            int index = "LabelModel".equals(tag) ? 0 : 1;
            names[index] = content.getLocalName();
            childs[index] = content;
          }
        }
        return true;
      }
    });
    // Ties the parameter to its model by name prefix. For example, model "ColumnModel" with
    // parameter "ColumnModelParameter" passes, but the same model with "RowModelParameter" fails.
    if (names[1].startsWith(names[0])) {
      Node offsetNode = childs[0].getAttributes().getNamedItem("offset");
      if (offsetNode != null) {
        // offset comes from the model element; id, inside and the position come from the parameter
        // element.
        double offset = Double.parseDouble(offsetNode.getNodeValue());
        NamedNodeMap map = childs[1].getAttributes();
        Node idNode = map.getNamedItem("id");
        if (idNode != null) {
          String id = idNode.getNodeValue();
          Node insideNode = map.getNamedItem("inside");
          if (insideNode != null) {
            boolean inside = Boolean.valueOf(insideNode.getNodeValue()).booleanValue();
            // Any model name not starting with Column is treated as a row model.
            if (names[0].startsWith("Column")) {
              LayoutColumn column = ((IdRegistry)context.getBinding(IdRegistry.class)).findColumn(id);
              if (column != null) {
                Node positionNode = map.getNamedItem("verticalPosition");
                if (positionNode != null) {
                  double position = Double.parseDouble(positionNode.getNodeValue());
                  // Column labels need verticalPosition, while row labels need horizontalPosition.
                  label.setModelAndValue(new ColumnLabelModel(offset), ColumnLabelModel.create(column, inside, position));

                } else {
                  // Each missing attribute or unresolved id ends in an unchecked
                  // IllegalArgumentException that names the element involved, instead of a
                  // DeserializationException.
                  throw new IllegalArgumentException(
                          "Missing \"verticalPosition\" attribute for node "
                          + names[1] + ".");
                }
              } else {
                throw new IllegalArgumentException(
                        "Missing column for label (column id: " + id + ").");
              }
            } else {
              PathList row = ((IdRegistry)context.getBinding(IdRegistry.class)).findRow(id);
              if (row != null) {
                Node positionNode = map.getNamedItem("horizontalPosition");
                if (positionNode != null) {
                  double position = Double.parseDouble(positionNode.getNodeValue());
                  label.setModelAndValue(new RowLabelModel(offset), RowLabelModel.create(row, inside, position));
                } else {
                  throw new IllegalArgumentException(
                          "Missing \"horizontalPosition\" attribute for node "
                          + names[1] + ".");
                }
              } else {
                throw new IllegalArgumentException(
                        "Missing row for label (row id: " + id + ").");
              }
            }
          } else {
            throw new IllegalArgumentException(
                    "Missing \"inside\" attribute for node " + names[1] + ".");
          }
        } else {
          throw new IllegalArgumentException(
                  "Missing \"id\" attribute for node " + names[1] + ".");
        }
      } else {
        throw new IllegalArgumentException(
                "Missing \"offset\" attribute for node " + names[0] + ".");
      }
    } else {
      throw new IllegalArgumentException(
              "Model parameter not applicable for label model.");
    }
  }

  /**
   * Context and node are ignored here; the label's model is set later in applyModelAttributes.
   */
  protected CanvasLabel createLabel(
          DeserializationContext context, Node node) {
    CanvasLabel label = factory.newLabel();
    return label;
  }
}
