/*
 * Runs edge routing as a configurable algorithm. createSettings builds the option context from the
 * defaults of a throwaway AbstractLabeling, and runLayout turns the chosen options into a
 * configured router and launches it. applySettings maps each choice to byte codes and penalty
 * values on the router and its default edge descriptor. When intermediate points or bus routing
 * are chosen, applySettings also replaces the graph's edge and bus descriptor providers and saves
 * the old ones in savedProviders. installProviders adds selection providers only when the graph
 * lacks them. removeProviders, called from a finally block, undoes both kinds of change, so the
 * calls must come in the order applySettings, installProviders, launch, removeProviders.
 */
package app.algorithm;

import java.awt.Color;
import java.util.HashMap;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.CapacityMap;
import app.graph.route.AbstractLabeling;
import app.graph.route.BackboneSettings;
import app.graph.route.Bounds;
import app.graph.route.LayoutBounds;
import app.graph.route.NodeBox;
import app.config.IntMaps;
import app.layout2.CoreLayouter;
import app.overlay.EditableValue;
import app.table.editor.AppContext;
import app.table.editor.ChoiceParameter;
import app.table.editor.ConstraintBuilder;
import app.table.editor.DoubleItem;
import app.table.editor.IntOptionItem;
import app.table.editor.Flags;
import app.table.editor.OptionGroup;
import app.graph.Switches;

public class PolylineEdgeRouter extends ConfigurableAlgorithm {
    
    /**
     * Passed to the superclass constructor as this algorithm's name.
     */
    private static final String ROUTER_NAME = "POLYLINE_EDGE_ROUTER";
    
    // 1. Layout
    protected static final String LAYOUT_KEY = "LAYOUT";
    
    // 2. Routing Scope
    protected static final String SCOPE_KEY = "SCOPE";
    /**
     * applySettings maps these scope choices to router scope codes 0, 2 and 4. installProviders
     * reacts only to the last two.
     */
    protected static final String SCOPE_ALL_EDGES = "SCOPE_ALL_EDGES";
    protected static final String SCOPE_SELECTED_EDGES = "SCOPE_SELECTED_EDGES";
    protected static final String SCOPE_EDGES_AT_SELECTED_NODES = "SCOPE_EDGES_AT_SELECTED_NODES";
    
    // 3. Rerouting Policy
    protected static final String POLICY_KEY = "POLICY";
    /**
     * applySettings maps these policy choices, in this order, to routing policy codes 0, 1 and 2.
     */
    protected static final String POLICY_ALWAYS = "POLICY_ALWAYS";
    protected static final String POLICY_PATH_AS_NEEDED = "POLICY_PATH_AS_NEEDED";
    protected static final String POLICY_SEGMENTS_AS_NEEDED = "POLICY_SEGMENTS_AS_NEEDED";
    
    // 4. Optimization Strategy
    protected static final String OPTIMIZATION_STRATEGY_KEY = "OPTIMIZATION_STRATEGY";
    /**
     * Each strategy sets the bend, edge-crossing and node-crossing penalties: balanced gives
     * 3/1/7, minimize bends gives 3/0/0, and minimize crossings gives 3/5/10.
     */
    protected static final String STRATEGY_BALANCED = "STRATEGY_BALANCED";
    protected static final String STRATEGY_MINIMIZE_BENDS = "STRATEGY_MINIMIZE_BENDS";
    protected static final String STRATEGY_MINIMIZE_CROSSINGS = "STRATEGY_MINIMIZE_CROSSINGS";
    
    // Edge Routing
    protected static final String EDGE_ROUTING_KEY = "EDGE_ROUTING";
    /**
     * These routing choices map to style codes 0, 1 and 2. Only the curved choice also reads
     * CURVE_U_TURN_SYMMETRY.
     */
    protected static final String EDGE_ROUTING_ORTHOGONAL = "EDGE_ROUTING_ORTHOGONAL";
    protected static final String EDGE_ROUTING_OCTILINEAR = "EDGE_ROUTING_OCTILINEAR";
    protected static final String EDGE_ROUTING_CURVED = "EDGE_ROUTING_CURVED";
    protected static final String CURVE_U_TURN_SYMMETRY = "CURVE_U_TURN_SYMMETRY";
    
