/*
 * Copies graphs whose nodes and arcs carry EditableValue data, duplicating each element's data as
 * the element is created in the target graph. Each create method checks whether the source
 * element's graph is an EditableValue. If it is, the method reads the data with dataOf, copies it
 * through cloneEnd or cloneData, and passes the copy to the target's createNode or createEdge;
 * otherwise it creates a plain element or hands off to a shared GraphCopier. Whenever the source
 * graph is an EditableValue, the target graph is cast to EditableValue as well.
 */
package app.overlay;

import app.config.CopyFactory;
import app.graph.Arc;
import app.graph.Graph;
import app.graph.DataGraphFactory;
import app.graph.Node;
import app.layout2.GraphCopier;
import java.util.Map;

public class CloningFactory implements CopyFactory, DataGraphFactory {
   /**
    * Shared fallback used for elements whose graph is not an EditableValue.
    */
   private static final CopyFactory defaultCopier = new GraphCopier();

   public Graph createGraph(Object source) {
      // Copy-constructs from an EditableValue source; any other source, null included, yields an
      // empty EditableValue.
      return (Graph)(source instanceof EditableValue ? new EditableValue((EditableValue)source) : new EditableValue());
   }

   public Node createNode2(Graph graph, Object source) {
      if (source instanceof Node) {
         Node node = (Node)source;
         if (node.getGraph() instanceof EditableValue) {
            EditableValue sourceGraph = (EditableValue)node.getGraph();
            return ((EditableValue)graph).createNode(this.cloneEnd(sourceGraph.dataOf(node)));
         }
      }

      return graph.createNode();
   }

   public Arc createEdge(Graph graph, Node source, Node target, Object original) {
      if (original instanceof Arc) {
         Arc arc = (Arc)original;
         if (arc.getGraph() instanceof EditableValue) {
            EditableValue sourceGraph = (EditableValue)arc.getGraph();
            return ((EditableValue)graph).createEdge(source, target, this.cloneData(sourceGraph.dataOf(arc)));
         }
      }

      return graph.createEdge(source, target);
   }

   /**
    * Subclass hook for arc data; by default it returns data.copy().
    */
   protected ConnectorBase cloneData(ConnectorBase data) {
      return data.copy();
   }

   public Node createNode(Graph graph, Node node) {
      Graph sourceGraph = node.getGraph();
      return sourceGraph instanceof EditableValue ? ((EditableValue)graph).createNode(this.cloneEnd(((EditableValue)sourceGraph).dataOf(node))) : defaultCopier.createNode(graph, node);
   }

   /**
    * Node-data counterpart of cloneData; by default it returns end.copy().
    */
   protected ConnectionEnd cloneEnd(ConnectionEnd end) {
      return end.copy();
   }

   public Arc createEdge(Graph graph, Node source, Node target, Arc arc) {
      Graph sourceGraph = arc.getGraph();
      return sourceGraph instanceof EditableValue ? ((EditableValue)graph).createEdge(source, target, this.cloneData(((EditableValue)sourceGraph).dataOf(arc))) : defaultCopier.createEdge(graph, source, target, arc);
   }

   public void beforeCopy(Graph source, Graph target) {
   }

   public void afterCopy(Graph source, Graph target, Map nodeMap, Map edgeMap) {
   }

   public Graph createGraph() {
      return new EditableValue();
   }
}
