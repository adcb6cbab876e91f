package app.overlay;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.EdgeList;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.PathIterator;

/**
 * What a graph of the view holds at a world point: the nodes, edges, bends, node and edge labels
 * and ports there, topmost first. The single-item getters give the topmost hit of each kind.
 */
public class Envelope {
   private final List nodes = new ArrayList();
   private final List edges = new ArrayList();
   private final List bends = new ArrayList();
   private final List nodeLabels = new ArrayList();
   private final List edgeLabels = new ArrayList();
   private final List ports = new ArrayList();
   private final double x;
   private final double y;

   /** Tests every item of the graph, in paint order from the top. */
   public Envelope(EditableValue graph, double x, double y) {
      this(graph, new EdgeDirection().iterateReverse(graph, 3), x, y, false);
   }

   /**
    * Tests the nodes and edges the iterator gives, topmost first; with firstHit, the test stops at
    * the first item that is hit.
    */
   public Envelope(EditableValue graph, Iterator items, double x, double y, boolean firstHit) {
      this.x = x;
      this.y = y;
      if (graph == null)
         return;
      while (items.hasNext() && !(firstHit && !isEmpty())) {
         Object item = items.next();
         if (item instanceof Node)
            testNode(graph, (Node) item);
         else if (item instanceof Arc)
            testEdge(graph, (Arc) item);
      }
   }

   private void testNode(EditableValue graph, Node n) {
      ConnectionEnd r = graph.getRealizer(n);
      for (Iterator it = r.decorations(); it.hasNext(); ) {
         NodePort port = (NodePort) it.next();
         if (port.contains(x, y))
            ports.add(port);
      }
      for (int i = 0; i < r.getLabelCount(); i++)
         if (r.getLabel(i).contains(x, y))
            nodeLabels.add(r.getLabel(i));
      if (r.contains(x, y))
         nodes.add(n);
   }

   private void testEdge(EditableValue graph, Arc a) {
      ConnectorBase c = graph.getRealizer(a);
      Bend b = c.findBend(x, y);
      if (b != null)
         bends.add(b);
      for (int i = 0; i < c.getLabelCount(); i++)
         if (c.getLabel(i).contains(x, y))
            edgeLabels.add(c.getLabel(i));
      if (c.isHittable() && c.hitsPoint(x, y))
         edges.add(a);
   }

   public double getX() { return x; }
   public double getY() { return y; }

   public boolean isEmpty() {
      return nodes.isEmpty() && edges.isEmpty() && bends.isEmpty() && nodeLabels.isEmpty()
            && edgeLabels.isEmpty() && ports.isEmpty();
   }

   private static Object first(List l) {
      return l.isEmpty() ? null : l.get(0);
   }

   public Node getNode() { return (Node) first(nodes); }
   public Arc getEdge() { return (Arc) first(edges); }
   public Bend getBend() { return (Bend) first(bends); }
   public CanvasLabel getNodeLabel() { return (CanvasLabel) first(nodeLabels); }
   public EdgeLabel getEdgeLabel() { return (EdgeLabel) first(edgeLabels); }
   public NodePort getPort() { return (NodePort) first(ports); }

   public boolean isNodeHit() { return !nodes.isEmpty(); }
   public boolean isEdgeHit() { return !edges.isEmpty(); }
   public boolean isBendHit() { return !bends.isEmpty(); }
   public boolean isNodeLabelHit() { return !nodeLabels.isEmpty(); }
   public boolean isEdgeLabelHit() { return !edgeLabels.isEmpty(); }
   public boolean isPortHit() { return !ports.isEmpty(); }
   public boolean hasNodes() { return isNodeHit(); }

   /** The edge is hit on its path, not through one of its bends or labels. */
   public boolean isDirectEdge() {
      return isEdgeHit() && bends.isEmpty() && edgeLabels.isEmpty();
   }

   /** The nodes hit, topmost first. */
   public PathIterator iterator() {
      EdgeList l = new EdgeList();
      for (int i = 0; i < nodes.size(); i++)
         l.append(nodes.get(i));
      return l.newCursor();
   }
}
