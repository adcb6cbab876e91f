package app.graph.route;

import app.geom.Rect;
import java.util.List;

/**
 * The partition of the routing area into cells (EdgeData): its bounds, the cells in a box, and
 * its inner partition, which gives the cells an entry covers.
 */
interface ScanItem {
    List itemsIn(Rect box);

    Rect getBounds();

    LabelGraph getSource();
}
