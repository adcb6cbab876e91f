/*
 * Int view for a ProxyEdgeBase. It maps the key node through mapNode, then reads that node's value
 * from the outer stage's node-order map.
 */
package app.layout.group;

import app.config.AbstractFilter;
import app.graph.Node;

class ProxyIntProvider extends AbstractFilter {
    private final ProxyEdgeBase outer;

    ProxyIntProvider(ProxyEdgeBase outer) {
        this.outer = outer;
    }

    public int getInt(Object key) {
        Node node = this.outer.mapNode((Node)key);
        return ProxyEdgeBase.getNodeOrder(this.outer).getInt(node);
    }
}
