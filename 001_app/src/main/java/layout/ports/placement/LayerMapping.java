/*
 * Attribute lookup that puts an indexed overlay map in front of a backing Attributes. put writes
 * only to the overlay; get prefers an overlay value, falls back to backing, and returns null for
 * anything not an EdgeKind.
 */
package layout.ports.placement;

import app.config.AbstractFilter;
import app.config.IntMaps;
import app.graph.Attributes;
import app.graph.NodeMap;

final class LayerMapping extends AbstractFilter {

    private Attributes backing;

    private NodeMap overlay;

    private LayerMapping(Attributes backing) {
        this.backing = backing;
        this.overlay = IntMaps.newIndexedMap();
    }

    public void put(Object key, EdgeKind marker) {
        overlay.set(key, marker);
    }

    public Object get(Object key) {
        Object obj = (this.overlay.get(key) != null) ? this.overlay.get(key) : this.backing.get(key);
        return (obj instanceof EdgeKind) ? obj : null;
    }
}
