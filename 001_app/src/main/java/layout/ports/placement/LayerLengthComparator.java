/*
 * Orders keys ascending by the int the given NodeMap holds for each, so sorting with it puts
 * shorter layers first; equal lengths compare as equal.
 */
package layout.ports.placement;

import app.config.ArraySorter;
import app.graph.NodeMap;
import java.util.Comparator;

/**
 * Compares layers by their lengths.
 */
class LayerLengthComparator implements Comparator {

    // the map holding the layer lengths
    private final NodeMap layerIndex2Length;
    private final LayoutMapping mapping;

    LayerLengthComparator(LayoutMapping mapping,
            NodeMap layerIndex2Length) {
        this.mapping = mapping;
        this.layerIndex2Length = layerIndex2Length;
    }

    public int compare(Object obj1, Object obj2) {
        // Each compared object is used directly as a key into the length map.
        return ArraySorter.compare(layerIndex2Length.getInt(obj1),
                layerIndex2Length.getInt(obj2));
    }
}
