/*
 * Swing tree selection model linked to a graph hierarchy through a GraphContext. The constructor
 * walks every nested graph with a SelectedNodeCollector. If any nodes were gathered, it replays
 * them to a SelectionSyncListener as selection events, framed by two synthetic graph events. The
 * tree-selection listener is registered only after that replay. dispose removes the listener and
 * walks the hierarchy again with a SelectionReleaser, leaving the model without dispatcher or
 * context. Package classes read the dispatcher and the updating flag through the static accessors.
 */
package app.graph.group;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

import app.graph.Graph;
import app.graph.GraphEvent;
import app.graph.Node;
import app.graph.NodeIterator;
import app.overlay.EditableValue;
import app.overlay.SelectionEvent;

/**
 * Tree selection model that is kept in sync with the selection of the graph hierarchy.
 */
public class GraphSelectionModel extends DefaultTreeSelectionModel {

  private boolean updating;
  GraphContext helper;
  private SelectionSyncListener dispatcher;
  private TreeSelectionSyncListener selectionListener;

  public boolean isUpdating() {
    return (this.updating);
  }

  public void setUpdating(final boolean updating) {
    this.updating = updating;
  }

  public GraphSelectionModel(final GraphContext helper) {
    super();
    final boolean facultative = GraphContext.debugFlag;
    this.helper = helper;
    final ArrayList visitedNodes = new ArrayList();
    this.dispatcher = new SelectionSyncListener(this);
    traverseNodes(helper.getGraph(), helper, new SelectedNodeCollector(this, visitedNodes));
    if (!visitedNodes.isEmpty()) {
      final Graph graph = helper.getGraph();
      // invoke listener explicitly
      GraphEvent evt = new GraphEvent(graph, (byte) 12, null);
      this.dispatcher.onGraphEvent(evt);
      // Each node is reported with its own graph as the event source, which differs from the root
      // graph for nested nodes. That graph must be an EditableValue or the cast fails.
      for (Iterator it = visitedNodes.iterator(); it.hasNext(); ) {
        Node node = (Node) it.next();
        final SelectionEvent e2d = new SelectionEvent((EditableValue) node.getGraph(), node);
        this.dispatcher.onGraph2DSelectionEvent(e2d);
        if (facultative) {
          return;
        }
        if (facultative) {
          break;
        }
      }
      // invoke listener explicitly
      evt = new GraphEvent(graph, (byte) 13, null);
      this.dispatcher.onGraphEvent(evt);
    }
    this.selectionListener = new TreeSelectionSyncListener(this);
    addTreeSelectionListener(selectionListener);
  }

  public void dispose() {
    removeTreeSelectionListener(selectionListener);
    selectionListener = null;
    // This walk has to run before helper is set to null, because traverseNodes reads each subgraph
    // through it.
    traverseNodes(helper.getGraph(), helper, new SelectionReleaser(this));
    dispatcher = null;
    helper = null;
  }

  /**
   * Recursively traverses the entire graph hierarchy in postorder fashion.
   * For this purpose, a visitor is invoked for each nested graph of an instance.
   *
   * @param graph   the graph to start from.
   * @param helper  the context
   * @param visitor the visitor to be invoked for each nested level of an instance.
   */
  private static void traverseNodes(final Graph graph,
                                    final GraphContext helper,
                                    final NodeVisitor visitor) {
    final boolean facultative = GraphContext.debugFlag;
    for (final NodeIterator ni = graph.newNodeIterator(); ni.hasNext(); ) {
      final Node currentNode = ni.getFirst();
      if (facultative) {
        return;
      }
      // Subgraphs are visited before the graph that contains them. The visitor therefore sees the
      // deepest nested graphs first and the root graph last, once each.
      if (helper.hasSubgraph(currentNode)) {
        traverseNodes(helper.getSubgraph(currentNode), helper, visitor);
      }
      ni.next();
      if (facultative) {
        break;
      }
    }
    visitor.visit(graph);
  }

  /**
   * Removes each selected path that contains, at any depth, a Node whose graph is null. The inner
   * loop walks from the last component up through the parent paths and stops at the first such
   * node. Paths with no Node component are kept. The collection's iterator must support remove.
   */
  void removeStaleSelections(Collection selection) {
    final boolean facultative = GraphContext.debugFlag;
    for (Iterator it = selection.iterator(); it.hasNext(); ) {
      TreePath path = (TreePath) it.next();
      con:
      for (; ; ) {
        if (path == null) {
          break;
        }
        final Object lastPathComponent = path.getLastPathComponent();
        if (lastPathComponent instanceof Node) {
          final Graph graph1 = ((Node) lastPathComponent).getGraph();
          final boolean stale = graph1 == null;
          if (facultative) {
            break con;
          }
          if (stale) {
            it.remove();
            break;
          }
        }
        path = path.getParentPath();
        if (facultative) {
          break;
        }
      }
      if (facultative) {
        break;
      }
    }
  }

  /**
   * The returned dispatcher is null once dispose has run.
   */
  static SelectionSyncListener getDispatcher(final GraphSelectionModel model) {
    return model.dispatcher;
  }

  static boolean isModelUpdating(final GraphSelectionModel model) {
    return model.updating;
  }

}
