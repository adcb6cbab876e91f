/*
 * Paints table nodes, taking insets from the hierarchy of the item's table shape and the style
 * stored under the selection or normal key according to the item's selection state; with no stored
 * style it builds a line style from that same flag.
 */
package app.layout;

import app.geom.DoubleInsets;
import app.overlay.ConnectionEnd;

final class TableNodeRenderer extends AbstractNodePainter {

    TableNodeRenderer(boolean willReadDirectly) {
        super(willReadDirectly);
    }

    DoubleInsets getInsets(ConnectionEnd item) {
        return TableModel.getShape(item).getHierarchy().getInsets();
    }

    NodeStyle getStyle(ConnectionEnd item) {
        NodeStyle style = findStyle(item);
        if (style == null) {
            return new LineStyleProvider(item.isSelected());
        } else {
            return style;
        }
    }

    private NodeStyle findStyle(ConnectionEnd item) {
        return TableModel.findStyle(item,
                item.isSelected()
                    ? "y.view.tabular.TableNodePainter.TABLE_SELECTION_STYLE"
                    : "y.view.tabular.TableNodePainter.TABLE_STYLE");
    }

}
