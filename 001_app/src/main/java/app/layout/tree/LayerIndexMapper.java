/*
 * Looks up the node's position in the layer sequence that LayerMapper.getLayer gives for the held
 * mapper, as an int.
 */
package app.layout.tree;

import app.config.AbstractFilter;
import app.graph.Node;

class LayerIndexMapper extends AbstractFilter {

    private final LayerMapper layerMapper;

    LayerIndexMapper(LayerMapper layerMapper) {
        this.layerMapper = layerMapper;
    }

    public int getInt(Object node) {
        return LayerMapper.getLayer(layerMapper).indexOf((Node) node);
    }

}