    // Bus routing
    protected static final String BUS_ROUTING_KEY = "BUS_ROUTING";
    /**
     * Any choice other than NO_BUS makes applySettings give each edge its own descriptor copy and
     * install a bus descriptor provider.
     */
    protected static final String NO_BUS = "NO_BUS";
    protected static final String SELECTED_EDGES = "SELECTED_EDGES";
    protected static final String SINGLE_BUS = "SINGLE_BUS";
    protected static final String BY_COLOR = "BY_COLOR";
    protected static final String BY_LABEL = "BY_LABEL";
    /**
     * Under BY_COLOR, edges drawn in this line color get no bus group.
     */
    protected static final Color BLACK_COLOR = java.awt.Color.BLACK;
    
    // Monotonic Restriction
    protected static final String MONOTONIC_RESTRICTION = "MONOTONIC_RESTRICTION";
    /**
     * applySettings maps NONE, VERTICAL, HORIZONTAL and BOTH to monotonic path codes 0, 1, 2 and
     * 3.
     */
    protected static final String MONOTONIC_NONE = "MONOTONIC_NONE";
    protected static final String MONOTONIC_HORIZONTAL = "MONOTONIC_HORIZONTAL";
    protected static final String MONOTONIC_VERTICAL = "MONOTONIC_VERTICAL";
    protected static final String MONOTONIC_BOTH = "MONOTONIC_BOTH";
    
    // 5. Minimal Distances
    protected static final String MINIMAL_DISTANCES = "MINIMAL_DISTANCES";
    /**
     * All of these distances get a minimum of 0 in createSettings. The node-to-edge distance is
     * set on the router; the others are set on the default edge descriptor.
     */
    protected static final String MINIMAL_EDGE_TO_EDGE_DISTANCE = "MINIMAL_EDGE_TO_EDGE_DISTANCE";
    protected static final String MINIMAL_NODE_TO_EDGE_DISTANCE = "MINIMAL_NODE_TO_EDGE_DISTANCE";
    protected static final String MINIMAL_NODE_CORNER_DISTANCE = "MINIMAL_NODE_CORNER_DISTANCE";
    protected static final String MINIMAL_FIRST_SEGMENT_LENGTH = "MINIMAL_FIRST_SEGMENT_LENGTH";
    protected static final String MINIMAL_LAST_SEGMENT_LENGTH = "MINIMAL_LAST_SEGMENT_LENGTH";
    
    // Grid
    protected static final String GRID_SETTINGS_KEY = "GRID_SETTINGS";
    /**
     * The spacing is read only when GRID_ENABLED is true.
     */
    protected static final String GRID_ENABLED = "GRID_ENABLED";
    protected static final String GRID_SPACING = "GRID_SPACING";
    
    // Label Considerations
    protected static final String CONSIDER_NODE_LABELS = "CONSIDER_NODE_LABELS";
    protected static final String CONSIDER_EDGE_LABELS = "CONSIDER_EDGE_LABELS";
    
    // Reroute Improved Edges
    protected static final String ENABLE_REROUTING = "ENABLE_REROUTING";
    
    // Use bends as intermediate points
    protected static final String USE_BENDS_AS_INTERMEDIATE_POINTS = "USE_BENDS_AS_INTERMEDIATE_POINTS";
    
    // Maximal Duration
    protected static final String MAXIMAL_DURATION = "MAXIMAL_DURATION";
    
    /**
     * Shown in the distances group, but bound to the octilinear routing choice in createSettings.
     */
    protected static final String PREFERRED_POLYLINE_SEGMENT_LENGTH = "PREFERRED_POLYLINE_SEGMENT_LENGTH";
    
    protected static final String CURVE_CONNECTION_STYLE_KEY = "CURVE_CONNECTION_STYLE";
    /**
     * Organic sets both the curve connection style and the curve end style to 1; the default sets
     * both to 0.
     */
    protected static final String CURVE_CONNECTION_STYLE_DEFAULT = "CURVE_CONNECTION_STYLE_DEFAULT";
    protected static final String CURVE_CONNECTION_STYLE_ORGANIC = "CURVE_CONNECTION_STYLE_ORGANIC";
    
    /**
     * True only while this class itself added the selected-edges provider, so removeProviders
     * takes off only a provider it put there. The next flag does the same for the selected-nodes
     * provider.
     */
    private boolean ownsSelectedEdgesProvider;
    private boolean ownsNodeEdgesProvider;
    
    /**
     * The name goes to the superclass, and the algorithm starts out enabled.
     */
    public PolylineEdgeRouter() {
        super(ROUTER_NAME);
        setEnabled(true);
    }
    
