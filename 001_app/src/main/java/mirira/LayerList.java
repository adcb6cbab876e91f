/*
 * Holds the ordered rows of a placement, each an EdgeBundle that stores its own index, plus a
 * per-node cell map. Inserting or removing anywhere but the end sets dirty, because later rows
 * shift. reindex must then run before the stored indexes can be trusted again.
 */
package mirira;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import layout.ports.placement.NodeEdgeInfoProvider;
import layout.ports.placement.Row;
import layout.ports.placement.Rows;

public final class LayerList implements Rows {
    final List rows = new ArrayList();
    final NodeEdgeInfoProvider provider;
    boolean dirty;
    /**
     * Each node's place in these rows (its row and its index there), made on first use.
     */
    final Map cells = new HashMap() {
        public Object get(Object node) {
            // get never returns null: an unknown node gets a new NodeBundle stored for it, so
            // every lookup of a new key adds an entry.
            return computeIfAbsent(node, key -> new NodeBundle());
        }
    };

    public LayerList(NodeEdgeInfoProvider provider) {
        this.provider = provider;
    }

    public Rows copy() {
        // The copy shares the provider but starts with no rows and an empty cell map.
        return new LayerList(this.provider);
    }

    public Row get(int index) {
        return (Row)this.rows.get(index);
    }

    public Row insert(byte rowType, int index) {
        // With 3 rows, index 1 shifts the rows after it and marks dirty. Index 3 appends at a
        // position that already matches its index, and index 4 throws.
        if (this.rows.size() > index) {
            EdgeBundle context2 = new EdgeBundle(this, rowType, index);
            this.rows.add(index, context2);
            this.dirty = true;
            return context2;
        } else if (this.rows.size() == index) {
            EdgeBundle context2 = new EdgeBundle(this, rowType, index);
            this.rows.add(context2);
            return context2;
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public void removeAt(int index) {
        try {
            // Removing the last row shifts nothing, so only earlier positions mark dirty; the
            // removed row gets index -1.
            if (index < this.rows.size() - 1) {
                this.dirty = true;
            }
        } catch (IndexOutOfBoundsException e) {
            throw e;
        }

        EdgeBundle removed = (EdgeBundle)this.rows.remove(index);
        removed.index = -1;
    }

    public int size() {
        return this.rows.size();
    }

    // Renumbers the rows after insertions or removals in the middle of the list.
    void reindex() {
        if (this.dirty) {
            for(int i = 0; i < this.rows.size(); ++i) {
                EdgeBundle row = (EdgeBundle)this.rows.get(i);

                try {
                    row.index = i;
                } catch (IndexOutOfBoundsException e) {
                    throw e;
                }
            }

            this.dirty = false;
        }

    }
}
