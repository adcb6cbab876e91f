/*
 * Lays out one group node of a grouping tree over numbered rows. It finds the row range its
 * children cover, then totals the per-row extents of plain children and of child groups that are
 * already laid out. Next it fits each registered BlockPath into those rows and writes the chosen
 * row numbers back into the shared index map. layout runs these steps in a fixed order: markPaths,
 * computeSpan, computeOffsets, path placement, a second computeSpan, then margins. childSpans must
 * already map every child group node to its finished BlockSpan, so child groups have to be laid
 * out first.
 */
package layout.ports.placement;

import app.config.IntMaps;
import app.geom.Bounds;
import app.geom.DoubleInsets;
import app.graph.EdgeList;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.PathIterator;
import app.layout2.routing.GroupingTree;

class BlockSpan
{
    /**
     * Supplies node widths and heights, margins, the row count through state().size(), and the
     * isBetter ratio test.
     */
    private final RoutePoint owner;
    private int slotCount;
    private Node node;
    private GroupingTree layering;
    private EdgeList paths;
    private int minIndex;
    private int maxIndex;
    /**
     * maxWidth holds the largest [1] value of any row, and totalWidth holds the sum of the [0]
     * values plus 30.0 between rows; layout adds margins to both at the end.
     */
    private double maxWidth;
    private double totalWidth;
    /**
     * One entry per row, counted from minIndex: [0] is the largest width in the row and [1] is the
     * stacked sum of heights with 30.0 between items. The array has one more row than
     * owner.state().size().
     */
    private double[][] offsets;

    public BlockSpan(final RoutePoint outer, final Node node, final GroupingTree layering) {
        this.owner = outer;
        this.node = node;
        this.layering = layering;
        this.slotCount = layering.childrenOf(node).size();
        this.paths = new EdgeList();
    }

    public void addPath(final BlockPath path) {
        this.paths.add(path);
    }

    /**
     * Takes minIndex and maxIndex over the idxmap rows of plain children and over the spans of
     * child groups. maxIndex starts at 0, so it is never negative. With no children, minIndex
     * stays Integer.MAX_VALUE and the range is empty.
     */
    private void computeSpan(final IntMap idxmap, final IntMap childSpans) {
        final boolean isNestedLoop = Config2.SINGLE_PASS;
        this.minIndex = Integer.MAX_VALUE;
        this.maxIndex = 0;
        for (NodeIterator it = this.layering.getChildren(this.node).newCursor(); it.hasCurrent(); it.next()) {
            final Node n = it.getFirst();
            if (this.layering.isGroupNode(n)) {
                final BlockSpan span = (BlockSpan)childSpans.get(n);
                this.minIndex = Math.min(this.minIndex, span.minIndex);
                this.maxIndex = Math.max(this.maxIndex, span.maxIndex);
                if (isNestedLoop) {
                    final int idx = idxmap.getInt(n);
                    this.minIndex = Math.min(this.minIndex, idx);
                    this.maxIndex = Math.max(this.maxIndex, idx);
                }
                else {
                    continue;
                }
            }
            else {
                final int idx = idxmap.getInt(n);
                this.minIndex = Math.min(this.minIndex, idx);
                this.maxIndex = Math.max(this.maxIndex, idx);
            }
            if (isNestedLoop) {
                break;
            }
        }
    }

