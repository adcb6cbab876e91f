/*
 * Runs an orthogonal layout of a LayoutGraph by wiring configurable helpers into a SweepLayer and
 * letting it do the work. doLayout publishes the orientation under a graph attribute, runs the
 * optional flipper, extra step and split layouter, gives each node a border value of 5, and
 * prepares a SolverConstants request with a FlowPropagator and the graph's group attributes. It
 * then picks one of two plan and processing pairs: a GraphLayouter with an OrthoLayout in direct
 * mode, or otherwise a PlanarEdgeRouter with a NodeSorter sharing one EdgeChainLayout and several
 * maps. It adds a Compactor and a GroupMerger and runs the layer. Afterwards it applies the
 * results, removes its temporary attribute and map, and restores the previous orientation
 * attribute.
 */
package solver.pair;

import app.graph.Attributes;
import app.graph.CapacityMap;
import app.graph.IntMap;
import app.graph.NodeIterator;
import app.layout2.CoreLayouter;
import app.layout2.Keys;
import app.layout2.LayoutGraph;
import app.layout2.Orientation;
import app.layout.segment.NodeBounds;
import app.layout.orthogonal.SegmentKeys;
import layout.orthogonal.flow.Compactor;
import layout.orthogonal.flow.GraphmlSupport;
import layout.orthogonal.flow.FlowSolver;
import layout.orthogonal.flow.GroupMerger;
import layout.orthogonal.flow.OrthoLayout;
import app.layout.orthogonal.partition.EdgeChainLayout;
import app.layout.orthogonal.partition.PlanarEdgeRouter;
import app.sweep.EdgeFlipper;
import app.sweep.ExtraStep;
import app.sweep.SweepLayer;
import app.layout.orthogonal.partition.NodeSorter;
import app.sweep.LayoutContext;
import app.sweep.LayoutListener;
import app.sweep.NodeSplitLayouter;
import app.sweep.ProcessingStep;
import app.layout3.GraphLayouter;
import app.layout3.LayoutPlan;
import app.config.ConstraintWrapper;

/**
 * This class is not thread safe!
 */
