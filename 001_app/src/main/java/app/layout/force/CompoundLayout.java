/*
 * Lays a graph out cell by cell on a grid of columns and rows attached to the graph, running the
 * wrapped core layouter once per occupied cell. doLayout first gives each top-level node of a
 * GroupingTree a Placement (a column and row pair) and copies a group's placement to its whole
 * subtree. It then runs the core layout once for each distinct placement under a Tracker and
 * records a PlacementWork per run. Finally it grows columns and rows to fit those results,
 * restacks them from zero and applies each PlacementWork; without a grid the core layouter simply
 * runs on the whole graph.
 */
package app.layout.force;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

import app.config.IntMaps;
import app.config.Tracker;
import app.geom.Distance;
import app.geom.Rect;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.EdgeList;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.PathIterator;
import app.layout2.CoreLayouter;
import app.layout2.LayoutGraph;
import app.layout.graph.CellGrid;
import app.layout.graph.GridCell;
import app.layout.graph.GridColumn;
import app.layout.graph.NodeEdgeMatching;
import app.layout.graph.NodeEdgePair;
import app.layout2.routing.GroupingTree;
import app.layout2.DelegatingLayouter;

public class CompoundLayout extends DelegatingLayouter {
    /**
     * When true, nodes are placed by where their center lies; when false, a sorted matching gives
     * its first pair and a node with no matching goes to column 0, row 0.
     */
    private boolean compound = true;

    public CompoundLayout(CoreLayouter core) {
        super(core);
    }

    public boolean isCompound() {
        return this.compound;
    }

    public void setCompound(boolean compound) {
        this.compound = compound;
    }

    @Override
    public boolean canLayout(LayoutGraph graph) {
        // The core layouter must exist and accept the graph, because doLayout hands the graph to
        // it either whole or once per cell.
        CoreLayouter core = getCoreLayouter();
        return getCoreLayouter() != null && core.canLayout(graph);
    }

    /**
     * The column supplies the horizontal start and size and the row the vertical ones;
     * findPlacement passes a pair's edge as the column and its node as the row.
     */
    private static Rect rectOf(GridColumn column, GridCell row) {
        return new Rect(column.getStart(), row.getStart(), column.getSize(), row.getSize());
    }

    /**
     * Returns the placement of the first pair whose cell contains the point, falling back to the
     * first pair when none does; the collection must not be empty, since the fallback calls
     * iterator().next(), which throws NoSuchElementException on an empty collection.
     */
    private static Placement findPlacement(Distance point, Collection pairs) {
        int trace = ForceLayoutSettings.trace;
        for (Object candidate : pairs) {
            while (true) {
                NodeEdgePair pair = (NodeEdgePair) candidate;
                if (!rectOf(pair.getEdge(), pair.getNode()).contains(point)) {
                    break;
                }
                candidate = new Placement(pair);
                if (trace == 0) {
                    return (Placement) candidate;
                }
            }
        }
        return new Placement((NodeEdgePair) pairs.iterator().next());
    }

    /**
     * Half-open test: with start 10 and size 20, x 10 is inside and x 30 is not, so a point on a
     * shared border belongs only to the later column.
     */
    private static boolean columnContains(GridColumn column, Distance point) {
        return point.x >= column.getStart() && point.x < column.getStart() + column.getSize();
    }

    private static boolean cellContains(GridCell row, Distance point) {
        return point.y >= row.getStart() && point.y < row.getStart() + row.getSize();
    }

