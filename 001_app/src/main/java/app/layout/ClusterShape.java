package app.layout;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.geom.DoubleInsets;
import app.graph.Bundle;
import app.graph.Node;
import app.overlay.CanvasLabel;
import app.overlay.ConnectionEnd;
import app.overlay.SizedComponent;

/**
 * A table node: a node drawn as a table of nested columns, laid out left to right, and nested
 * rows, laid out top to bottom, inside the table's insets. Whenever a column or row changes, the
 * table fits its segments around their children and the node around its top-level segments.
 */
public class ClusterShape extends SizedComponent {
    /** Switches of the original control flow; they stay 0. */
    static int flowGuard;
    static int guard;

    private final Table table;
    private boolean fitting;
    private boolean collapsed;
    private boolean active;

    /**
     * A table node without columns or rows; the table and its columns are drawn in the node's
     * colours, selected ones with a wider line.
     */
    public ClusterShape() {
        table = new Table(this, null);
        setProperty("y.view.tabular.TableNodePainter.TABLE_STYLE", new IntPair(false));
        setProperty("y.view.tabular.TableNodePainter.TABLE_SELECTION_STYLE", new IntPair(true));
        setProperty("y.view.tabular.TableNodePainter.COLUMN_STYLE", new IntPair(false));
        setProperty("y.view.tabular.TableNodePainter.COLUMN_SELECTION_STYLE", new IntPair(true));
    }

    public ClusterShape(ConnectionEnd src) {
        super(src);
        table = new Table(this, src instanceof ClusterShape ? ((ClusterShape) src).table : null);
    }

    public ConnectionEnd createCopy(ConnectionEnd src) {
        return new ClusterShape(src);
    }

    public HierarchyModel getHierarchy() {
        return table;
    }

    Table table() {
        return table;
    }

    /** The width a new column gets. */
    public double getPreferredWidth() {
        return 100;
    }

    /** The insets a new column gets: a band at its top for its label. */
    public DoubleInsets getPreferredInsets() {
        return new DoubleInsets(20, 0, 0, 0);
    }

    /** The height a new row gets. */
    public double getLineHeight() {
        return 100;
    }

    /** The insets a new row gets: a band at its left for its label. */
    public DoubleInsets getInsets() {
        return new DoubleInsets(0, 20, 0, 0);
    }

    public double getLeftInset() {
        return table.getInsets().left;
    }