    /**
     * Default values are read from a freshly created AbstractLabeling and its default edge
     * descriptor, so the dialog starts from the router's own defaults.
     */
    protected AppContext createSettings() {
        AppContext context = new AppContext(getName());
        ConstraintBuilder builder = new ConstraintBuilder(context);
        AbstractLabeling dummyRouter = new AbstractLabeling();
        NodeBox defaultEdge = dummyRouter.getDefaultEdgeDescriptor();
        Bounds gridSettings = dummyRouter.getGrid();
        
        // 1. Layout Options
        context.useSection(LAYOUT_KEY);
        
        // 2. Routing Scope
        byte scope = dummyRouter.getScope();
        // The default index is 0 (all edges) when the router's default scope is 0, and 1 (selected
        // edges) for any other scope.
        context.addEnum(
                SCOPE_KEY,
                new String[]{SCOPE_ALL_EDGES, SCOPE_SELECTED_EDGES, SCOPE_EDGES_AT_SELECTED_NODES},
                scope == 0 ? 0 : 1);
        
        // 3. Rerouting Policy
        context.addEnum(
                POLICY_KEY,
                new String[]{POLICY_ALWAYS, POLICY_PATH_AS_NEEDED, POLICY_SEGMENTS_AS_NEEDED},
                0);
        
        // 4. Optimization Strategy
        context.addEnum(
                OPTIMIZATION_STRATEGY_KEY,
                new String[]{STRATEGY_BALANCED, STRATEGY_MINIMIZE_BENDS, STRATEGY_MINIMIZE_CROSSINGS},
                0);
        
        // Edge Routing
        ChoiceParameter miriRa = context.addEnum(
                EDGE_ROUTING_KEY,
                new String[]{EDGE_ROUTING_ORTHOGONAL, EDGE_ROUTING_OCTILINEAR, EDGE_ROUTING_CURVED},
                0);
        
        // Index 0 makes NO_BUS the default, so bus routing is off unless chosen.
        context.addEnum(BUS_ROUTING_KEY, new String[]{
            NO_BUS,
            SELECTED_EDGES,
            SINGLE_BUS,
            BY_COLOR,
            BY_LABEL
        }, 0);
        
        // Monotonic Restriction
        context.addEnum(
                MONOTONIC_RESTRICTION,
                new String[]{MONOTONIC_NONE, MONOTONIC_HORIZONTAL, MONOTONIC_VERTICAL, MONOTONIC_BOTH},
                defaultEdge.getMonotonicRestriction());
        
        // 5. Minimal Distances
        OptionGroup minDistances = new OptionGroup();
        // The group is titled with the MINIMAL_DISTANCES key; each item below is added both to the
        // context and to this group.
        minDistances.setOption("OptionGroup.title", MINIMAL_DISTANCES);
        Flags edgeToEdgeItem = minDistances.addChild(context.addDouble(
                MINIMAL_EDGE_TO_EDGE_DISTANCE,
                defaultEdge.getMinimalEdgeToEdgeDistance()));
        // A minimum attribute of 0 keeps negative distances out. The same bound is set on each
        // distance item below.
        edgeToEdgeItem.setAttribute(DoubleItem.MINIMUM_ATTRIBUTE, new Double(0));
        
        Flags nodeToEdgeItem = minDistances.addChild(context.addDouble(
                MINIMAL_NODE_TO_EDGE_DISTANCE,
                dummyRouter.getMinimalNodeToEdgeDistance()));
        nodeToEdgeItem.setAttribute(DoubleItem.MINIMUM_ATTRIBUTE, new Double(0));
        
        Flags nodeCornerDistanceItem = minDistances.addChild(context.addDouble(
                MINIMAL_NODE_CORNER_DISTANCE,
                defaultEdge.getMinimalNodeCornerDistance()));
        nodeCornerDistanceItem.setAttribute(DoubleItem.MINIMUM_ATTRIBUTE, new Double(0));
        
        Flags firstSegmentLengthItem = minDistances.addChild(context.addDouble(
                MINIMAL_FIRST_SEGMENT_LENGTH, defaultEdge.getMinimalFirstSegmentLength()));
        firstSegmentLengthItem.setAttribute(DoubleItem.MINIMUM_ATTRIBUTE, new Double(0));
        
        Flags lastSegmentLengthItem = minDistances.addChild(context.addDouble(
                MINIMAL_LAST_SEGMENT_LENGTH, defaultEdge.getMinimalLastSegmentLength()));
        lastSegmentLengthItem.setAttribute(DoubleItem.MINIMUM_ATTRIBUTE, new Double(0));
        
        Flags preferredSegmentLengthItem = minDistances.addChild(context.addDouble(
                PREFERRED_POLYLINE_SEGMENT_LENGTH,
                defaultEdge.getPreferredPolylineSegmentLength()));
        preferredSegmentLengthItem.setAttribute(DoubleItem.MINIMUM_ATTRIBUTE, new Double(0));
        
        // Ties the preferred segment length item to the octilinear value of the routing enum
        // through the constraint builder.
        builder.bindChange(miriRa, EDGE_ROUTING_OCTILINEAR, preferredSegmentLengthItem);
        
        // Grid
        OptionGroup grid = new OptionGroup();
        grid.setOption("OptionGroup.title", GRID_SETTINGS_KEY);
        // The grid starts enabled only when the default router already has a grid. Without one,
        // the spacing falls back to 10.0.
        Flags gridEnabledItem = grid.addChild(context.addBool(
                GRID_ENABLED,
                gridSettings != null));
        Flags gridSpacingItem = grid.addChild(context.addDouble(
                GRID_SPACING,
                gridSettings != null ? gridSettings.getSpacing() : 10.0));
        // Binds the spacing item to the enabled item being true.
        builder.bindChange(gridEnabledItem, Boolean.TRUE, gridSpacingItem);
        
        // Default index 0 selects CURVE_CONNECTION_STYLE_DEFAULT.
        ChoiceParameter curveConnectionStyleItem = context.addEnum(
                CURVE_CONNECTION_STYLE_KEY,
                new String[]{
                    CURVE_CONNECTION_STYLE_DEFAULT,
                    CURVE_CONNECTION_STYLE_ORGANIC
        }, 0);
        
        // Symmetry is a double range from 0.0 to 1.0 that starts at 0.0. Both it and the
        // connection style are bound to the curved routing choice.
        Flags symmetryItem = context.addDoubleRange(CURVE_U_TURN_SYMMETRY, 0.0, 0.0, 1.0);
        builder.bindChange(miriRa, EDGE_ROUTING_CURVED, curveConnectionStyleItem);
        builder.bindChange(miriRa, EDGE_ROUTING_CURVED, symmetryItem);
        
        // Label Considerations
        context.addBool(CONSIDER_NODE_LABELS, dummyRouter.isConsiderNodeLabels());
        // This one option later feeds both setConsiderEdgeLabels and setEdgeLabelAware on the
        // router.
        context.addBool(CONSIDER_EDGE_LABELS, dummyRouter.isConsiderEdgeLabels());
        
        // Reroute Improved Edges
        context.addBool(ENABLE_REROUTING, dummyRouter.isReroutingEnabled());
        
        // Use bends as intermediate points
        context.addBool(USE_BENDS_AS_INTERMEDIATE_POINTS, false);
        
        // Maximal Duration
        Flags durationItem = context.addInt(MAXIMAL_DURATION, 0);
        // The minimum of 0 also marks "no limit": applySettings turns 0 into Long.MAX_VALUE.
        durationItem.setAttribute(IntOptionItem.MINIMUM_ATTRIBUTE, new Integer(0));
        
        return context;
    }
    