    /**
     * With trace at 0, picks the first column whose span holds point.x and, separately, the first
     * row whose span holds point.y; either one falls back to index 0 when nothing matches, so a
     * point outside the grid still lands in the first column or row.
     */
    private static Placement findPlacementInGrid(Distance point, CellGrid grid) {
        int trace = ForceLayoutSettings.trace;
        GridColumn column = grid.column(0);
        PathIterator columnIt = grid.columns().cursor();
        while (true) {
            if (columnIt.hasNext()) {
                GridColumn candidate = (GridColumn) columnIt.current();
                if (columnContains(candidate, point)) {
                    column = candidate;
                    if (trace == 0) {
                        break;
                    }
                }
                columnIt.advance();
                if (trace != 0) {
                    break;
                }
            } else {
                break;
            }
        }
        GridCell row = grid.row(0);
        PathIterator rowIt = grid.rows().cursor();
        while (true) {
            if (rowIt.hasNext()) {
                GridCell candidate = (GridCell) rowIt.current();
                if (cellContains(candidate, point)) {
                    row = candidate;
                    if (trace == 0) {
                        break;
                    }
                }
                rowIt.advance();
                if (trace != 0) {
                    break;
                }
            } else {
                break;
            }
        }
        return new Placement(column, row);
    }

    /**
     * Resolution order: a group node takes the first pair of its first child's matching; otherwise
     * the node's own matching decides, by center when compound is on and the matching is sorted,
     * else by its first pair; a node with no matching is located in the grid by its center, or put
     * in cell (0, 0) when compound is off. A group whose first child has no matching falls through
     * to its own entry.
     */
    private Placement placementOf(Node node, LayoutGraph graph, CellGrid grid, GroupingTree routes) {
        Attributes matchings = graph.getAttributes(CellGrid.MATCHING_KEY);
        if (routes.isGroupNode(node)) {
            Bundle targets = routes.getChildren(node);
            if (!targets.isEmpty() && matchings.get(targets.getFirst()) != null) {
                NodeEdgeMatching matching = (NodeEdgeMatching) matchings.get(targets.getFirst());
                return new Placement(matching.getFirstEdge(), matching.getFirstNode());
            }
        }
        NodeEdgeMatching matching = (NodeEdgeMatching) matchings.get(node);
        if (matching != null) {
            if (this.compound && matching.isSorted()) {
                return findPlacement(graph.getCenter(node), matching.getPairs());
            }
            return new Placement(matching.getFirstEdge(), matching.getFirstNode());
        } else if (this.compound) {
            return findPlacementInGrid(graph.getCenter(node), grid);
        } else {
            return new Placement(grid.column(0), grid.row(0));
        }
    }

