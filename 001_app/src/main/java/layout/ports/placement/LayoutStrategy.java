/*
 * Contract for reordering the nodes of each row; NodeSorter implements it.
 */
package layout.ports.placement;

import app.layout2.LayoutGraph;

public interface LayoutStrategy {
   void sortNodes(LayoutGraph graph, Rows rows, NodeEdgeInfoProvider edgeInfo, GraphEditor editor);
}