public class MixedLayouter implements CoreLayouter,
    LayoutConstants
{
    /**
     * Graph attribute that holds the wrapped orientation while doLayout runs; any value already
     * present is saved first and put back at the end.
     */
    private final static String PARTITION_ORIENTATION_KEY = "PARTITION_ORIENTATION_DPKEY";
    /**
     * Passed to the SweepLayer as its spacing and to the Compactor as its level.
     */
    private int spacing = 25;
    /**
     * Selects the direct branch in doLayout and is also handed to the request.
     */
    private boolean directMode = false;
    /**
     * Becomes the planar router's setUseExtras flag, so it only matters outside direct mode.
     */
    private boolean allowOverlap = true;
    /**
     * Used as the planar router's iteration limit, not as a spacing.
     */
    private int gridSize = 50;
    /**
     * Read from the graph on each doLayout and passed to initializeNodes; getAttribute can return
     * null when the graph lacks the key.
     */
    private Attributes sourceGroups, targetGroups;

    /**
     * sourceOffset is passed to the Compactor as its mode.
     */
    protected short sourcePort = 1, sourceOffset = 0;

    /**
     * targetOffset is passed to the Compactor as its strategy type.
     */
    protected short targetPort = 1, targetOffset = 0;

    /**
     * Passed to the Compactor as its spacing, widened to int.
     */
    private short groupDistance = 2;

    /**
     * Defaults to a GraphmlSupport instance and is given to the NodeSorter, so only the non-direct
     * branch uses it.
     */
    protected FlowSolver nodeLayout = new GraphmlSupport();

    private boolean reverseOrder = false;

    /**
     * Indicates whether the solver results are applied to the graph after the layout.
     */
    private boolean postProcessing = true;

    /**
     * Handed to the NodeSorter in the non-direct branch.
     */
    private boolean useContext = false;

    /**
     * Forwarded to the SweepLayer through setInverted.
     */
    private boolean inverted = false;

    private boolean reversed = false;

    /**
     * Forwarded to the SweepLayer; stays null if never set.
     */
    private NodeBounds nodeBounds;

    /**
     * Fixed at construction; doLayout wraps it with ConstraintWrapper before storing it as a graph
     * attribute.
     */
    private Orientation orientation;

    /**
     * compacted goes to the NodeSorter, flipped to the SweepLayer's setFlagged.
     */
    private boolean compacted, flipped;

    /**
     * flipper, extraStep and splitLayouter are each used twice: run directly at the start of
     * doLayout when non-null, then handed to the SweepLayer as well.
     */
    private EdgeFlipper flipper;

    private ExtraStep extraStep;

    private NodeSplitLayouter splitLayouter;

    /**
     * Optional; when set it is given to the layer and the Compactor, supplies the GroupMerger's
     * target and is finished at the very end of doLayout.
     */
    private LayoutListener listener;


    /**
     * Defaults to Long.MAX_VALUE and is forwarded unchanged to the SweepLayer.
     */
    private long cutoff = Long.MAX_VALUE;


    public MixedLayouter( final Orientation orientation )
    {
        this.orientation = orientation;
    }


    public long getCutoff()
    {
        return cutoff;
    }


    public void setCutoff( final long cutoff )
    {
        this.cutoff = cutoff;
    }


    public NodeBounds getNodeBounds()
    {
        return nodeBounds;
    }


    public void setNodeBounds( final NodeBounds nodeBounds )
    {
        this.nodeBounds = nodeBounds;
    }


    public boolean isReversed()
    {
        return reversed;
    }


    public void setReversed( final boolean reversed )
    {
        this.reversed = reversed;
    }


    public boolean isInverted()
    {
        return inverted;
    }


    public void setInverted( final boolean inverted )
    {
        this.inverted = inverted;
    }


    public boolean isFlipped()
    {
        return flipped;
    }


    public void setFlipped( final boolean flipped )
    {
        this.flipped = flipped;
    }


    public boolean isCompacted()
    {
        return compacted;
    }


    public void setCompacted( final boolean compacted )
    {
        this.compacted = compacted;
    }


    /**
     * @return the spacing
     */
    public int getSpacing()
    {
        return spacing;
    }


    /**
     * @param spacing the spacing to set
     */
    public void setSpacing( final int spacing )
    {
        this.spacing = spacing;
    }


    /**
     * @return {@link #directMode}
     */
    public boolean isDirectMode()
    {
        return directMode;
    }


    /**
     * @param directMode {@link #directMode}
     */
    public void setDirectMode( final boolean directMode )
    {
        this.directMode = directMode;
    }


    /**
     * @param sourcePort the {@link #sourcePort} to set
     */
    public void setSourcePort( final short sourcePort )
    {
        this.sourcePort = sourcePort;
    }


    /**
     * @return the {@link #sourcePort}
     */
    public short getSourcePort()
    {
        return sourcePort;
    }


    /**
     * @return the {@link #sourceOffset}
     */
    public short getSourceOffset()
    {
        return sourceOffset;
    }


    /**
     * @param sourceOffset the {@link #sourceOffset} to set
     */
    public void setSourceOffset( final short sourceOffset )
    {
        this.sourceOffset = sourceOffset;
    }


    /**
     * @return the {@link #targetPort}
     */
    public short getTargetPort()
    {
        return targetPort;
    }


    /**
     * @param targetPort the {@link #targetPort} to set
     */
    public void setTargetPort( final short targetPort )
    {
        this.targetPort = targetPort;
    }


    /**
     * @param targetOffset the {@link #targetOffset} to set
     */
    public void setTargetOffset( final short targetOffset )
    {
        this.targetOffset = targetOffset;
    }


    /**
     * @return the {@link #targetOffset}
     */
    public short getTargetOffset()
    {
        return targetOffset;
    }


    /**
     * @param groupDistance the {@link #groupDistance} to set
     */
    public void setGroupDistance( final short groupDistance )
    {
        this.groupDistance = groupDistance;
    }


    /**
     * @return the {@link #groupDistance}
     */
    public short getGroupDistance()
    {
        return groupDistance;
    }


    /**
     * @return the {@link #allowOverlap}
     */
    public boolean isAllowOverlap()
    {
        return allowOverlap;
    }


    /**
     * @param allowOverlap the {@link #allowOverlap} to set
     */
    public void setAllowOverlap( final boolean allowOverlap )
    {
        this.allowOverlap = allowOverlap;
    }


    /**
     * @return the {@link #gridSize}
     */
    public int getGridSize()
    {
        return gridSize;
    }


    /**
     * @param gridSize the {@link #gridSize} to set
     */
    public void setGridSize( final int gridSize )
    {
        this.gridSize = gridSize;
    }


    /**
     * @return the {@link #nodeLayout}
     */
    public FlowSolver getNodeLayout()
    {
        return nodeLayout;
    }


    /**
     * @param nodeLayout the {@link #nodeLayout} to set
     */
    public void setNodeLayout( final FlowSolver nodeLayout )
    {
        this.nodeLayout = nodeLayout;
    }


    public void setReverseOrder( final boolean reverseOrder )
    {
        this.reverseOrder = reverseOrder;
    }


    /**
     * Sets whether the solver results are applied to the graph after the layout.
     */
    public void setPostProcessing( final boolean postProcessing )
    {
        this.postProcessing = postProcessing;
    }


    public void setUseContext( final boolean useContext )
    {
        this.useContext = useContext;
    }


    /**
     * Accepts every graph.
     */
    public boolean canLayout( final LayoutGraph graph )
    {
        return true;
    }


    /**
     * Ignores its argument; the context is not stored.
     */
    public void setContext( final LayoutContext context )
    {
    }


    public void setFlipper( final EdgeFlipper flipper )
    {
        this.flipper = flipper;
    }


    public EdgeFlipper getFlipper()
    {
        return flipper;
    }


    public ExtraStep getExtraStep()
    {
        return extraStep;
    }


    public void setExtraStep( final ExtraStep extraStep )
    {
        this.extraStep = extraStep;
    }


    public NodeSplitLayouter getSplitLayouter()
    {
        return splitLayouter;
    }


    public void setSplitLayouter( final NodeSplitLayouter splitLayouter )
    {
        this.splitLayouter = splitLayouter;
    }


    public void setListener( final LayoutListener listener )
    {
        this.listener = listener;
    }


    public LayoutListener getListener()
    {
        return listener;
    }


    public void doLayout( final LayoutGraph graph )
    {
        // previous is captured before the orientation is overwritten, so the last step can restore
        // it, or remove the key when there was none.
        final Attributes previous = graph.getAttribute( PARTITION_ORIENTATION_KEY );
        final Orientation previousOrientation = previous == null ? null : (Orientation) previous.get( graph );
        graph.setAttribute( PARTITION_ORIENTATION_KEY, ConstraintWrapper.wrap( orientation ) );
        //
        // setup initial information
        //
        if ( flipper != null )
        {
            // Pre-layout steps run in this order: the flipper on the graph, then extraStep, then
            // the split layouter's edge routing.
            flipper.apply( graph );
        }
        if ( extraStep != null )
        {
            extraStep.run();
        }
        if ( splitLayouter != null )
        {
            splitLayouter.routeEdges();
        }
        // One border value per node, all 5, registered under Compactor.borderKey; the map is
        // removed and disposed after the layout, so it lives only for this call.
        final IntMap borderValues = graph.newIntMap();
        graph.setAttribute( Compactor.borderKey, borderValues );
        for ( final NodeIterator nodes = graph.nodes(); nodes.hasCurrent(); nodes.next() )
        {
            borderValues.setInt( nodes.getFirst(), 5 );
        }
        //
        // process the graph
        //
        final SolverConstants request = new SolverConstants();
        // The NODE_BOUNDS map is shared with the FlowPropagator, which raises existing entries and
        // adds new ones as edges are split.
        final CapacityMap bounds = (CapacityMap) graph.getAttribute( SegmentKeys.NODE_BOUNDS );
        request.setPropagator( new FlowPropagator( this, graph, bounds ) );
        request.setDirect( directMode );
        //
        // read group information
        //
        sourceGroups = graph.getAttribute( GroupInfo.SOURCE_GROUP_KEY );
        targetGroups = graph.getAttribute( GroupInfo.TARGET_GROUP_KEY );
        //
        // setup information
        //
        final IntMap sizes = app.config.IntMaps.newMap();
        request.initializeNodes( graph, sizes, sourceGroups, targetGroups, borderValues );

        //
        // create helper layouters
        //
        final SweepLayer layer = new SweepLayer();
        layer.setSpacing( spacing );
        layer.setFlagged( isFlipped() );
        layer.setNodeBounds( nodeBounds );
        layer.setListener( listener );
        layer.setFlipper( flipper );
        layer.setExtraStep( extraStep );
        layer.setSplitLayouter( splitLayouter );
        layer.setCutoff( cutoff );

        // These stay null in direct mode; chain is only dereferenced later inside the non-direct
        // branch.
        CapacityMap edgeFlags = null;
        CapacityMap marks = null;
        EdgeChainLayout chain = null;
        CapacityMap edgeMarks = null;
        CapacityMap faceMarks = null;

        LayoutPlan layout;
        ProcessingStep processing;
        if ( directMode )
        {
            // maps keyed by the objects themselves: the layer lays out copies of the components
            marks = app.config.IntMaps.newMapView();
            // The same marks map is given to the GraphLayouter as its listener and to the
            // OrthoLayout as its marked set, which ties the two steps together.
            final GraphLayouter graphLayout = new GraphLayouter();
            graphLayout.setIgnoreFixed( true );
            graphLayout.setListener( marks );
            layout = graphLayout;

            final OrthoLayout ortho = new OrthoLayout();
            ortho.setMarked( marks );
            // Fixed spacing of 100 and margin of 20, independent of the spacing field.
            ortho.setSpacing( 100 );
            ortho.setMargin( 20 );
            processing = ortho;
        }
        else
        {
            //
            // create helper data providers
            //
            chain = new EdgeChainLayout( graph );
            edgeFlags = app.config.IntMaps.newMapView();
            edgeMarks = app.config.IntMaps.newMapView();
            faceMarks = app.config.IntMaps.newMapView();
            request.initializeEdges( graph, chain, edgeMarks, sizes, faceMarks );
            //
            // create and initialize planar layout
            //
            final PlanarEdgeRouter planar = new PlanarEdgeRouter();
            planar.setChain( chain );
            planar.setEdgeMarks( edgeMarks );
            planar.setAllowFlips( true );
            planar.setSizer( sizes );
            planar.setEdgeFlags( edgeFlags );
            planar.setFaceMarks( faceMarks );
            planar.setUseExtras( allowOverlap );
            // Router and sorter get the same planar information from the request.
            planar.setPlanarInformation( request.getPlanarInfo() );
            planar.setIterationLimit( gridSize );
            layout = planar;

            final NodeSorter sorter = new NodeSorter();
            sorter.setUseContext( useContext );
            sorter.setChain( chain );
            sorter.setEdgeMarks( edgeMarks );
            sorter.setCompacted( compacted );
            // The map from newMapView is cast to Attributes here, so it must implement that type
            // as well as CapacityMap.
            sorter.setEdgeFlags( (Attributes) edgeFlags );
            sorter.setSizes( sizes );
            sorter.setFaceMarks( faceMarks );
            sorter.setPlanarInfo( request.getPlanarInfo() );
            sorter.setNodeLayout( nodeLayout );
            processing = sorter;
        }

        // Settings map as follows: level from spacing, mode from sourceOffset, strategy type from
        // targetOffset, spacing from groupDistance.
        final Compactor compactor = new Compactor();
        compactor.setLevel( getSpacing() );
        compactor.setMode( sourceOffset );
        compactor.setStrategyType( targetOffset );
        compactor.setSpacing( (int) groupDistance );
        compactor.setPreserveOrder( true );
        compactor.setLayoutData( listener );

        //
        // register helper layouters
        //
        layer.setPlan( layout );
        layer.setProcessing( processing );
        layer.setCompactor( compactor );
        final GroupMerger merger = new GroupMerger();
        layer.setMerger( merger );
        if ( listener != null )
        {
            merger.setTarget( listener.getTarget() );
        }
        // Tracing is switched on only when the graph carries a MARK_KEY attribute.
        layer.setTracing( graph.getAttribute( Keys.MARK_KEY ) != null );
        layer.setInverted( inverted );
        //
        // initialize layer with graph
        //
        layer.prepare();
        layer.doLayout( graph );

        // With postProcessing off the results are not applied to the graph, but the cleanup below
        // still runs.
        if ( postProcessing )
        {
            request.applyResults( graph, sizes );
        }
        // Outside direct mode the chain registers its data before the request cleans up.
        if ( directMode )
        {
            marks = null;
        }
        else
        {
            chain.registerData();
        }
        request.cleanup( graph );
        // The border attribute is removed before its map is disposed.
        graph.removeAttribute( Compactor.borderKey );
        graph.disposeIntMap( borderValues );

        // Restores the saved attribute, or removes the key if the graph had none before this call.
        if ( previous != null )
            graph.setAttribute( PARTITION_ORIENTATION_KEY, previous );
        else
            graph.removeAttribute( PARTITION_ORIENTATION_KEY );
        // The listener is finished last, after the border attribute is removed and the orientation
        // attribute restored.
        if ( listener != null )
        {
            listener.finish( graph );
        }
    }


    /**
     * Does nothing.
     */
    public void postProcess()
    {
    }


    /**
     * Always returns 0.
     */
    public int getLayoutPhase()
    {
        return 0;
    }

}