    // rows are separated by a fixed spacing of 30.0
    private void computeOffsets(final IntMap map, final IntMap marked, final IntMap childSpans) {
        // Marked children, which are the nodes of paths, are skipped here and added later by
        // placePath, so they are not counted twice.
        final boolean isNestedLoop = Config2.SINGLE_PASS;
        this.offsets = new double[this.owner.state().size() + 1][2];
        for (NodeIterator it = this.layering.getChildren(this.node).newCursor(); it.hasCurrent(); it.next()) {
            final Node n = it.getFirst();
            if (!marked.getBool(n)) {
                if (!this.layering.isGroupNode(n)) {
                    // Example: heights 20 and 40 in the same row give [1] = 20 first, then 20 + 40
                    // + 30.0 = 90.
                    final int idx = map.getInt(n) - this.minIndex;
                    this.offsets[idx][0] = Math.max(this.offsets[idx][0], this.owner.nodeWidth(n));
                    this.offsets[idx][1] += this.owner.nodeHeight(n) + ((this.offsets[idx][1] == 0.0) ? 0.0 : 30.0);
                }
                else {
                    // On each row it covers, a child group adds its whole maxWidth to [1] instead
                    // of that row's own value, and it widens [0] to its per-row widths.
                    final BlockSpan span = (BlockSpan)childSpans.get(n);
                    final int offset = span.minIndex - this.minIndex;
                    int i = 0;
                    while (i < span.maxIndex + 1 - span.minIndex) {
                        final double[] offsets = this.offsets[i + offset];
                        final int n2 = 0;
                        offsets[n2] = Math.max(offsets[n2], span.offsets[i][0]);
                        final double[] offsets2 = this.offsets[i + offset];
                        final int n3 = 1;
                        offsets2[n3] += span.maxWidth + ((this.offsets[i + offset][1] == 0.0) ? 0.0 : 30.0);
                        if (!isNestedLoop) {
                            ++i;
                            continue;
                        }
                        break;
                    }
                }
                if (isNestedLoop) {
                    break;
                }
            }
        }
        // Example: three rows with [0] of 50, 40 and 60 give totalWidth 50 + 70 + 90 = 210. The
        // two totals are not reset here, so they accumulate onto the current field values.
        int i = 0;
        while (i < this.maxIndex + 1 - this.minIndex) {
            this.maxWidth = Math.max(this.maxWidth, this.offsets[i][1]);
            this.totalWidth += this.offsets[i][0] + ((i == 0) ? 0.0 : 30.0);
            if (!isNestedLoop) {
                ++i;
                continue;
            }
            break;
        }
    }

    /**
     * Flags every node in every path's group, so that computeOffsets leaves those nodes out.
     */
    private void markPaths(final IntMap marked) {
        final boolean isNestedLoop = Config2.SINGLE_PASS;
        for (PathIterator pathIt = this.paths.cursor(); pathIt.hasCurrent(); pathIt.next()) {
            for (NodeIterator it = ((BlockPath)pathIt.getCurrent()).getGroup().newCursor(); it.hasCurrent(); it.next()) {
                marked.setBool(it.getFirst(), true);
                if (isNestedLoop) {
                    break;
                }
            }
            if (isNestedLoop) {
                break;
            }
        }
    }

    public void layout(final IntMap idxmap, final IntMap childSpans) {
        final boolean isNestedLoop = Config2.SINGLE_PASS;
        final IntMap marked = IntMaps.newMap();
        this.markPaths(marked);
        this.computeSpan(idxmap, childSpans);
        this.computeOffsets(idxmap, marked, childSpans);
        if (!this.paths.isEmpty()) {
            PathIterator pathIt = this.paths.cursor();
            while (pathIt.hasCurrent()) {
                final BlockPath path = (BlockPath)pathIt.getCurrent();
                int idx = 0;
                double ratio = 0.0;
                int i = 0;
                // take the first start row that fits, else the one with the best ratio
                while (i < this.maxIndex + 2 - this.minIndex) {
                    final Bounds bounds = this.probeSpan(path, i);
                    if (isNestedLoop) {
                        break;
                    }
                    // A null result means the path would run past the offsets array, so no later
                    // start row is tried and idx keeps the best choice found so far.
                    if (bounds == null) {
                        break;
                    }
                    if (bounds.width <= this.maxWidth && bounds.height <= this.totalWidth) {
                        idx = i;
                        break;
                    }
                    // Example: bounds.width 120 and bounds.height 60 give a ratio of 2.0. It
                    // replaces the stored ratio when i is 0 or when owner.isBetter prefers it.
                    final double nratio = bounds.width / bounds.height;
                    if (i == 0 || this.owner.isBetter(nratio, ratio)) {
                        idx = i;
                        ratio = nratio;
                    }
                    if (isNestedLoop) {
                        break;
                    }
                    ++i;
                }
                this.placePath(path, idx, idxmap);
                pathIt.next();
                if (isNestedLoop) {
                    break;
                }
            }
            // Needed again because placePath has written new rows into idxmap.
            this.computeSpan(idxmap, childSpans);
        }
        // Margins are applied after path placement: top and bottom go onto maxWidth, and left and
        // right go onto totalWidth and onto the [0] widths of the first and last rows. Math.max
        // sends an empty range to row 0.
        final DoubleInsets margins = this.owner.marginsOf(this.node);
        this.maxWidth += margins.top + margins.bottom;
        this.totalWidth += margins.left + margins.right;
        final double[] array = this.offsets[0];
        final int n = 0;
        array[n] += margins.left;
        final double[] array2 = this.offsets[Math.max(0, this.maxIndex - this.minIndex)];
        final int n2 = 0;
        array2[n2] += margins.right;
    }

