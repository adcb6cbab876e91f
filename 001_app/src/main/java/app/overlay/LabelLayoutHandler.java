/*
 * Adapts an EditableValue to the LayoutContext interface so layout code can create, attach and add
 * node and edge labels on it. Every method reaches the graph through getLayoutGraph, casts it back
 * to EditableValue and works on the node's ConnectionEnd or the arc's ConnectorBase. Nodes accept
 * only CanvasLabel objects and arcs only EdgeLabel objects; any other layout object raises
 * IllegalArgumentException.
 */
package app.overlay;

import java.awt.Insets;

import app.geom.DoubleRect;
import app.graph.Arc;
import app.graph.Node;
import app.layout2.EdgeCostModel;
import app.layout2.EventPoint;
import app.layout2.FreeModel;
import app.layout2.GraphSource;
import app.layout2.LabelModel;
import app.layout2.LayoutContext;
import app.layout2.LayoutGraph;
import app.layout2.RadialLabelPlacer;
import app.layout2.Vertex;

class LabelLayoutHandler implements LayoutContext {
   private final EditableValue editable;

   LabelLayoutHandler(EditableValue editable) {
      this.editable = editable;
   }

   public LayoutGraph getLayoutGraph() {
      return this.editable;
   }

   public void setNodeLayout(Node node, GraphSource layout) {
      // A label is refused when its current host already lists it by identity. A label whose host
      // is null, or whose host does not list it, passes and is attached to the end of the given
      // node.
      if (layout instanceof CanvasLabel) {
         CanvasLabel label = (CanvasLabel)layout;
         ConnectionEnd end = label.getHost();
         if (end != null) {
            int i = 0;

            for(int count = end.getLabelCount(); i < count; ++i) {
               if (end.getLabel(i) == label) {
                  throw new IllegalArgumentException("NodeLabelLayout already added!");
               }
            }
         }

         end = ((EditableValue) this.getLayoutGraph()).getNodeEnd(node);
         end.attachLabel(label);
      } else {
         throw new IllegalArgumentException(layout + " is not instance of y.view.NodeLabel");
      }
   }

   public void setEdgeLayout(Arc arc, Vertex vertex) {
      // Same rule as setNodeLayout, applied to edge labels and the arc's connector.
      if (vertex instanceof EdgeLabel) {
         EdgeLabel edgeLabel = (EdgeLabel) vertex;
         ConnectorBase edgeConnector = edgeLabel.getHost();
         if (edgeConnector != null) {
            int i = 0;

            for (int count = edgeConnector.getLabelCount(); i < count; ++i) {
               if (edgeConnector.getLabel(i) == edgeLabel) {
                  throw new IllegalArgumentException("EdgeLabelLayout already added!");
               }
            }
         }

         edgeConnector = ((EditableValue) this.getLayoutGraph()).getEdgeConnector(arc);
         edgeConnector.attachLabel(edgeLabel);
      } else {
         throw new IllegalArgumentException(vertex + " is not instance of y.view.EdgeLabel");
      }
   }

   /**
    * Unlike setNodeLayout, this goes through addLabel and makes no check for a label already held
    * by a host.
    */
   public void addNodeLayout(Node node, GraphSource graphSource) {
      if (graphSource instanceof CanvasLabel) {
         ConnectionEnd end = ((EditableValue) getLayoutGraph()).getNodeEnd(node);
         end.addLabel((CanvasLabel)graphSource);
      } else {
         throw new IllegalArgumentException(graphSource + " is not instance of y.view.NodeLabel");
      }
   }

  public GraphSource createNodeLayout(Node node, DoubleRect doubleRect) {
      // Defaults to a FreeModel for the label's model value.
      return this.createNodeLayoutWithStyle(node, doubleRect, new FreeModel());
    }

   public GraphSource createNodeLayoutWithStyle(Node node, DoubleRect doubleRect, LabelModel labelModel) {
      EditableValue editableValue = (EditableValue)this.getLayoutGraph();
      ConnectionEnd connectionEnd = editableValue.getNodeEnd(node);
      Object value;
      // The new label comes from the node's end and gets position code 4 and zero insets. It takes
      // its size from the rectangle and stores the value the model derives from the rectangle and
      // the node's box.
      CanvasLabel nodeLabel = connectionEnd.newLabel();

      nodeLabel.setPosition((byte) 4);
      nodeLabel.setValue(new Insets(0, 0, 0, 0));

      nodeLabel.setSize(doubleRect.getWidth(), doubleRect.getHeight());
      LabelModel factory = labelModel;
      value = factory.toLabelValue(doubleRect, editableValue.nodeBoxOf(node));
      nodeLabel.setModelAndValue(factory, value);
      return nodeLabel;
   }

   public void addEdgeLayout(Arc arc, Vertex vertex) {
      if (vertex instanceof EdgeLabel) {
         ConnectorBase connector = ((EditableValue) getLayoutGraph()).getEdgeConnector(arc);
         connector.addLabel((EdgeLabel)vertex);
      } else {
         throw new IllegalArgumentException(vertex + " is not instance of y.view.EdgeLabel");
      }
   }

   public Vertex createEdgeLayout(Arc arc, DoubleRect doubleRect) {
      // Defaults to a RadialLabelPlacer as the cost model and passes no event point.
      return this.createEdgeLayoutWithPath(arc, doubleRect, new RadialLabelPlacer(), null);
   }

    public Vertex createEdgeLayoutWithPath(Arc arc, DoubleRect edgeLabelModel, EdgeCostModel edgeCostModel, EventPoint eventPoint) {
        EditableValue editableValue = (EditableValue)this.getLayoutGraph();
        Arc graphArc = arc;
        ConnectorBase connector = editableValue.getEdgeConnector(graphArc);
        Object value;
        EdgeLabel edgeLabel = connector.newLabel();

        edgeLabel.setPosition((byte) 4);
        edgeLabel.setValue(new Insets(0, 0, 0, 0));

        edgeLabel.setSize(edgeLabelModel.getWidth(), edgeLabelModel.getHeight());
        EdgeCostModel costModel = edgeCostModel;
        // The model value is derived from the label rectangle, the arc's points and the boxes of
        // its source and target nodes.
        value = costModel.computePolarData(edgeLabelModel, editableValue.getEdgePoints(arc), editableValue.getNodeBox(arc.getSource()), editableValue.getNodeBox(arc.getTarget()));
        edgeLabel.setModelAndValue(costModel, value);
        // With null, the label keeps whatever event point it already has.
        if (eventPoint != null) {
            edgeLabel.setEventPoint(eventPoint);
        }

        return edgeLabel;
    }

   // Access constructor; the second argument is not used.
    LabelLayoutHandler(EditableValue editableValue, UnusedToken stub) {
      this(editableValue);

   }
}