    protected void runLayout() {
        // Each run builds a new router, so no setting carries over from an earlier run.
        AbstractLabeling router = new AbstractLabeling();
        AppContext settings = getSettings();
        // applySettings runs outside the try block. It can already swap the graph's edge and bus
        // descriptor providers, which removeProviders puts back.
        applySettings(router, settings);
        
        EditableValue graph = getGraph();
        installProviders(graph, settings);
        try {
            // The finally block restores the graph's providers even when the layouter throws, so
            // run-only providers do not stay on the graph.
            launchLayouter(router);
        } finally {
            removeProviders(graph, settings);
        }
    }
    
    protected void installProviders(EditableValue graph, AppContext settings) {
        // The provider is added only when the graph has none under the key. The ownership flag
        // records whether this run added it.
        if (SCOPE_SELECTED_EDGES.equals(settings.getString(SCOPE_KEY))) {
            ownsSelectedEdgesProvider = graph.getDataProvider(CoreLayouter.SELECTED_EDGES_KEY) == null;
            // An existing selected-edges provider is kept and left in place afterwards.
            if (!ownsSelectedEdgesProvider) {
                return;
            }
            graph.addDataProvider(CoreLayouter.SELECTED_EDGES_KEY, new HiddenEdgePredicate(this, graph));
        } else if (SCOPE_EDGES_AT_SELECTED_NODES.equals(settings.getString(SCOPE_KEY))) {
            // Same rule for the nodes scope: a NodeFilter is installed only when no selected-nodes
            // provider exists.
            ownsNodeEdgesProvider = graph.getDataProvider(CoreLayouter.SELECTED_NODES_KEY) == null;
            if (ownsNodeEdgesProvider) {
                graph.addDataProvider(CoreLayouter.SELECTED_NODES_KEY, new NodeFilter(this, graph));
            }
        }
    }
    