    /** Whether the table node is closed; TreeLayout opens it for the layout and closes it again. */
    public boolean isCollapsible() {
        return collapsed;
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    /** The table node's active state, which {@link StateAdapter} exposes. */
    boolean isActive() {
        return active;
    }

    void setActive(boolean active) {
        this.active = active;
    }

    /** The space above the table's rows (when its tables stand side by side). */
    public double getWidthBefore() {
        return table.getInsets().top;
    }

    public double getWidthAfter() {
        return table.getInsets().bottom;
    }

    /** The space left of the table's columns (when its tables stand one above the other). */
    public double getHeightBefore() {
        return table.getInsets().left;
    }

    public double getHeightAfter() {
        return table.getInsets().right;
    }

    static DoubleInsets defaultPadding() {
        return new DoubleInsets(0, 0, 0, 0);
    }

    static Rectangle2D inside(Rectangle2D box, DoubleInsets insets) {
        return new Rectangle2D.Double(box.getX() + insets.left, box.getY() + insets.top,
                box.getWidth() - insets.left - insets.right, box.getHeight() - insets.top - insets.bottom);
    }

    /**
     * A segment of the owner changed: every segment with children is fitted around them, and the
     * node takes the width of its columns and the height of its rows.
     */
    static void notifyChanged(ClusterShape owner) {
        if (owner == null || owner.fitting) {
            return;
        }
        owner.fitting = true;
        try {
            for (Object s : owner.table.columns) {
                ((TableSegment) s).fitToChildren();
            }
            for (Object s : owner.table.rows) {
                ((TableSegment) s).fitToChildren();
            }
            owner.setSize(owner.table.columns.isEmpty() ? owner.getWidth() : minWidthOf(owner),
                    owner.table.rows.isEmpty() ? owner.getHeight() : minHeightOf(owner));
        } finally {
            owner.fitting = false;
        }
        owner.repaintComponent();
    }

    /** Adds the table's left and right insets to the spacing. */
    static void addHorizontalSpacing(HierarchyModel table, Spacing spacing) {
        DoubleInsets insets = table.getInsets();
        spacing.left += insets.left;
        spacing.right += insets.right;
    }

    /** Adds the table's top and bottom insets to the spacing. */
    static void addVerticalSpacing(HierarchyModel table, Spacing spacing) {
        DoubleInsets insets = table.getInsets();
        spacing.top += insets.top;
        spacing.bottom += insets.bottom;
    }

    static double minWidthOf(ClusterShape shape) {
        DoubleInsets insets = shape.table.getInsets();
        return insets.left + insets.right + TableSegment.sizeOf(shape.table.columns);
    }

    static double minHeightOf(ClusterShape shape) {
        DoubleInsets insets = shape.table.getInsets();
        return insets.top + insets.bottom + TableSegment.sizeOf(shape.table.rows);
    }

    /**
     * Puts the label on the row or column, inside or outside it, at the ratio along it.
     */
    void bindLabel(CanvasLabel label, Object rowOrColumn, boolean inside, double ratio) {
        if (rowOrColumn instanceof GroupNode) {
            label.setModelAndValue(new HorizontalLabelModel(), HorizontalLabelModel.createPlacement((GroupNode) rowOrColumn, inside, ratio));
        } else {
            label.setModelAndValue(new VerticalLabelModel(), VerticalLabelModel.createPlacement((NodeGeometryModel) rowOrColumn, inside, ratio));
        }
    }

    static ClusterShape findGroupOwner(GroupNode row) {
        return ((TableSegment) row).getOwner();
    }

    static ClusterShape findNodeOwner(NodeGeometryModel column) {
        return ((TableSegment) column).getOwner();
    }

    /** The table's outline and background, then its columns and rows. */
    protected void paintNode(Graphics2D g) {
        new TableModel().paint(this, g);
    }

    /**
     * The columns and rows of a table node, and the graph nodes placed in them.
     */
    static final class Table implements HierarchyModel {
        private final ClusterShape owner;
        final List columns = new ArrayList();
        final List rows = new ArrayList();
        private final Map nodeColumns = new HashMap();
        private final Map nodeRows = new HashMap();
        private DoubleInsets insets;

        Table(ClusterShape owner, Table original) {
            this.owner = owner;
            insets = original != null ? original.insets : defaultPadding();
            if (original != null) {
                for (Object s : original.columns) {
                    columns.add(((TableSegment) s).copyInto(this));
                }
                for (Object s : original.rows) {
                    rows.add(((TableSegment) s).copyInto(this));
                }
            }
        }

        List segments(TableSegment s) {
            return s instanceof ColumnSegment ? columns : rows;
        }

        Bundle nodesIn(TableSegment s) {
            Bundle nodes = new Bundle();
            for (Iterator it = (s instanceof ColumnSegment ? nodeColumns : nodeRows).entrySet().iterator(); it.hasNext(); ) {
                Map.Entry e = (Map.Entry) it.next();
                if (e.getValue() == s) {
                    nodes.add(e.getKey());
                }
            }
            return nodes;
        }

        public ClusterShape getGraph() {
            return owner;
        }

        public GroupNode findGroupAt(double x, double y) {
            return (GroupNode) deepestAt(rows, x, y);
        }

        public NodeGeometryModel findNodeAt(double x, double y) {
            return (NodeGeometryModel) deepestAt(columns, x, y);
        }

        private static TableSegment deepestAt(List segments, double x, double y) {
            for (Object o : segments) {
                TableSegment s = (TableSegment) o;
                if (s.getBoundingBox().contains(x, y)) {
                    TableSegment child = deepestAt(s.children, x, y);
                    return child != null ? child : s;
                }
            }
            return null;
        }

        public GroupNode getGroupNode(Node node) {
            return (GroupNode) nodeRows.get(node);
        }

        public void setGroupNode(Node node, GroupNode row) {
            nodeRows.put(node, row);
        }

        /** All rows, nested ones after their parents. */
        public Collection getGroupNodes() {
            List all = new ArrayList();
            addAll(rows, all);
            return all;
        }

        public Collection getColumns() {
            List all = new ArrayList();
            addAll(columns, all);
            return all;
        }

        List allSegments() {
            List all = new ArrayList();
            addAll(columns, all);
            addAll(rows, all);
            return all;
        }

        private static void addAll(List segments, List all) {
            for (Object s : segments) {
                all.add(s);
                addAll(((TableSegment) s).children, all);
            }
        }

        public NodeGeometryModel getNode(Node node) {
            return (NodeGeometryModel) nodeColumns.get(node);
        }

        public void setNode(Node node, NodeGeometryModel column) {
            nodeColumns.put(node, column);
        }

        /** The graph nodes placed in a column or a row. */
        public Collection getChildren() {
            Collection nodes = new java.util.LinkedHashSet(nodeColumns.keySet());
            nodes.addAll(nodeRows.keySet());
            return Collections.unmodifiableCollection(nodes);
        }

        public void setInsets(DoubleInsets insets) {
            this.insets = insets != null ? insets : defaultPadding();
            notifyChanged(owner);
        }

        public DoubleInsets getInsets() {
            return insets;
        }

        public int size() {
            return rows.size();
        }

        public GroupNode getTailAt(int index) {
            return (GroupNode) rows.get(index);
        }

        public GroupNode getHead() {
            return getPortAt(0);
        }

        public GroupNode getPortAt(int index) {
            return (GroupNode) TableSegment.find(rows, index);
        }

        public List getItems() {
            return Collections.unmodifiableList(rows);
        }

        public NodeGeometryModel getFirstLine() {
            return findLine(0);
        }

        public NodeGeometryModel getLineAt(int index) {
            return (NodeGeometryModel) columns.get(index);
        }

        public NodeGeometryModel findLine(int index) {
            return (NodeGeometryModel) TableSegment.find(columns, index);
        }

        public int getLineCount() {
            return columns.size();
        }

        public List getLines() {
            return Collections.unmodifiableList(columns);
        }
    }
}
