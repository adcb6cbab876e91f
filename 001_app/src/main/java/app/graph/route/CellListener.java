package app.graph.route;

import java.util.List;

/**
 * A listener to the partition's cells (EdgeData): a cell's segments changed, a cell inserted,
 * updated or removed. LabelStrategy hands each event on to its listeners, the last added first.
 */
public interface CellListener {
    void onNodeChange(EdgeData item, List segments);

    void onNodeInsert(EdgeData item);

    void onNodeUpdate(EdgeData item);

    void onNodeRemove(EdgeData item);
}