    /**
     * The settings must match those given to installProviders, because the scope decides which key
     * is checked. A changed scope would leave an owned provider on the graph.
     */
    protected void removeProviders(EditableValue graph, AppContext settings) {
        if (SCOPE_SELECTED_EDGES.equals(settings.getString(SCOPE_KEY))) {
            if (ownsSelectedEdgesProvider) {
                ownsSelectedEdgesProvider = false;
                graph.remove(CoreLayouter.SELECTED_EDGES_KEY);
            }
        } else if (SCOPE_EDGES_AT_SELECTED_NODES.equals(settings.getString(SCOPE_KEY))) {
            if (ownsNodeEdgesProvider) {
                ownsNodeEdgesProvider = false;
                graph.remove(CoreLayouter.SELECTED_NODES_KEY);
            }
        }
        
        // Recomputes the same two conditions that applySettings used, so exactly the keys saved
        // there are put back.
        boolean individualBends = settings.getBool(USE_BENDS_AS_INTERMEDIATE_POINTS);
        boolean bus = !NO_BUS.equals(settings.getString(BUS_ROUTING_KEY));
        if (individualBends || bus) {
            installProvider(graph, AbstractLabeling.EDGE_DESCRIPTOR_KEY);
        }
        // The bus key is restored only for bus routing, matching the one save of that key in
        // applySettings.
        if (bus) {
            installProvider(graph, AbstractLabeling.BUS_DESCRIPTOR_KEY);
        }
    }
    
    /**
     * The providers the graph had under the keys this module replaces for a run.
     */
    private final HashMap savedProviders = new HashMap();

    /**
     * Remembers the graph's provider under the key, so that {@link #installProvider} puts it back
     * after the run replaced it.
     */
    protected void removeProvider(EditableValue graph, Object key) {
        // Stores null when the graph had no provider, which installProvider later turns into
        // taking the key off.
        savedProviders.put(key, graph.getDataProvider(key));
    }

    /**
     * Puts the provider remembered under the key back (or takes the key off when there was none).
     */
    protected void installProvider(EditableValue graph, Object key) {
        // Removing the entry means a second restore with no new save takes the key off rather than
        // reinstalling a stale provider.
        Attributes saved = (Attributes) savedProviders.remove(key);
        if (saved != null) {
            graph.addDataProvider(key, saved);
        } else {
            graph.remove(key);
        }
    }

