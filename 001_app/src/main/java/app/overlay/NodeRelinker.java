/*
 * Keeps a set of nodes, held in the inherited edges collection, and moves or copies them into
 * another graph. For each node, the editor first tries to relink it into the target. Nodes it
 * cannot place are gathered and copied into the target in one batch by a filtered copier. copy
 * then builds a new relinker over the target from the resolved counterparts, while remove relinks
 * without building one.
 */
package app.overlay;

import app.config.CopyFactory;
import app.graph.Bundle;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;

final class NodeRelinker extends AbstractEdgeCollector {
   private final GraphEditor editor;

   /**
    * Collector over a graph only; copy uses this form for the new target-side relinker.
    */
   NodeRelinker(GraphEditor editor, Graph graph) {
      super(graph);
      this.editor = editor;
   }

   NodeRelinker(GraphEditor editor, Graph graph, Node node) {
      super(graph, node);
      this.editor = editor;
   }

   public EdgeCollector copy(Graph target) {
      NodeRelinker copy = new NodeRelinker(this.editor, target);
      this.relinkChildren(target, copy);
      return copy;
   }

   /**
    * Relinks the nodes into the target but passes no new collector, so no counterpart set is
    * built.
    */
   public void remove(Graph target) {
      this.relinkChildren(target, null);
   }

   private void relinkChildren(Graph target, NodeRelinker copy) {
      boolean enabled = ConnectionEnd.ENABLED;
      Bundle pending = new Bundle();
      NodeIterator cursor = this.edges.newCursor();
      Node node = null;
      Node relinked = null;

      while (cursor.hasNext()) {
         node = cursor.getFirst();
         relinked = GraphEditor.relinkNode(this.editor, this.graph, node, target);
         if (enabled) {
            break;
         }

         // No counterpart from the editor, so the node is queued to be copied.
         if (relinked == null) {
            pending.add(node);
         } else if (relinked.getGraph() == null) {
            // A counterpart that belongs to no graph is put back into the target directly.
            target.reInsertNode(relinked);
         } else if (relinked.getGraph() != target) {
            // A counterpart that sits in some other graph is also queued to be copied.
            pending.add(node);
            if (enabled) {
               pending.add(node);
            }
         }

         cursor.advance();
      }

      if (!pending.isEmpty()) {
         // The factory and edge helper are made by the editor for this target, then used to copy
         // the queued nodes from this graph into it.
         CopyFactory factory = GraphEditor.createCopyFactory(this.editor, target);
         Edge2 edgeHelper = GraphEditor.createEdgeHelper(this.editor, target);
         new FilteredGraphCopier(this.editor, factory, edgeHelper).copyEdgesInto(this.graph, pending.newCursor(), target, null);
      }

      if (copy != null) {
         cursor = this.edges.newCursor();

         while (cursor.hasNext()) {
            // Second pass: each original node is resolved to its counterpart in the target; only
            // the ones found are added to the copy.
            node = GraphEditor.resolveNode(this.editor, this.graph, cursor.getFirst(), target);
            if (node != null) {
               copy.addEdge(node);
            }

            cursor.advance();
            if (enabled) {
               break;
            }
         }
      }
   }
}
