/*
 * Maps a node to half its height in its LayoutGraph; the node's graph must be a LayoutGraph or the
 * cast fails.
 */
package layout.balanced;

import app.config.AbstractFilter;
import app.graph.Node;
import app.layout2.LayoutGraph;

public final class HalfDoubleFunction extends AbstractFilter {
    @Override
    public double getDouble(final Object object) {
        final Node node = (Node) object;
        final LayoutGraph graph = (LayoutGraph) node.getGraph();

        return 0.5d * graph.getNodeHeight(node);
    }
}