    protected void applySettings(AbstractLabeling router, AppContext settings) {
        // Each selection block below is a labeled block. With this switch false, a matched case
        // breaks out of the block, so exactly one value is applied per option.
        boolean twoPhase = Switches.active;
        
        // Routing Scope
        String routingScope = settings.getString(SCOPE_KEY);
        // Example: SCOPE_SELECTED_EDGES fails both string tests and reaches the else branch,
        // giving scope 2. SCOPE_ALL_EDGES gives 0.
        scopeSelection:
        {
            if (SCOPE_EDGES_AT_SELECTED_NODES.equals(routingScope)) {
                router.setScope((byte) 4);
                if (!twoPhase) {
                    break scopeSelection;
                }
            }
            if (SCOPE_ALL_EDGES.equals(routingScope)) {
                router.setScope((byte) 0);
                if (twoPhase) {
                    router.setScope((byte) 2);
                }
            } else {
                router.setScope((byte) 2);
            }
        }
        
        // Every edge-level option goes onto this shared default descriptor. The bus block later
        // copies it for edges that have no descriptor of their own.
        NodeBox defaultEdge = router.getDefaultEdgeDescriptor();
        
        // Rerouting Policy
        String policy = settings.getString(POLICY_KEY);
        policySelection:
        {
            // Anything that is neither PATH_AS_NEEDED nor SEGMENTS_AS_NEEDED, that is
            // POLICY_ALWAYS, ends in the else branch with policy 0.
            if (POLICY_PATH_AS_NEEDED.equals(policy)) {
                defaultEdge.setRoutingPolicy((byte) 1);
                if (!twoPhase) {
                    break policySelection;
                }
            }
            if (POLICY_SEGMENTS_AS_NEEDED.equals(policy)) {
                defaultEdge.setRoutingPolicy((byte) 2);
                if (twoPhase) {
                    defaultEdge.setRoutingPolicy((byte) 0);
                }
            } else {
                defaultEdge.setRoutingPolicy((byte) 0);
            }
        }
        
        // Optimization Strategy
        String optimizationStrategy = settings.getString(OPTIMIZATION_STRATEGY_KEY);
        // The penalties are set on the default descriptor's penalty settings object obtained here.
        LayoutBounds bounds = defaultEdge.getPenaltySettings();
        strategySelection:
        {
            // Balanced weighs node crossings (7) well above bends (3) and edge crossings (1).
            // Minimize bends zeroes both crossing penalties, and the else branch serves minimize
            // crossings.
            if (optimizationStrategy.equals(STRATEGY_BALANCED)) {
                bounds.setBendPenalty(3.0);
                bounds.setEdgeCrossingPenalty(1.0);
                bounds.setNodeCrossingPenalty(7.0);
                if (!twoPhase) {
                    break strategySelection;
                }
            }
            if (optimizationStrategy.equals(STRATEGY_MINIMIZE_BENDS)) {
                bounds.setBendPenalty(3.0);
                bounds.setEdgeCrossingPenalty(0.0);
                bounds.setNodeCrossingPenalty(0.0);
                if (twoPhase) {
                    bounds.setBendPenalty(3.0);
                    bounds.setEdgeCrossingPenalty(5.0);
                    bounds.setNodeCrossingPenalty(10.0);
                }
            } else {
                bounds.setBendPenalty(3.0);
                bounds.setEdgeCrossingPenalty(5.0);
                bounds.setNodeCrossingPenalty(10.0);
            }
        }
        
        // Edge Routing
        routingStyleSelection:
        {
            // The stored choice is compared with the string constants by identity, not with
            // equals.
            if (settings.getValue(EDGE_ROUTING_KEY) == EDGE_ROUTING_OCTILINEAR) {
                defaultEdge.setRoutingStyle((byte) 1);
                if (!twoPhase) {
                    break routingStyleSelection;
                }
            }
            if (settings.getValue(EDGE_ROUTING_KEY) == EDGE_ROUTING_CURVED) {
                defaultEdge.setRoutingStyle((byte) 2);
                // Symmetry is passed on only for curved routing; other styles leave the
                // descriptor's own value.
                defaultEdge.setCurveUTurnSymmetry(settings.getDouble(CURVE_U_TURN_SYMMETRY));
                if (twoPhase) {
                    defaultEdge.setRoutingStyle((byte) 0);
                }
            } else {
                defaultEdge.setRoutingStyle((byte) 0);
            }
        }
        
        // Monotonic Restriction
        String monotonicRestriction = settings.getString(MONOTONIC_RESTRICTION);
        monotonicSelection:
        {
            // Checked from BOTH down to VERTICAL. Any other value, that is MONOTONIC_NONE, ends
            // with code 0.
            if (monotonicRestriction.equals(MONOTONIC_BOTH)) {
                defaultEdge.setMonotonicPathRestriction((byte) 3);
                if (!twoPhase) {
                    break monotonicSelection;
                }
            }
            if (monotonicRestriction.equals(MONOTONIC_HORIZONTAL)) {
                defaultEdge.setMonotonicPathRestriction((byte) 2);
                if (!twoPhase) {
                    break monotonicSelection;
                }
            }
            if (monotonicRestriction.equals(MONOTONIC_VERTICAL)) {
                defaultEdge.setMonotonicPathRestriction((byte) 1);
                if (twoPhase) {
                    defaultEdge.setMonotonicPathRestriction((byte) 0);
                }
            } else {
                defaultEdge.setMonotonicPathRestriction((byte) 0);
            }
        }
        
        // 5. Minimal Distances
        defaultEdge.setMinimalEdgeToEdgeDistance(settings.getDouble(MINIMAL_EDGE_TO_EDGE_DISTANCE));
        // Unlike its neighbours, this distance is a router property, matching where createSettings
        // read its default.
        router.setMinimalNodeToEdgeDistance(settings.getDouble(MINIMAL_NODE_TO_EDGE_DISTANCE));
        defaultEdge.setMinimalNodeCornerDistance(settings.getDouble(MINIMAL_NODE_CORNER_DISTANCE));
        defaultEdge.setMinimalFirstSegmentLength(settings.getDouble(MINIMAL_FIRST_SEGMENT_LENGTH));
        defaultEdge.setMinimalLastSegmentLength(settings.getDouble(MINIMAL_LAST_SEGMENT_LENGTH));
        
        // Grid
        if (settings.getBool(GRID_ENABLED)) {
            double spacing = settings.getDouble(GRID_SPACING);
            // A grid object is built only when the grid is enabled; otherwise the router's grid is
            // cleared to null.
            Bounds grid = new Bounds(0.0D, 0.0D, spacing);
            router.setGrid(grid);
            if (twoPhase) {
                router.setGrid(null);
            }
        } else {
            router.setGrid(null);
        }
        
        // Label Considerations
        router.setConsiderNodeLabels(settings.getBool(CONSIDER_NODE_LABELS));
        router.setConsiderEdgeLabels(settings.getBool(CONSIDER_EDGE_LABELS));
        // Both edge-label settings on the router follow the single CONSIDER_EDGE_LABELS option.
        router.setEdgeLabelAware(settings.getBool(CONSIDER_EDGE_LABELS));
        
        // Reroute Improved Edges
        router.setReroutingEnabled(settings.getBool(ENABLE_REROUTING));
        
        // Preferred length of polyline segment
        defaultEdge.setPreferredPolylineSegmentLength(settings.getDouble(PREFERRED_POLYLINE_SEGMENT_LENGTH));
        
        // The same byte code is written to the connection style and the end style, so the two
        // always agree.
        if (CURVE_CONNECTION_STYLE_ORGANIC.equals(settings.getValue(CURVE_CONNECTION_STYLE_KEY))) {
            defaultEdge.setCurveConnectionStyle((byte) 1);
            defaultEdge.setCurveEndStyle((byte) 1);
            if (twoPhase) {
                defaultEdge.setCurveConnectionStyle((byte) 0);
                defaultEdge.setCurveEndStyle((byte) 0);
            }
        } else {
            defaultEdge.setCurveConnectionStyle((byte) 0);
            defaultEdge.setCurveEndStyle((byte) 0);
        }
        
        // Bus routing
        EditableValue graph = getGraph();
        
        // A fresh per-edge map that is filled below and installed on the graph as the edge
        // descriptor provider for this run.
        CapacityMap descriptorDp = IntMaps.newMapView();
        String busRoutingKey = settings.getString(BUS_ROUTING_KEY);
        
        boolean individualBends = settings.getBool(USE_BENDS_AS_INTERMEDIATE_POINTS);
        boolean bus = !NO_BUS.equals(busRoutingKey);
        int duration;
        durationBlock:
        {
            busRouting:
            {
                descriptorBlock:
                {
                    if (individualBends || bus) {
                        // The graph's current edge descriptor provider is saved before it is
                        // replaced on the next lines, so removeProviders can put it back.
                        removeProvider(graph, AbstractLabeling.EDGE_DESCRIPTOR_KEY);
                        
                        // The old provider is read before it is replaced. After the next line,
                        // this key returns descriptorDp and the edges' own descriptors could no
                        // longer be copied.
                        Attributes edgeData = graph.getDataProvider(AbstractLabeling.EDGE_DESCRIPTOR_KEY);
                        graph.addDataProvider(AbstractLabeling.EDGE_DESCRIPTOR_KEY, descriptorDp);
                        for (ArcIterator arcs = graph.edges(); arcs.ok(); arcs.next()) {
                            Arc arc = arcs.arc();
                            if (twoPhase) {
                                break descriptorBlock;
                            }
                            NodeBox descriptor;
                            // An edge with its own descriptor gets a copy of it; any other edge
                            // gets a copy of the default. Copies keep later changes off the
                            // graph's descriptors and off the shared default.
                            if (edgeData != null && edgeData.get(arc) != null) {
                                descriptor = ((NodeBox) edgeData.get(arc)).createCopy();
                                if (twoPhase) {
                                    descriptor = defaultEdge.createCopy();
                                }
                            } else {
                                descriptor = defaultEdge.createCopy();
                            }
                            descriptorDp.set(arc, descriptor);
                        }
                    }
                    // Runs only after the loop above, since individual bends also trigger it, so
                    // every edge already has a descriptor in descriptorDp.
                    if (individualBends) {
                        ArcIterator arcs = graph.edges();
                        do {
                            if (!arcs.ok()) {
                                break;
                            }
                            
                            Arc ed = arcs.arc();
                            NodeBox descriptor = (NodeBox) descriptorDp.get(ed);
                            // The edge's current points become the intermediate points on its own
                            // descriptor copy, not on the shared default.
                            descriptor.setIntermediatePoints(graph.getEdgePoints(ed));
                            arcs.next();
                            if (twoPhase) {
                                break busRouting;
                            }
                        } while (true);
                    }
                }
                if (bus) {
                    // Maps each grouped edge to the bus descriptor of its group; edges with no
                    // group get no entry.
                    CapacityMap accessor = IntMaps.newMapView();
                    busBlock:
                    {
                        // Example: edges labelled a, a, b and an empty label give two groups. The
                        // two a edges share one BackboneSettings, and the unlabelled edge gets
                        // none.
                        if (BY_LABEL.equals(busRoutingKey)) {
                            HashMap groups = new HashMap();
                            
                            String label;
                            for (ArcIterator arcs = graph.edges(); arcs.ok(); arcs
                                    .next()) {
                                Arc ed = arcs.arc();
                                label = graph.getLabelText(ed);
                                if (twoPhase) {
                                    duration = label.length();
                                    break durationBlock;
                                }
                                if (label.length() <= 0) {
                                    continue;
                                }
                                BackboneSettings busDescriptor = (BackboneSettings) groups
                                        .get(label);
                                if (busDescriptor == null) {
                                    busDescriptor = new BackboneSettings();
                                    groups.put(label, busDescriptor);
                                }
                                accessor.set(ed, busDescriptor);
                            }
                        }
                        // Works like grouping by label, keyed by line color instead. Black edges
                        // are skipped, and each other distinct color gets one shared
                        // BackboneSettings.
                        if (BY_COLOR.equals(busRoutingKey)) {
                            HashMap groups = new HashMap();
                            
                            Color color;
                            for (ArcIterator arcs = graph.edges(); arcs.ok(); arcs
                                    .next()) {
                                Arc ed = arcs.arc();
                                color = graph.getEdgeStyle(ed).getLineColor();
                                if (twoPhase) {
                                    duration = BLACK_COLOR.equals(color) ? 1 : 0;
                                    break durationBlock;
                                }
                                if (BLACK_COLOR.equals(color)) {
                                    continue;
                                }
                                BackboneSettings busDescriptor = (BackboneSettings) groups
                                        .get(color);
                                if (busDescriptor == null) {
                                    busDescriptor = new BackboneSettings();
                                    groups.put(color, busDescriptor);
                                }
                                accessor.set(ed, busDescriptor);
                            }
                        }
                        // Every edge of the graph shares one bus descriptor.
                        if (SINGLE_BUS.equals(busRoutingKey)) {
                            BackboneSettings busDescriptor = new BackboneSettings();
                            for (ArcIterator arcs = graph.edges(); arcs.ok(); arcs
                                    .next()) {
                                accessor.set(arcs.arc(), busDescriptor);
                                if (twoPhase) {
                                    break busBlock;
                                }
                            }
                        }
                        // Only the selected edges share the one bus descriptor; unselected edges
                        // stay unmapped.
                        if (SELECTED_EDGES.equals(busRoutingKey)) {
                            BackboneSettings busDescriptor = new BackboneSettings();
                            for (ArcIterator arcs = graph.selectedEdges(); arcs.ok(); arcs
                                    .next()) {
                                accessor.set(arcs.arc(), busDescriptor);
                                if (twoPhase) {
                                    break busBlock;
                                }
                            }
                        }
                        
                        // The old bus provider is saved only here, just before the next statement
                        // replaces it.
                        removeProvider(graph, AbstractLabeling.BUS_DESCRIPTOR_KEY);
                    }
                    
                    graph.addDataProvider(AbstractLabeling.BUS_DESCRIPTOR_KEY, accessor);
                }
            }
            
            // Duration parameter
            duration = settings.getInt(MAXIMAL_DURATION);
        }
        // 0 means unbounded: the router gets Long.MAX_VALUE, and with the switch off the method
        // ends here.
        if (duration == 0) {
            router.setMaximumDuration(Long.MAX_VALUE);
            if (!twoPhase) {
                return;
            }
        }
        // A non-zero setting is converted with GraphUtil.toMillis before it reaches the router.
        router.setMaximumDuration(GraphUtil.toMillis(duration));
    }
}
