/*
 * Copies tree selection changes onto the graphs that hold the selected nodes: each added path
 * selects its Node in that node's graph, each removed path deselects it, and every graph touched
 * is refreshed once at the end. Paths that end in something other than a Node, and nodes with no
 * graph, are skipped.
 */
package app.graph.group;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import app.graph.ArcIterator;
import app.graph.Node;
import app.overlay.EditableValue;

class TreeSelectionSyncListener implements TreeSelectionListener {
    TreeSelectionSyncListener(GraphSelectionModel model) {
        this.selectionModel = model;
    }

    public void valueChanged(TreeSelectionEvent event) {
        /* mirror the tree selection onto the node selection of the
         * graphs and refresh the graphs that changed. */
        TreePath[] paths = event.getPaths();
        // A set is used so that a graph touched by several paths is refreshed only once.
        Set repaint = new HashSet();

        for (int i = 0; i < paths.length; i++) {
            Object value = paths[i].getLastPathComponent();
            if (value instanceof Node) {
                Node node = (Node) value;
                EditableValue graph = (EditableValue) node.getGraph();

                if (graph != null) {
                    if (event.isAddedPath(paths[i])) {
                        // A node that is already selected is skipped, which leaves its graph's
                        // arcs as they are and adds no refresh.
                        if (graph.isSelected(node)) {
                            continue;
                        }

                        /* deselect arcs. */
                        if (!GraphSelectionModel.isModelUpdating(selectionModel)) {
                            // Arcs are cleared only while the selection model is not itself
                            // updating.
                            for (ArcIterator links = graph.getArcs();
                                 links.hasNext(); links.next()){
                                graph.setSelected(links.getNode(), false);
                            }
                        }

                        /* make node selected. */
                        graph.setSelected(node, true);
                        repaint.add(graph);
                    }
                    else if (graph.isSelected(node)) {
                        graph.setSelected(node, false);
                        repaint.add(graph);
                    }
                }
            }
        }
        if (repaint.size() > 0) {
            for (Iterator i = repaint.iterator(); i.hasNext();) {
                ((EditableValue) i.next()).refresh();
            }
        }
    }

    private final GraphSelectionModel selectionModel;
}
