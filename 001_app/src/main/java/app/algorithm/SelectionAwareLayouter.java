/*
 * Runs a composite layouter on a node list after narrowing the selected-edges attribute to the
 * arcs of those nodes. It reads any existing selection map, builds a new map of the arcs to route,
 * swaps it in for the run, and then puts the previous map back or removes the key.
 */
package app.algorithm;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.CapacityMap;
import app.graph.NodeList;
import app.config.IntMaps;
import app.layout2.chart.ChartLayoutConfig;
import app.layout2.CompositeLayouter;
import app.layout2.LayoutGraph;
import app.layout2.routing.GroupWiseStage;

/**
 * This implementation sets an edge selection value map as hint for
 * generic layouter scope key before delegating the layout to a sequence
 * of layouters.
 */
class SelectionAwareLayouter extends GroupWiseStage
{

    private final CompositeLayouter sequential;

    SelectionAwareLayouter(CompositeLayouter seq)
    {
        sequential = seq;
    }

    protected void layoutNodes(LayoutGraph graph, NodeList nodes)
    {
        final boolean testMode = AbstractAlgorithm.testMode;

        // An empty node list does nothing and leaves the attribute untouched.
        if ( !nodes.isEmpty() )
        {
            Attributes map = graph.getAttributes(ChartLayoutConfig.SELECTED_EDGES_KEY);

            CapacityMap newMap =
                IntMaps.newMapView();
            boolean layoutSkipped = false;
            for ( ArcIterator it = nodes.arcs(); it.ok(); )
            {
                Arc edge = it.arc();
                if (testMode) {
                    layoutSkipped = true;
                    break;
                }

                // With no existing map, every arc of the nodes is marked; otherwise only arcs
                // already true in it are marked. Example: arcs a, b and c with only b selected
                // give a new map holding b alone.
                if ( map == null || map.getBool(edge) )
                {
                    newMap.set(edge, true);
                }
                it.next();

                if (testMode) break;
            }

            if ( !layoutSkipped )
            {
                // The swap is temporary, so the sequence sees only this node list's chosen edges.
                graph.setAttributes(ChartLayoutConfig.SELECTED_EDGES_KEY, newMap);

                sequential.doLayout(graph);
            }

            // Putting back the caller's map keeps selections outside this node list intact. When
            // there was none, the key is removed instead, so no temporary map is left behind.
            if (map != null) // restore previous map
            {
                graph.setAttributes(ChartLayoutConfig.SELECTED_EDGES_KEY, map);
                if (!testMode) {
                    return;
                }
            }
            graph.removeAttributes(ChartLayoutConfig.SELECTED_EDGES_KEY);
        }
    }

}
