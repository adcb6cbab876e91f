package app.layout.tree;

import java.util.List;

/**
 * The nodes of a layer in their order; {@link LayerIndexMapper} maps a node to its place in it.
 */
class LayerMapper {
    private List layer;

    static List getLayer(LayerMapper mapper) {
        return mapper.layer;
    }
}