    @Override
    public void doLayout(LayoutGraph graph) {
        int trace = ForceLayoutSettings.trace;
        CellGrid grid = CellGrid.of(graph);
        // Without a grid the core layouter handles the whole graph in one run and nothing below
        // applies.
        if (grid == null) {
            layoutCore(graph);
            return;
        }
        // placements maps each node to its cell for the Tracker; seen and distinct keep each
        // placement once, in first-seen order, with duplicates judged by Placement's equals and
        // hashCode.
        IntMap placements = IntMaps.newMap();
        HashSet seen = new HashSet();
        EdgeList distinct = new EdgeList();
        GroupingTree routes = new GroupingTree(graph);
        NodeIterator nodeIt = routes.getChildren(routes.getRootNode()).newCursor();
        while (nodeIt.hasNext()) {
            Node node = nodeIt.node();
            Placement placement = placementOf(node, graph, grid, routes);
            placements.put(node, placement);
            if (trace != 0) {
                break;
            }
            if (seen.add(placement)) {
                distinct.add(placement);
            }
            // Every node in a group's subtree gets the group's placement, so the whole group is
            // laid out within one cell.
            if (routes.isGroupNode(node)) {
                NodeIterator sourceIt = routes.getSubtree(node).newCursor();
                while (true) {
                    if (sourceIt.hasNext()) {
                        placements.put(sourceIt.current(), placement);
                        sourceIt.advance();
                        if (trace != 0) {
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
            nodeIt.advance();
            if (trace != 0) {
                break;
            }
        }
        // The grouping tree is released once placements is complete; nothing after this reads it.
        routes.release();
        Tracker tracker = new Tracker(graph, placements);
        HashMap works = new HashMap();
        PathIterator it = distinct.cursor();
        while (true) {
            if (it.hasNext()) {
                Placement placement = (Placement) it.current();
                // track is called before each core run, so each layoutCore call happens with the
                // tracker set to that placement, and the PlacementWork is built from the graph
                // straight after that run.
                tracker.track(placement);
                layoutCore(graph);
                works.put(placement, new PlacementWork(placement, graph));
                it.advance();
                if (trace != 0) {
                    break;
                }
            } else {
                break;
            }
        }
        tracker.finish();
        // Grow every column and row to fit its placed groups, then stack them one after another
        double[] columnSizes = new double[grid.columns().size()];
        double[] rowSizes = new double[grid.rows().size()];
        it = grid.rows().cursor();
        while (true) {
            if (it.hasNext()) {
                GridCell row = (GridCell) it.current();
                // Sizes start at each row's and column's minimum and are indexed by getIndex(),
                // which must lie between 0 and the count minus one.
                rowSizes[row.getIndex()] = row.getMinSize();
                it.advance();
                if (trace != 0) {
                    break;
                }
            } else {
                break;
            }
        }
        it = grid.columns().cursor();
        while (true) {
            if (it.hasNext()) {
                GridColumn column = (GridColumn) it.current();
                columnSizes[column.getIndex()] = column.getMinSize();
                it.advance();
                if (trace != 0) {
                    break;
                }
            } else {
                break;
            }
        }
        it = distinct.cursor();
        while (true) {
            if (it.hasNext()) {
                // works.get finds each entry because distinct holds the same Placement objects
                // used as keys; a column or row shared by several placements ends at the largest
                // size, e.g. a minimum of 40 with works needing 55 and 30 gives 55.
                PlacementWork work = (PlacementWork) works.get(it.current());
                int columnIndex = work.getColumnIndex();
                columnSizes[columnIndex] = Math.max(columnSizes[columnIndex], work.getColumnSize());
                int rowIndex = work.getRowIndex();
                rowSizes[rowIndex] = Math.max(rowSizes[rowIndex], work.getRowSize());
                it.advance();
                if (trace != 0) {
                    break;
                }
            } else {
                break;
            }
        }
        // Starts are running sums of the sizes before each index; Java zeroes the new array, so
        // the first start is 0, e.g. sizes 30, 50, 20 give starts 0, 30, 80.
        double[] columnStarts = new double[columnSizes.length];
        int i = 0;
        while (true) {
            // The bound stops one short because each step writes the next slot; a single column
            // needs no step.
            if (i < columnSizes.length - 1) {
                columnStarts[i + 1] = columnStarts[i] + columnSizes[i];
                i++;
                if (trace != 0) {
                    break;
                }
            } else {
                break;
            }
        }
        double[] rowStarts = new double[rowSizes.length];
        int j = 0;
        while (true) {
            if (j < rowSizes.length - 1) {
                rowStarts[j + 1] = rowStarts[j] + rowSizes[j];
                j++;
                if (trace != 0) {
                    break;
                }
            } else {
                break;
            }
        }
        it = grid.rows().cursor();
        while (true) {
            if (it.hasNext()) {
                GridCell row = (GridCell) it.current();
                int index = row.getIndex();
                row.setStart(rowStarts[index]);
                row.setSize(rowSizes[index]);
                it.advance();
                if (trace != 0) {
                    break;
                }
            } else {
                break;
            }
        }
        it = grid.columns().cursor();
        while (true) {
            if (it.hasNext()) {
                GridColumn column = (GridColumn) it.current();
                int index = column.getIndex();
                column.setStart(columnStarts[index]);
                column.setSize(columnSizes[index]);
                it.advance();
                if (trace != 0) {
                    break;
                }
            } else {
                break;
            }
        }
        // Works are applied last, in first-seen order, after every row and column holds its final
        // start and size.
        it = distinct.cursor();
        while (it.hasNext()) {
            ((PlacementWork) works.get(it.current())).apply();
            it.advance();
            if (trace != 0) {
                return;
            }
        }
    }
}