    /**
     * Puts path row i onto row start + i. It stacks the path row's height into [1] and widens [0]
     * and totalWidth by any excess width. Whenever it uses a row past the current last one, it
     * adds a 30.0 gap and grows maxIndex. Afterwards it stores row minIndex + start + i in idxmap
     * for each node of path row i.
     */
    private void placePath(final BlockPath path, final int start, final IntMap idxmap) {
        final boolean isNestedLoop = Config2.SINGLE_PASS;
        int endIndex = this.maxIndex - this.minIndex;
        final double[][] pathOffsets = path.getOffsets();
        int i = 0;
        while (i < pathOffsets.length) {
            final int idx = i + start;
            final double[] array = this.offsets[idx];
            final int n = 1;
            array[n] += pathOffsets[i][1] + ((this.offsets[idx][1] == 0.0) ? 0.0 : 30.0);
            this.maxWidth = Math.max(this.maxWidth, this.offsets[idx][1]);
            // Example: a row whose [0] is 50, receiving a path row with [0] of 70, widens the row
            // and totalWidth by 20.
            final double dif = pathOffsets[i][0] - this.offsets[idx][0];
            if (dif > 0.0) {
                this.totalWidth += dif;
                final double[] array2 = this.offsets[idx];
                final int n2 = 0;
                array2[n2] += dif;
            }
            if (idx > endIndex) {
                this.totalWidth += 30.0;
                ++this.maxIndex;
                ++endIndex;
            }
            if (isNestedLoop) {
                break;
            }
            ++i;
        }
        final Rows rows = path.getRows();
        i = 0;
        while (i < rows.size()) {
            for (NodeIterator it = rows.get(i).getNodes().newCursor(); it.hasCurrent(); it.next()) {
                idxmap.setInt(it.getFirst(), this.minIndex + start + i);
                if (isNestedLoop) {
                    break;
                }
            }
            if (isNestedLoop) {
                break;
            }
            ++i;
        }
    }

    /**
     * Dry run of placePath that leaves every field unchanged. It returns the extents that placing
     * the path at start would produce, or null as soon as a path row falls outside offsets. The
     * Bounds receives height first and width second, as they are computed here.
     */
    private Bounds probeSpan(final BlockPath path, final int start) {
        final boolean isNestedLoop = Config2.SINGLE_PASS;
        int endIndex = this.maxIndex - this.minIndex;
        double width = this.totalWidth;
        double height = this.maxWidth;
        final double[][] pathOffsets = path.getOffsets();
        int i = 0;
        while (i < pathOffsets.length) {
            final int idx = i + start;
            if (idx >= this.offsets.length) {
                return null;
            }
            height = Math.max(height, this.offsets[idx][1] + pathOffsets[i][1] + ((this.offsets[idx][1] == 0.0) ? 0.0 : 30.0));
            final double dif = pathOffsets[i][0] - this.offsets[idx][0];
            if (dif > 0.0) {
                width += dif;
            }
            if (idx > endIndex) {
                width += 30.0;
                ++endIndex;
            }
            if (isNestedLoop) {
                break;
            }
            ++i;
        }
        return new Bounds(height, width);
    }
}
