package app.layout;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import app.overlay.ConnectionEnd;
import app.overlay.SizedComponent;
import app.overlay.Viewport;

/**
 * Paints a table node: its background and insets, its outline, then each column, nested ones after
 * their parents, through a stand-in node with the column's box, and each row's box. The painters
 * read the table node, its styles (properties of the table node under the painters' keys) and the
 * column of the item they paint through the static methods here.
 */
final class TableModel implements Viewport {
    private static final String CONTEXT = "y.view.tabular.TableNodePainter.CONTEXT";

    public void paint(ConnectionEnd item, Graphics2D g) {
        ClusterShape shape = getShape(item);
        new TableNodeRenderer(false).paint(shape, g);
        new TableNodeRenderer(true).paint(shape, g);
        new SidePainter().paint(shape, g);
        paintColumns(shape, shape.table().columns, g);
        g.setColor(shape.getLineColor());
        for (Object row : shape.getHierarchy().getGroupNodes()) {
            g.draw(((GroupNode) row).getBounds());
        }
    }

    private void paintColumns(ClusterShape shape, List columns, Graphics2D g) {
        for (Object o : columns) {
            ColumnSegment column = (ColumnSegment) o;
            SizedComponent proxy = new SizedComponent();
            Rectangle2D box = column.getBoundingBox();
            proxy.setFrame(box.getX(), box.getY(), box.getWidth(), box.getHeight());
            proxy.setSelected(column.isSelected());
            proxy.setAttribute(CONTEXT, column);
            new ColumnPainter().paint(proxy, g);
            paintColumns(shape, column.children, g);
        }
    }

    public void paintOverlay(ConnectionEnd item, Graphics2D g) {
    }

    /**
     * The table node an item is painted for: the item itself, or the owner of the column a
     * stand-in is painted for.
     */
    static ClusterShape getShape(ConnectionEnd item) {
        return item instanceof ClusterShape ? (ClusterShape) item : ((TableSegment) getLine(item)).getOwner();
    }

    static NodeGeometryModel getLine(ConnectionEnd item) {
        return (NodeGeometryModel) ((SizedComponent) item).getAttribute(CONTEXT);
    }

    /** A new box of the item, which painters may change. */
    static Rectangle2D getBounds(ConnectionEnd item) {
        return new Rectangle2D.Double(item.getX(), item.getY(), item.getWidth(), item.getHeight());
    }

    static NodeStyle findStyle(ConnectionEnd item, String key) {
        return (NodeStyle) getShape(item).getProperty(key);
    }
}
