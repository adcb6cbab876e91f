/*
 * Runs the superclass layout with the arcs of inner hierarchy nodes marked. doLayout records each
 * arc's embedding level in levelMap. It then uses NodeCollector to gather those arcs, raises their
 * nodes' levels and flags the arcs in a map stored under LayoutKeys.DATA_KEY while super.doLayout
 * runs. Call setGraph and setListener first, because the collector reads the graph and the walk
 * uses the listener tree.
 */
package layout.orthogonal.nodesplit;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.CapacityMap;
import app.graph.NodeList;
import app.layout3.OrthogonalEmbedding;
import app.layout.orthogonal.flow.LayoutKeys;
import app.layout.orthogonal.flow.RightLayoutMetrics;
import alias.unify.PointsToState;
import app.graph.model.TreeBuilder;
import app.graph.model.Traversal;
import app.config.IntMaps;

public class SplitStage extends RightLayoutMetrics {
    private PointsToState graph;
    private TreeBuilder listener;

    public void setGraph(PointsToState graph) {
        this.graph = graph;
    }

    public void setListener(TreeBuilder listener) {
        this.listener = listener;
    }

    public void doLayout() {
        boolean breakpoint = NodeSplitLayouter.debug;
        CapacityMap levelMap = context.getGraph().newCapacityMap();
        OrthogonalEmbedding layout = (OrthogonalEmbedding) context.getLayoutContext();
        int maxLevel = 0;
        ArcIterator arcs = context.getGraph().arcs();
        CapacityMap flagMap;
        while(true) {
            if(arcs.hasNext()) {
                Arc arc = arcs.current();
                int lv = layout.getLevel(arc);
                maxLevel = Math.max(maxLevel, lv);
                flagMap = levelMap;
                if(breakpoint)break;
                levelMap.set(arc, lv);
                arcs.next();
                if(!breakpoint)continue;
            }
            flagMap = IntMaps.newMapView();
            break;
        }
        NodeList sources = collectSources();
        ArcIterator cursor = sources.newCursor();
        while(cursor.hasNext()) {
            Arc splitArc = cursor.current();
            // Collected arcs get 50000 plus the highest level seen, for example 50007 when the
            // maximum is 7, which is above every level recorded in the first loop.
            levelMap.set(context.nodeOf(splitArc), 50000 + maxLevel);
            flagMap.set(splitArc, true);
            cursor.next();
            if(breakpoint) return;
            if(breakpoint) break;
        }
        applyAttributes((Attributes) levelMap);
        dataStore.set(LayoutKeys.DATA_KEY, flagMap);
        super.doLayout();
        // The data key and levelMap exist only for this call: levelMap came from newCapacityMap
        // and is disposed, while the flag map view is not.
        dataStore.remove(LayoutKeys.DATA_KEY);
        context.getGraph().disposeMap(levelMap);
    }

    private NodeList collectSources() {
        NodeCollector gatherer = new NodeCollector(this, null);
        Traversal.walkPostOrder(gatherer, listener);
        return gatherer.nodes;
    }

    static PointsToState getGraph(SplitStage splitStage) {
        return splitStage.graph;
    }
}
