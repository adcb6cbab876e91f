package app.graph.route;

import app.geom.Rect;
import java.util.List;

/**
 * The inner partition of the routing area into cells (EdgeData), made by arrange from the
 * registered entries within the area: the cells that an entry covers, the entries that cover a
 * cell, a cell's neighbours, the cells in a box and the area.
 */
interface LabelGraph {
    void arrange(List entries, Rect area);

    List itemsOf(WeightedEntry entry);

    List nodesOf(EdgeData cell);

    List edgesOf(EdgeData cell);

    List itemsIn(Rect box);

    Rect getBounds();

    void reset();
}
