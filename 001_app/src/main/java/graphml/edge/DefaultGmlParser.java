package graphml.edge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.graph.Node;
import app.overlay.CanvasLabel;
import app.overlay.ConnectionEnd;
import app.overlay.EditableValue;
import app.overlay.NodeElement;
import app.overlay.NodeRealizer;
import app.overlay.Strokes;
import io.graphml.GmlFormat;

/**
 * The default way GML becomes a graph of the view: the graph list holds node lists (an id, a label,
 * graphics and label graphics) and edge lists (read by {@link EdgeElementHandler}).
 */
public class DefaultGmlParser implements GmlParserFactory {
   public GraphmlWriter create(EditableValue graph) {
      ElementHandler root = new ElementHandler();
      root.addChild("graph", new GraphHandler(graph));
      return root;
   }

   /** The graph list: its node and edge lists. */
   static class GraphHandler extends ElementHandler {
      final Map nodes = new HashMap();
      final Map edges = new HashMap();

      GraphHandler(EditableValue graph) {
         addChild("node", new NodeHandler(graph, nodes));
         addChild("edge", new EdgeElementHandler(graph, nodes, edges));
      }
   }

   /** A node list: the node gets a shape realizer from its graphics and labels. */
   static class NodeHandler extends ElementHandler {
      private final EditableValue graph;
      private final Map nodes;
      private final ElementHandler graphics = new ElementHandler();
      private final SweepLine labelGraphics = new SweepLine();
      private final List labels = new ArrayList();

      NodeHandler(EditableValue graph, Map nodes) {
         this.graph = graph;
         this.nodes = nodes;
         addChild("graphics", graphics);
         addChild("LabelGraphics", labelGraphics);
      }

      public void reset() {
         super.reset();
         graphics.reset();
         labels.clear();
      }

      public void childCompleted(ElementHandler child) {
         if (child == labelGraphics) {
            labels.add(labelGraphics.getValue());
            labelGraphics.clear();
         }
      }

      public void finish() {
         NodeRealizer r = new NodeRealizer();
         if (graph.getDefaultNodeRealizer() instanceof NodeRealizer)
            r = (NodeRealizer) graph.getDefaultNodeRealizer().copy();
         double w = graphics.getDoubleAttributeOr("w", r.getWidth());
         double h = graphics.getDoubleAttributeOr("h", r.getHeight());
         r.setSize(w, h);
         r.setCenter(graphics.getDoubleAttribute("x"), graphics.getDoubleAttribute("y"));
         if (graphics.getAttributes().containsKey("type"))
            r.setShapeType(NodeRealizer.shapeOf(graphics.getStringAttribute("type")));
         if (graphics.getAttributes().containsKey("fill"))
            r.setFillColor(GmlFormat.hexToColor(graphics.getStringAttribute("fill")));
         if (graphics.getAttributes().containsKey("fill2"))
            r.setFillColor2(GmlFormat.hexToColor(graphics.getStringAttribute("fill2")));
         if (graphics.getAttributes().containsKey("outline"))
            r.setLineColor(GmlFormat.hexToColor(graphics.getStringAttribute("outline")));
         if (graphics.getAttributes().containsKey("hasOutline") && !graphics.getBooleanAttribute("hasOutline"))
            r.setLineColor(null);
         if (graphics.getAttributes().containsKey("outlineWidth"))
            r.setLineType(Strokes.create(graphics.getIntAttribute("outlineWidth"), Strokes.LINE_STYLE));
         Node node = graph.createNode(r);
         String label = getStringAttribute("label");
         for (int i = 0; i < labels.size(); i++) {
            labelGraphics.apply((Map) labels.get(i));
            CanvasLabel l = i < r.getLabelCount() ? r.getLabel(i) : r.createLabel();
            if (i >= r.getLabelCount())
               r.addLabel(l);
            labelGraphics.applyText(l);
            String anchor = labelGraphics.getStringAttribute("anchor");
            if ("free".equals(anchor))
               l.setLocation(labelGraphics.getDoubleAttribute("x"), labelGraphics.getDoubleAttribute("y"));
            else if (anchor.length() > 0)
               l.setPosition(NodeLabelCodes.positionCode(anchor));
            l.refresh();
         }
         if (labels.isEmpty() && label.length() > 0)
            r.setLabelText(label);
         Object id = attributes.get("id");
         if (id != null)
            nodes.put(id, node);
      }
   }
}
