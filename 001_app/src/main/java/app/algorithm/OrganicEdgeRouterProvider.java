/*
 * Builds the settings form for an organic edge router and runs the router on the current graph.
 * runLayout copies the settings into a ChartLayoutConfig, then assembles a CompositeLayouter: an
 * optional node-moving stage chain first, then either an EdgeToBendConverter wrapping the layouter
 * or the layouter itself. When the graph has a selection, the sequence runs inside a
 * SelectionAwareLayouter; otherwise it is launched directly. backupSelection and restoreSelection
 * bracket the run, so graph keys overwritten for a selection-only run are put back afterwards.
 */
package app.algorithm;

import app.graph.CapacityMap;
import app.graph.group.GraphContext;
import app.layout2.chart.ChartLayoutConfig;
import app.layout2.CompositeLayouter;
import app.layout2.CoreLayouter;
import app.layout2.EdgeToBendConverter;
import app.layout2.routing.GroupWiseStage;
import app.layout2.StageChain;
import app.layout.organic.ShuffleLayouter;
import app.overlay.EditableValue;
import app.overlay.SelectionHelper;
import app.table.editor.AppContext;
import app.table.editor.OptionGroup;

public class OrganicEdgeRouterProvider extends ConfigurableAlgorithm
{

    protected static final String algorithmId = "ORGANIC_EDGE_ROUTER";

    protected static final String layoutOptionsKey = "LAYOUT_OPTIONS";
    protected static final String selectionOnlyKey = "SELECTION_ONLY";
    protected static final String minimalNodeDistanceKey = "MINIMAL_NODE_DISTANCE";
    protected static final String useBendsKey = "USE_BENDS";
    protected static final String routeOnlyNecessaryKey = "ROUTE_ONLY_NECESSARY";
    protected static final String allowMovingNodesKey = "ALLOW_MOVING_NODES";

    public OrganicEdgeRouterProvider()
    {
        super(algorithmId);
    }

    protected AppContext createSettings()
    {
        // The settings object is named after this algorithm's name, and every option below is both
        // registered on it and added to the group.
        AppContext gto = new AppContext(getName());
        ChartLayoutConfig config = new ChartLayoutConfig();

        OptionGroup ggrp =
            new OptionGroup();
        ggrp.setOption("OptionGroup.title", layoutOptionsKey);
        ggrp.addChild(gto.addBool(selectionOnlyKey, false));
        // The default is the config's minimal distance cast to int, so any fraction is dropped;
        // the bounds passed are 10 and 300.
        ggrp.addChild(gto.addInt(minimalNodeDistanceKey,
            (int)config.getMinimalDistance(), 10, 300));
        ggrp.addChild(gto.addBool(useBendsKey, config.isUseBends()));
        // The option stores the inverse of route-all-edges. configureLayout negates it back, so a
        // default config that routes all edges shows this box unchecked.
        ggrp.addChild(gto.addBool(routeOnlyNecessaryKey, !config.isRouteAllEdges()));
        ggrp.addChild(gto.addBool(allowMovingNodesKey, false));

        return GraphUtil.clearEdgeBends(gto);
    }

    protected void runLayout()
    {
        final boolean testMode = AbstractAlgorithm.testMode;

        ChartLayoutConfig layouter = new ChartLayoutConfig();
        AppContext gto = getSettings();
        configureLayout(layouter, gto);

        CompositeLayouter compSeq = new CompositeLayouter();
        // When node moving is allowed, the layouter's own stage runs first and a ShuffleLayouter
        // with 0.0 follows, before the edge routing added below.
        if ( gto.getBool(allowMovingNodesKey) )
        {
            // move nodes apart first
            StageChain organSeq = new StageChain();
            organSeq.append(layouter.createStage());
            organSeq.append(new ShuffleLayouter(0.0));
            compSeq.addLayouter(organSeq);
        }

        // add edge bend converter if necessary
        if ( layouter.isUseBends() )
        {
            // The converter takes its scope from the selected-edges key and keeps bend shapes only
            // when the run is limited to the selection.
            EdgeToBendConverter hand = new EdgeToBendConverter();
            hand.setScopeKey(ChartLayoutConfig.SELECTED_EDGES_KEY);
            hand.setKeepBendShape(gto.getBool(selectionOnlyKey));
            hand.setCoreLayouter(layouter);
            compSeq.addLayouter(hand);

            if (testMode) {
                compSeq.addLayouter(layouter);
            }

        }
        else
        {
            compSeq.addLayouter(layouter);
        }

        EditableValue graph = getGraph();

        // The backup happens before the try block, so the finally block restores the keys even if
        // a layouter throws.
        backupSelection(graph, gto);
        try
        {
            // With a selection, the sequence runs wrapped by createProcessor. Outside test mode it
            // then returns, so the unwrapped launch below runs only when nothing is selected.
            if ( GraphContext.hasSelection(graph) )
            {
                // run the layouters through a stage that limits
                // the layout to the selected edges

                launchLayouter(createProcessor(compSeq));

                if (!testMode) {
                    return;
                }
            }

            launchLayouter((CoreLayouter)compSeq);
        }
        finally
        {
            restoreSelection(graph, gto);
        }
    }

    private static GroupWiseStage createProcessor(CompositeLayouter compSeq)
    {
        // The same sequence is passed to the constructor and also set as core layouter; node
        // bounds come from a NodeBoundsProvider.
        GroupWiseStage hand = new SelectionAwareLayouter(compSeq);
        hand.setCoreLayouter(compSeq);
        hand.setBoundsProvider(new NodeBoundsProvider());
        return hand;
    }

    protected void backupSelection(EditableValue graph,
        AppContext gto)
    {
        if ( gto.getBool(selectionOnlyKey) )
        {
            // One edge set is stored under both keys, and each key's prior value is backed up
            // first so restoreSelection can put it back; restoring happens in the reverse order.
            CapacityMap map = SelectionHelper.createEdgeSet(graph);

            backupData(graph, EdgeToBendConverter.SCOPE_KEY);
            graph.put(EdgeToBendConverter.SCOPE_KEY, map);
            backupData(graph, ChartLayoutConfig.SELECTED_EDGES_KEY);
            graph.put(ChartLayoutConfig.SELECTED_EDGES_KEY, map);
        }
    }

    protected void restoreSelection(EditableValue graph,
        AppContext gto)
    {
        if ( gto.getBool(selectionOnlyKey) )
        {
            restoreData(graph, ChartLayoutConfig.SELECTED_EDGES_KEY);
            restoreData(graph, EdgeToBendConverter.SCOPE_KEY);
        }
    }

    protected void configureLayout(
        ChartLayoutConfig layouter, AppContext gto)
    {
        layouter.setMinimalDistance(
            gto.getInt(minimalNodeDistanceKey));
        layouter.setUseBends(
            gto.getBool(useBendsKey));
        // The negation mirrors createSettings: ROUTE_ONLY_NECESSARY set to true means
        // route-all-edges is false.
        layouter.setRouteAllEdges(!
            gto.getBool(routeOnlyNecessaryKey));
    }


}
