package app.layout.group;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.graph.Bundle;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout.organic.OrganicGraph;
import app.layout2.LayoutGraph;

/**
 * The force mode: the nodes of one group value (CoreLayouter.GROUP_KEY) are laid out together in
 * rows, the spacing apart.
 */
class ForceBase extends GroupingStage {
    ForceBase(OrganicGraph graph, IntMap valueMap) {
        super(graph, valueMap);
    }

    List createStages(LayoutGraph g) {
        List result = new ArrayList();
        if (keyProvider == null)
            return result;
        Map sets = new HashMap();
        List order = new ArrayList();
        for (NodeIterator it = g.nodes(); it.hasCurrent(); it.next()) {
            Node n = it.node();
            if (!isIncluded(n) || keyProvider.get(n) == null)
                continue;
            Bundle set = (Bundle) sets.get(keyProvider.get(n));
            if (set == null) {
                sets.put(keyProvider.get(n), set = new Bundle());
                order.add(set);
            }
            set.add(n);
        }
        for (int i = 0; i < order.size(); i++)
            if (((Bundle) order.get(i)).size() >= 2)
                result.add(new BoundsAwareStage((Bundle) order.get(i), g, LayoutUtils.getLayoutSpacing(graph), graph.getForceMode() == 9));
        return result;
    }
}
