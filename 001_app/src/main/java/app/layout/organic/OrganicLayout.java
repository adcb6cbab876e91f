package app.layout.organic;

import app.graph.Attributes;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout.force.Constraint;
import app.layout.force.FixedPositionForce;
import app.layout.force.SliderControl;
import app.layout.force.GraphModel;
import app.layout.force.LayoutContext;
import app.layout.force.LayoutRegistry;
import app.layout2.LayoutGraph;
import app.layout2.MultiStageLayouter;

/**
 * The organic layout: a force-directed run (app.layout.force) over the graph with one helper
 * node per component (LayoutDriver), nodes that stay in place (those outside the subset given
 * under NODE_FLAG_KEY, and those fixed under NodeKeys.FIXED_KEY) and an output restriction that
 * keeps the nodes in a region.
 */
public class OrganicLayout extends MultiStageLayouter {
    static boolean DEBUG;

    /** node attribute: true for the nodes that move (all move without it) */
    public static final Object NODE_FLAG_KEY = "app.layout.organic.OrganicLayout.NODE_FLAG_KEY";
    /** node attribute the driver binds: false for the nodes left out of the run */
    public static final Object EXCLUSION_KEY = "app.layout.organic.OrganicLayout.EXCLUSION_KEY";
    /** node attributes: the mass and the damping of each node */
    public static final Object MASS_KEY = "app.layout.organic.OrganicLayout.MASS_KEY";
    public static final Object DAMPING_KEY = "app.layout.organic.OrganicLayout.DAMPING_KEY";

    /** every node forms one component with a helper */
    public static final int CONNECTIVITY_ALL = 0;
    /** the components of the nodes that move */
    public static final int CONNECTIVITY_SUBSET = 2;
    /** the connected components */
    public static final int CONNECTIVITY_COMPONENTS = 3;

    /** strength of the pull toward the centre, per unit of distance */
    private static final double GRAVITY = 0.002;

    private int connectivityMode = CONNECTIVITY_COMPONENTS;
    private double preferredEdgeLength = 50;
    private MathUtil restriction = new NoRestriction();
    private Attributes subset;

    public int getConnectivityMode() {
        return connectivityMode;
    }

    public void setConnectivityMode(int connectivityMode) {
        this.connectivityMode = connectivityMode;
    }

    public double getPreferredEdgeLength() {
        return preferredEdgeLength;
    }

    public void setPreferredEdgeLength(double preferredEdgeLength) {
        this.preferredEdgeLength = preferredEdgeLength;
    }

    /**
     * Keeps the nodes in the ellipse inscribed in the rectangle.
     */
    public void setEllipticalCage(double x, double y, double width, double height) {
        restriction = new EllipticalCageOutputRestriction(x, y, width, height);
    }

    public void clearRestriction() {
        restriction = new NoRestriction();
    }

    /**
     * The nodes that move in the current run, null for all.
     */
    static Attributes partitionFilterOf(OrganicLayout layout) {
        return layout.subset;
    }

    /**
     * Whether the node keeps its place: fixed on the graph.
     */
    static boolean isRestricted(OrganicLayout layout, Node node, Attributes flags, LayoutGraph graph) {
        Attributes fixed = graph.getAttribute(NodeKeys.FIXED_KEY);
        return fixed != null && fixed.getBool(node);
    }

    /**
     * Whether the node keeps its place: outside the subset.
     */
    static boolean isRestricted(OrganicLayout layout, Node node, Attributes flags) {
        return flags != null && !flags.getBool(node);
    }

    public boolean canLayout(LayoutGraph graph) {
        return true;
    }

    public boolean needsPreparation(LayoutGraph graph) {
        return graph.nodeCount() > 0;
    }

    public void prepareGraph(LayoutGraph graph) {
        subset = graph.getAttribute(NODE_FLAG_KEY);
        IntMap flags = graph.newIntMap();
        for (NodeIterator it = graph.nodes(); it.hasCurrent(); it.next())
            flags.setBool(it.node(), subset == null || subset.getBool(it.node()));
        LayoutDriver driver = new LayoutDriver(this, graph);
        driver.configure(flags);
        final RestrictionMap restricted = new RestrictionMap(this, graph);
        LayoutRegistry registry = new LayoutRegistry();
        registry.setMaxSpeed(preferredEdgeLength);
        // a weak pull toward the centre keeps the components together
        SliderControl gravity = new SliderControl(new FixedPositionForce(), SliderControl.LINEAR, 0, 1);
        gravity.setValue(GRAVITY);
        registry.addForce(gravity);
        registry.addInitializer(new Constraint() {
            public void apply(LayoutContext context, GraphModel model) {
                for (NodeIterator it = model.getLayoutGraph().nodes(); it.hasCurrent(); it.next())
                    if (restricted.getBool(it.node()))
                        model.getLayoutNode(it.node()).setMass(1.0);
            }
        });
        restriction.addRestriction(registry, graph);
        restriction.applyRestriction(registry);
        try {
            registry.doLayout(graph);
        } finally {
            restriction.removeRestriction(registry, graph);
            driver.dispose();
            graph.disposeIntMap(flags);
            subset = null;
        }
    }
}
