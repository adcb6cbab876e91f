package app.layout.graph;

import java.util.HashMap;

import app.geom.Distance;

/**
 * Mapping of a graph subgroup (GraphGroup), within the positions of rows and columns of a grid
 * structure defined for the group of graphs at this level.
 *
 */
class Subgraph extends CellGrid {

    /*========================================================
     * PRIVATE DATA MEMBERS
     *========================================================*/

    private final HashMap parentToChild = new HashMap();
    private final HashMap childToParent = new HashMap();


    /*========================================================
     * CONSTRUCTOR
     *========================================================*/

    /**
     * Defines a subgraph within a defined grid element based
     * on the graph extent.
     *
     * @param grid defined by all the parent level graphs
     * @param ge extent of this subgraph within the parent grid.
     */
    Subgraph(CellGrid grid, GraphExtent ge) {
        // The child grid is sized by the extent's inclusive spans, which are at least 1 each.
        super(ge.getLayerSpan(), ge.getPositionSpan());
        mapElements(grid, ge.getMinLayer(), ge.getMinPosition());
    }


    /*========================================================
     * METHOD .... Mapping of Child Bundle to the Parent
     *========================================================*/


    private void mapElements(CellGrid grid, int layerOffset, int positionOffset) {

        // Cells are paired with parents by list order, so the child's ix-th cell maps to parent
        // cell layerOffset + ix. The parent grid must hold at least that many cells past the
        // offset.
        GridCell[] childNodeArray = (GridCell[]) getCells().toArray(new GridCell[getNodeCount()]);
        for (int ix = 0; ix < getNodeCount(); ++ix) {
            GridCell parent = grid.getCell(layerOffset + ix);
            GridCell child = childNodeArray[ix];
            GroupLayout.bindToParent(child, parent);

            // Parent cells and parent columns share one map. This relies on a cell key never being
            // equal to a column key.
            parentToChild.put(parent, child);
            childToParent.put(child, parent);
        }

        // Columns are mapped the same way, with child column ix going to parent column
        // positionOffset + ix.
        GridColumn[] childEdgeArray = (GridColumn[]) getColumns().toArray(new GridColumn[getEdgeCount()]);
        for (int ix = 0; ix < getEdgeCount(); ++ix) {
            GridColumn parent = grid.getColumn(positionOffset + ix);
            GridColumn child = childEdgeArray[ix];
            GroupLayout.bindToParent(child, parent);

            parentToChild.put(parent, child);
            childToParent.put(child, parent);
        }
    }


    /**
     * Identifies the specialized case where a child subgraph contains only one
     * cell and one column.
     * @return true if the sub grp only contains one node pair.
     */
    public boolean isSingleNodeAndEdge() {
        return (getNodeCount() == 1 && getEdgeCount() == 1);
    }


    public GridCell getChildNode(GridCell parentNode) {
        // Returns null when the parent lies outside this subgraph's extent.
        return (GridCell) parentToChild.get(parentNode);
    }


    public GridColumn getChildEdge(GridColumn parentColumn) {
        return (GridColumn) parentToChild.get(parentColumn);
    }


    public GridCell getParentNode(GridCell myNode) {
        return (GridCell) childToParent.get(myNode);
    }


    public GridColumn getParentEdge(GridColumn myColumn) {
        return (GridColumn) childToParent.get(myColumn);
    }


    /**
     * Gets the position given by the first column and the first cell of this subgraph.
     * @return position of the first column and cell.
     */
    public Distance getPositionOfSingle() {
        // Cell 0 and column 0 always exist, because the spans are at least 1.
        GridColumn column = getColumn(0);
        GridCell node = getCell(0);
        return new Distance(column.getCoordinate(), node.getCoordinate());
    }

    /**
     * Gets the number of nodes defined by this child subgraph.
     */
    public int getNodeCount() {
        return getCells().size();
    }


    /**
     * Gets the number of edges defined by this child subgraph.
     */
    public int getEdgeCount() {
        return getColumns().size();
    }

}
