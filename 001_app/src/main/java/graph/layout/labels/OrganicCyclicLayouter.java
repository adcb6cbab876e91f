/*
 * Places graph nodes with a chosen set of ring nodes on a circle and all other nodes inside it,
 * combining the superclass ring placement with force-directed passes run through a LayoutRegistry.
 * Both entry points, layoutWeightedRing and layoutRing(NodeIterator, double), record the nodes to
 * place and allocate the marked map. They then pick ring nodes either by a neighbor-distance score
 * (assignSequence) or from an initial organic or relaxed layout (layoutInitial,
 * alignPeripheralNodes). Next, layoutSpread runs forces on the interior nodes and places the ring
 * again, and applySequenceHint publishes the ring order. The marked map is the shared
 * ring-membership state and is valid only between its allocation and disposal in one run; helper
 * forces built with this layouter reach it, sequenceMap and animator through the static accessors.
 */
package graph.layout.labels;

import java.awt.geom.Rectangle2D;
import java.util.Iterator;

import graph.algo.GraphChecks;
import app.partition.GraphUtil;
import app.partition.CursorFactory;
import app.partition.Trees;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.DataAccessor;
import app.graph.EdgeList;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.graph.PathIterator;
import app.graph.Slot;
import app.geom.Bounds;
import app.geom.Distance;
import app.geom.ListSorter;
import app.geom.Rect;
import app.layout2.LayoutGraph;
import app.layout2.LayoutUtil;
import app.layout.organic.OrganicLayouter;
import graph.layout.organic.SpreadLayouter;
import app.layout.force.ForceLayoutSettings;
import app.layout.force.LayoutRegistry;
import graph.layout.organic.force.RepulsionModel;
import app.layout.force.SliderControl;
import app.layout.force.SpringForce;
import app.layout.force.StepSettings;
import graph.layout.transform.Scaler;
import app.config.ArraySorter;
import app.config.RouteBuilder;
import app.config.SeededRandom;
import mirira.NodeEntry;

class OrganicCyclicLayouter extends Flags {

    /**
     * Selects, in both entry points, between deriving the ring from a whole-graph layout (true)
     * and choosing ring nodes by score (false).
     */
    private boolean	compact			= false;
    /**
     * Upper bound that layoutSpread shrinks the layout to; it is at least the total node width
     * divided by 2π, so the circumference fits the summed widths, e.g. total width 628 gives about
     * 100.
     */
    private double		maxRadius;
    /**
     * Allocated at the start of layoutRing(registry, ...) and disposed after its force pass; the
     * field still refers to the map afterwards.
     */
    private IntMap		sequenceMap;
    /**
     * A boolean map allocated per run and disposed at its end; nothing here clears a mark, so ring
     * membership only grows within a run.
     */
    private IntMap		marked;				// nodes placed on the ring
    /**
     * Graph node count at the start of a run; connectIsolatedNodes stops inserting once the ring
     * reaches it.
     */
    private int		nodeCount;

    /**
     * The most recently created spring force: a RadialSpring in layoutRing, replaced by a plain
     * SpringForce in layoutSpread.
     */
    private SpringForce	animator;

    /**
     * Null means none; layoutWeightedRing replaces null with an empty Bundle so later code can
     * take its size.
     */
    private Bundle		peripheralNodes;		// nodes always placed on the ring
    private Bundle		layoutNodes;			// all nodes to be placed

    /**
     * Graph attribute key under which applySequenceHint stores the final ring order.
     */
    private static final Object	peripheralSequenceKey = "y.layout.circular.OrganicCyclicLayouter.PERIPHERAL_SEQUENCE_DPKEY";

    /**
     * Caps the outward growth loop in layoutSpread at five shifts.
     */
    private static final int	MAX_SHIFT_ATTEMPTS	= 5;	// outward shifts to resolve overlaps


    public boolean isCompact()
    {
	return this.compact;
    }


    public void setCompact( boolean compact )
    {
	this.compact = compact;
    }


    /**
     * These nodes are forced into the ring by assignSequence and alignPeripheralNodes, whatever
     * their score.
     */
    public void setPeripheralNodes( Bundle peripheralNodes )
    {
	this.peripheralNodes = peripheralNodes;
    }


    /**
     * Writes into the settings object the registry already holds, so the next doLayout on that
     * registry uses the new limit.
     */
    public void setStepTime( LayoutRegistry registry, long stepTime )
    {
	StepSettings s = registry.getSettings();
	s.setMaxTime( stepTime );
    }


    double layoutWeightedRing( NodeIterator it, double radius )
    {
	ForceLayoutSettings f;

	// Example: total width 1256 and radius 150 give max(199.9, 150), so about 200.
	maxRadius	= Math.max( getTotalWidth()/(2.0*Math.PI), radius );
	if(peripheralNodes == null) peripheralNodes = new Bundle();

	LayoutGraph graph	= getGraph();
	int junctions		= peripheralNodes.size();
	// Target ring size: 100 nodes give 4·(10−1)+1 = 37, raised to the peripheral node count when
	// that is larger.
	int trials		= Math.max( junctions, (int)(4.0*(Math.sqrt( graph.nodeCount() ) - 1.0) + 1.0) );
	nodeCount		= graph.nodeCount();
	it.rewind();					// the caller's cursor may be used up
	layoutNodes		= new Bundle( it );		// record list since it is used twice

	//  Small graphs get simpler layout
	if(graph.nodeCount() <= 8 || graph.nodeCount() <= trials - 1) {
	    setStartAngle( Math.PI/(double)graph.nodeCount() );
	    setRootNodeList( layoutNodes );
	    return super.layoutWeightedRing( layoutNodes.newCursor(), radius );
	}

	// Disposed only after layoutSpread and applySequenceHint, since every pass reads or writes
	// ring marks.
	marked = graph.newIntMap();

	LayoutRegistry registry	= new LayoutRegistry( false );
	f			= new ForceLayoutSettings();
	registry.addConfigurator( f );
	registry.setIncremental( true );
	// Time grows with the non-ring count: 100 nodes with 20 in the current root list give
	// 1000·80^0.75 ≈ 26749, and never less than 500.
	long maxTime = Math.max( (long)(1000.0*Math.pow( graph.nodeCount() - getRootNodeList().size(), 0.75 )), 500 );

	StepSettings s = new StepSettings();
	s.setMaxTime( maxTime );
	s.setTolerance( 0.05 );
	s.setCoolingRate( 0.03 );
	registry.setSettings( s );
	registry.addConfigurator( new ConvergenceListener() );
	registry.addConfigurator( new BoundaryListener( this ) );

	//  Compact mode derives the ring from a layout of the whole
	//  graph; otherwise the ring nodes are chosen by their scores.
	if(compact) {
	    // Both branches leave the root list holding the ring and return a radius for the spread
	    // pass.
	    radius = layoutInitial( registry, f );
	} else {
	    radius = layoutRing( registry, radius, trials, f );
	}

	// The largest subtree radius caps both the speed and the displacement of nodes during
	// spreading.
	radius = layoutSpread( registry, radius, f, getMaxSubtreeRadius() );

	applySequenceHint();
	graph.disposeIntMap( marked );

	return radius;
    }


    /**
     * Lays out the graph organically when not in fixed-radius mode, centers it on the origin, then
     * runs a Relaxer whose result becomes the ring and whose score is returned as the radius.
     */
    private double layoutInitial( LayoutRegistry core, ForceLayoutSettings f )
    {
	LayoutGraph	graph	= getGraph();

	//  Without a cyclic start, lay out the whole graph
	//  organically and scale it to the radius bound.
	if(!isFixedRadiusMode()) {
	    // Empties the ring so the organic layout treats every node alike.
	    setRootNodeList( new Bundle() );
	    NodeList tree = new NodeList();
	    // For a non-trivial graph, the entries collected here are removed from the graph as arcs
	    // once the organic layout has run.
	    if(!GraphChecks.isTrivial( graph )) tree = GraphUtil.collectIsolated( graph );

	    OrganicLayouter r	= new OrganicLayouter();
	    r.setSpacing( 0.3 );
	    r.setSymmetric( true );
	    r.setRandomOrder( true );
	    r.setRatio( 0.5 );
	    // Equal min and max radius give the organic layouter a single target radius.
	    r.setMinRadius( getMaxSubtreeRadius() );
	    r.setMaxRadius( getMaxSubtreeRadius() );
	    r.prepare();
	    r.doLayout( graph );

	    if(tree.size() > 0) {
		ArcIterator it = tree.newCursor();
		while(it.hasNext()) {
		    graph.removeArc( it.current() );
		    it.next();
		}
	    }

	    // Scales about the origin so the farthest node center lands on the fixed radius, e.g.
	    // farthest 250 and fixed radius 100 give scale 0.4.
	    if(!isUseMinRadius()) {
		double radius = maxNodeRadius();
		Scaler scaler = new Scaler();
		scaler.setScale( getFixedRadius()/radius );
		scaler.apply( graph );
	    }
	}

	//  Relax the placement around the origin to find the ring.
	Relaxer r = new Relaxer();
	r.setMarked( marked );
	r.setFinal( isUseMinRadius() );

	//  Center graph at (0,0)
	Rectangle2D bounds = LayoutUtil.boundsOf( graph, graph.newNodeCursor() );
	// Moves the bounding-box center to the origin; maxNodeRadius, markOuterNodes and the
	// start-angle atan2 calls all measure from (0,0).
	Distance center = new Distance( bounds.getCenterX(), bounds.getCenterY() );
	double x	= center.getX();
	double y	= center.getY();
	NodeIterator it	= graph.newNodeCursor();
	while(it.hasNext()) {
	    graph.moveNode( it.node(), -x, -y );
	    it.next();
	}

	if(isFixedRadiusMode()) {
	    double height	= bounds.getHeight()/2.0;
	    double width	= bounds.getWidth()/2.0;
	    // Half the diagonal of the box before the move, e.g. a 300×400 box gives √(150²+200²) =
	    // 250.
	    r.setRadius( Math.sqrt( height*height + width*width ) );
	    r.setCentered( false );
	} else {
	    r.setRadius( getMinNodeDistance() );
	    r.setCentered( false );
	}

	if(!isUseMinRadius()) r.setMaxDelta( getFixedRadius() );
	r.doLayout( graph );

	// The relaxer result becomes the ring for the spread pass.
	setRootNodeList( r.getResult() );
	return r.getScore();
    }


    /**
     * Picks ring nodes, places them, runs a force pass that holds them at the ring radius, then
     * re-marks the outermost nodes, tries to insert neighbors between adjacent ring nodes, and
     * places the ring again from its first node's angle.
     */
    private double layoutRing( LayoutRegistry registry, double radius, int trials, ForceLayoutSettings f )
    {
	LayoutGraph graph	= getGraph();
	sequenceMap		= graph.newIntMap();

	//  For a cyclic graph with a center partition, start the
	//  ring at its first node's angle around the partition
	//  center; otherwise choose the ring nodes by their scores.
	double r;
	CursorFactory strategy = getSequencer();

	// The pivot-based start is used only in fixed-radius mode with a NodeAngleSequencer;
	// alignPeripheralNodes sets that sequencer's pivot before it is read below.
	if (!isFixedRadiusMode() || !(strategy instanceof NodeAngleSequencer)) {
	    assignSequence( trials, graph.nodeCount() );
	    setStartAngle( Math.PI/(double)getRootNodeList().newCursor().size() );
	    r = super.layoutWeightedRing( getRootNodeList().newCursor(), radius );

	} else {
	    alignPeripheralNodes();
	    Node ring0	= getRootNodeList().getFirst();
	    double x	= ((NodeAngleSequencer)strategy).getPivot().getX();
	    double y	= ((NodeAngleSequencer)strategy).getPivot().getY();
	    // Angle of the first ring node around the pivot, so the ring starts where that node
	    // already lies.
	    setStartAngle( Math.atan2( graph.getY( ring0 ) - y, graph.getX( ring0 ) - x ) );
	    r = super.layoutWeightedRing( getRootNodeList().newCursor(), radius );
	}
	// Parks every non-ring node at the origin before the forces run.
	clearUnmarkedPositions();

	//  Force layout with the nodes held at the ring radius.
	RadialSpring standoff;
	standoff = new RadialSpring( this );
	animator = standoff;
	standoff.setRestLength( r );
	// Stiffness scales with the radius, e.g. r = 200 gives 40.
	standoff.setStiffness( 0.2*r );
	SliderControl slider;
	slider = new SliderControl( standoff, SliderControl.DEFAULT_STYLE, 0.0, 1.0 );
	// Slider range is 0 to 1, and the force starts at its full value.
	slider.setValue ( 1 );
	slider.setScale( SliderControl.LINEAR );
	registry.addForce( slider );

	RadialConstraint radiate = new RadialConstraint( this );
	registry.addConfigurator( radiate );
	radiate.setRestLength( r );
	radiate.setStiffness( 0.2*r );

	// Both limits use the largest subtree radius, so no node moves farther than that in one step.
	registry.setMaxDisplacement( getMaxSubtreeRadius() );
	registry.setMaxSpeed( getMaxSubtreeRadius() );

	f.setEdgeLength( 2.0 );
	registry.doLayout( graph );
	registry.removeForce( radiate );
	registry.removeForce( slider );

	// From here getSequenceMap refers to a disposed map.
	graph.disposeIntMap( sequenceMap );
	radius	= maxNodeRadius();
	// Marks nodes near the outermost one, e.g. radius 300, min distance 40 and subtree radius 30
	// give tolerance max(20, 30) = 30, so nodes at distance 270 or more join the ring.
	markOuterNodes( radius, Math.max( getMinNodeDistance()/2.0, getMaxSubtreeRadius() ) );
	connectIsolatedNodes();

	//  Start the ring at the angle of its first node.
	Node ring0	= getRootNodeList().getFirst();
	// Angle measured around the origin, so the re-placed ring starts where its first node already
	// lies.
	setStartAngle( Math.atan2( graph.getY( ring0 ), graph.getX( ring0 ) ) );
	r		= super.layoutWeightedRing( getRootNodeList().newCursor(), radius );

	return r;
    }


    /**
     * Runs a force pass on the interior nodes with a spring toward the ring, places the ring again
     * on the outermost nodes, scales the interior to fit, and in final mode grows the layout while
     * overlaps remain; returns the ring radius.
     */
    private double layoutSpread( LayoutRegistry registry, double radius, ForceLayoutSettings f, double delta )
    {
	//  A final cyclic pass needs room for the total node size
	//  on the circle.
	if(isUseMinRadius() && isFixedRadiusMode()) {
	    // Example: total width 1256 needs a radius of at least about 200.
	    radius	= Math.max( radius, getTotalWidth()/(2.0*Math.PI) );
	}

	LayoutGraph graph	= getGraph();

	//  Shrink the layout to the maximum radius.
	if(isUseMinRadius() && radius > maxRadius) {
	    // Example: radius 500 and maxRadius 200 give scale 0.4, uncentered, so positions shrink
	    // toward the origin.
	    double scale = maxRadius/radius;
	    Scaler scaler	= new Scaler();
	    scaler.setScale( scale );
	    scaler.setCentered( false );
	    scaler.apply( graph );
	    radius = maxRadius;
	}

	double maxR;
	// Keeps the pre-force radius for the spring rest length and for the interior scale test below.
	maxR		= radius;

	//  Setup control for interior nodes
	f.setSpring( 3.0 );
	registry.setMaxSpeed( delta );
	registry.setMaxDisplacement( delta );
	RepulsionModel repel = new RepulsionModel();
	SliderControl slider;
	// The slider's upper bound is the larger of delta and the minimum node distance.
	slider = new SliderControl( repel, SliderControl.DEFAULT_STYLE, 0.0, Math.max( delta, getMinNodeDistance() ) );
	((RepulsionModel)slider.getModel()).setRange( delta );
	slider.setValue( 0.25 );
	slider.setScale( SliderControl.EXP );
	registry.addForce( slider );

	//  Setup control for outer nodes
	SpringForce standoff;
	standoff	= new SpringForce();
	animator	= standoff;
	// Example: delta 30 and min distance 40 give base 20, so the rest length sits 20 inside maxR.
	double base = Math.max( delta/2.0, getMinNodeDistance()/2.0 );
	standoff.setRestLength( maxR - base );
	standoff.setStiffness( base );
	slider = new SliderControl( standoff, SliderControl.DEFAULT_STYLE, 0.0, 1.0 );
	registry.addForce( slider );
	slider.setValue( 1.0 );

	//  A final pass outside compact mode keeps the configured
	//  step time; otherwise it grows with the non-ring nodes.
	long maxTime;
	if(isUseMinRadius() && !compact) {
	    maxTime = registry.getSettings().getMaxTime();
	} else {
	    maxTime = (long)(1000.0*Math.pow( graph.nodeCount() - getRootNodeList().size(), 0.75 ));
	}
	// Whichever time was chosen, it is never below 200.
	setStepTime( registry, Math.max( 200, maxTime ) );
	registry.doLayout( graph );

	if(isUseMinRadius()) {
	    // Fixed seed, so repeated runs on the same graph spread the nodes identically.
	    SeededRandom random = new SeededRandom( 42L );
	    SpreadLayouter init = new SpreadLayouter( random, delta );
	    init.doLayout( graph );
	}

	//  Place the outer nodes
	radius		= maxR;
	// Farthest node distance after the forces; nodes within half the minimum distance of it join
	// the ring.
	maxR		= maxNodeRadius();
	markOuterNodes( maxR, getMinNodeDistance()/2.0 );

	Node ring0	= getRootNodeList().getFirst();		// normalize the start of the ring
	double r	= Math.atan2( graph.getY( ring0 ), graph.getX( ring0 ) );

	if(isUseMinRadius()) {
	    setStartAngle( r );
	    // In final mode the weighted ring sets the returned radius; otherwise maxR stays the
	    // measured farthest distance.
	    maxR = super.layoutWeightedRing( getRootNodeList().newCursor(), maxR );
	} else {
	    setStartAngle( r );
	    super.layoutRing( getRootNodeList().newCursor(), 0.0 );
	}

	//  Push the nodes off the ring outward when the ring,
	//  less its largest node, has grown past the old radius.
	double distance = 0.0;
	NodeIterator it = getRootNodeList().newCursor();
	while(it.hasNext()) {
	    Node v		= it.node();
	    Bounds bounds	= graph.getNodeSize( v );
	    // Largest width or height over all ring nodes.
	    distance		= Math.max( distance, bounds.getHeight() );
	    distance		= Math.max( distance, bounds.getWidth() );
	    it.next();
	}
	// Example: maxR 400, distance 50 and old radius 300 give 350/300 ≈ 1.17, so interior nodes
	// move outward while ring nodes stay.
	double scale = (maxR - distance)/radius;
	if(scale > 1.0) {
	    scaleUnmarkedNodes( scale );
	}

	if(isUseMinRadius()) {
	    //  Grow the layout while overlapping nodes remain.
	    EdgeList overlaps = resolveOverlaps( graph.newNodeCursor(), delta );
	    pruneNodes( overlaps, delta );

	    // Example: distance 50 gives a step of 10, and distance 10 gives the floor of 5.
	    double shift = Math.max( distance/MAX_SHIFT_ATTEMPTS, 5.0 );
	    int shifts	= 0;
	    // The post-increment lets at most MAX_SHIFT_ATTEMPTS passes run even when overlaps
	    // persist.
	    while(!overlaps.isEmpty() && shifts++ < MAX_SHIFT_ATTEMPTS) {
		// Scaling every position by (maxR+shift)/maxR moves a node at maxR out by exactly shift,
		// e.g. 410/400 = 1.025.
		double scaleFactor = (maxR + shift)/maxR;
		scaleNodes( scaleFactor );
		pruneNodes( overlaps, delta );
		maxR = maxR + shift;
	    }
	}

	return maxR;
    }


    /**
     * Scales positions about the origin without changing node sizes, so gaps between nodes widen.
     */
    private void scaleNodes( double scaleFactor )
    {
	LayoutGraph graph	= getGraph();
	NodeIterator nodes	= graph.newNodeCursor();
	while(nodes.hasNext()) {
	    Node v		= nodes.node();
	    graph.setLocation( v, graph.getX( v )*scaleFactor, graph.getY( v )*scaleFactor );
	    nodes.next();
	}
    }


    /**
     * Grows each side by delta, e.g. (0,0,10,20) with delta 5 becomes (−5,−5,20,30).
     */
    private static Rect inflateBounds( Rect rect, double delta )
    {
	return new Rect( rect.getX() - delta, rect.getY() - delta, rect.getWidth() + 2.0*delta, rect.getHeight() + 2.0*delta );
    }


    /**
     * Keeps only the pairs whose test still reports them within delta; the loop in layoutSpread
     * stops when none remain.
     */
    private void pruneNodes( EdgeList overlaps, double delta )
    {
	PathIterator it = overlaps.cursor();
	while(it.hasNext()) {
	    PairDistanceTest	r = (PairDistanceTest)it.current();
	    if(!r.isWithin( delta )) overlaps.remove( it );
	    it.next();
	}
    }


    /**
     * Wraps each node with its inflated bounds and lets ListSorter.forEachPair hand the entries to
     * an EdgePairCollector, whose pairs are returned.
     */
    private EdgeList resolveOverlaps( NodeIterator it, double delta )
    {
	EdgeList entries	= new EdgeList();
	double center = 0.5*delta;

	LayoutGraph graph	= getGraph();
	while(it.hasNext()) {
	    Node	v	= it.node();
	    Rect	bounds	= inflateBounds( graph.getBounds( v ), center );
	    entries.add( new NodeEntry( v, bounds ) );
	    it.next();
	}

	EdgePairCollector collector = new EdgePairCollector( this );
	ListSorter.forEachPair( entries, collector );
	return collector.getPairs();
    }


    /**
     * Scores nodes and marks the ring: peripheral nodes first, then nodes in sorted score order
     * until limit nodes are marked, plus any node scoring at most 0; the ring keeps layout order.
     */
    private void assignSequence( int limit, int nodes )
    {
	LayoutGraph graph	= getGraph();
	IntMap metric		= graph.newIntMap();	// computed metric
	int n			= graph.nodeCount();

	//  Peripheral nodes always belong to the ring
	if(peripheralNodes != null) {
	    for(Iterator it = peripheralNodes.iterator(); it.hasNext();) {
		Node v = (Node)it.next();
		marked.set( v, true );
	    }
	}

	//  Score each node by the cyclic distances, in layout
	//  order, to its neighbors.  Ring nodes score -1 and
	//  leaves of a tree score 0.
	Node[] list		= layoutNodes.toNodeArray();
	IntMap sequence		= graph.newIntMap();	// layout order
	NodeIterator it		= layoutNodes.newCursor();
	int index		= 0;
	while(it.hasNext()) {
	    Node v	= it.node();
	    // Position of each node in layoutNodes order, used for the cyclic distances below.
	    sequence.set( v, index );
	    it.next();
	    ++index;
	}
	boolean tree = Trees.isTree( graph );
	int i	= 0;
	int j	= 0;
	while (i < list.length) {
	    Node v = list[i];
	    boolean needed			= marked.getBool( v );

	    if(needed) {
		metric.set( v, -1 );
	    } else if(tree && v.getDegree() == 1) {
		metric.set( v, 0 );
	    } else {
		j			= 0;
		ArcIterator k		= v.newLinkedCursor();

		while(k.hasNext()) {
		    index		= sequence.getInt( k.current().opposite( v ) );

		    if(i > index) {
			// Cyclic gap minus one, so adjacent neighbors add 0, e.g. n = 10, i = 2, neighbor at 9
			// gives min(7, 3) − 1 = 2 when taken the other way round.
			j += Math.min( i - index, index + n - i ) - 1;
		    } else {
			j += Math.min( index - i, n + i - index ) - 1;
		    }
		    k.next();
		}
		metric.set( v, j );
	    }
	    i += 1;
	}
	ArraySorter.sort( list, ArraySorter.comparatorFor( metric ) );

	//  Put the first nodes of the sorted order, and any
	//  node scoring at most 0, on the ring.
	i	= 0;
	j	= 0;
	while(i < nodes) {
	    Node v	= list[i];
	    // j counts every marked node, so score-0 nodes marked early use up places below limit.
	    if(j < limit || metric.getInt( v ) <= 0) {
		marked.set( v, true );		// mark the ring vertex
		++j;				// count ring vertices
	    }
	    ++i;
	}

	//  Collect the ring nodes in layout order.
	Bundle ring	= new Bundle();
	it		= layoutNodes.newCursor();
	while(it.hasNext()) {
	    Node v = it.node();
	    if(marked.getBool( v )) ring.add( v );
	    it.next();
	}
	setRootNodeList( ring );
	if(getRootNodeList().size() <= nodes) connectIsolatedNodes();

	graph.disposeIntMap( metric );
	graph.disposeIntMap( sequence );
    }


    /**
     * Inserts a non-ring node between two ring nodes when it has exactly two ring neighbors and
     * they sit next to each other in the ring, e.g. ring A,B,C and node v adjacent to B and C
     * becomes A,B,v,C.
     */
    private void connectIsolatedNodes()
    {
	Bundle ring	= getRootNodeList();
	if(ring.size() >= nodeCount) return;

	Bundle isolated		= new Bundle();

	NodeIterator it = getGraph().newNodeCursor();
	while(it.hasNext()) {
	    Node v	= it.node();
	    if(!marked.getBool( v )) {
		isolated.add( v );
	    }
	    it.next();
	}

	//  Insert nodes whose two ring neighbors are adjacent on
	//  the ring, until a pass makes no progress.
	boolean progress	= true;
	// Repeats because each insertion changes which ring nodes are adjacent, e.g. after A,B,v,C a
	// node adjacent to v and C can now go between them.
	while(progress) {
	    progress	= false;
	    it		= isolated.newCursor();

	    while(it.hasNext()) {
		Node v		= it.node();
		Bundle tmp	= new Bundle();

		NodeIterator n = v.newNodeEdgeCursor();
		while(n.hasNext()) {
		    Node w	= n.node();
		    if(marked.getBool( w )) tmp.add( w );
		    n.next();
		}

		// Nodes with one, three or more ring neighbors are never inserted.
		if(tmp.size() == 2) {
		    Node u		= tmp.getFirst();
		    Node w		= tmp.getLast();
		    Slot su		= ring.slotOf( u );
		    Slot sw		= ring.slotOf( w );

		    if(ring.slotAfter( su ) == sw) {
			ring.insertAfter( v, su );
			marked.set( v, true );
			isolated.remove( v );
			progress = true;
		    } else if(ring.slotAfter( sw ) == su) {
			ring.insertAfter( v, sw );
			marked.set( v, true );
			isolated.remove( v );
			progress = true;
		    }
		}
		if(ring.size() >= nodeCount) return;
		it.next();
	    }
	}
    }


    /**
     * Scales only non-ring positions about the origin; ring nodes keep their places.
     */
    private void scaleUnmarkedNodes( double scale )
    {
	LayoutGraph graph	= getGraph();
	NodeIterator it = graph.newNodeCursor();
	while(it.hasNext()) {
	    Node v	= it.node();
	    if(!marked.getBool( v )) {
		graph.setLocation( v, graph.getX( v )*scale, graph.getY( v )*scale );
	    }
	    it.next();
	}
    }


    /**
     * Greatest distance of a node position from the origin, e.g. (30,40) gives 50; an empty graph
     * gives 0.
     */
    private double maxNodeRadius()
    {
	LayoutGraph graph	= getGraph();
	double d		= 0.0;
	NodeIterator n		= graph.newNodeCursor();
	while(n.hasNext()) {
	    Node v = n.node();
	    double x = graph.getX( v );
	    double y = graph.getY( v );
	    d = Math.max( d, Math.sqrt( x*x + y*y ) );
	    n.next();
	}
	return d;
    }


    /**
     * Marks every node whose distance is at least radius − of, keeps earlier marks, and makes all
     * marked nodes, sorted by CenterAngleComparator, the ring.
     */
    private void markOuterNodes( double radius, double of )
    {
	LayoutGraph graph	= getGraph();
	Bundle ring	= new Bundle();
	NodeIterator it = graph.newNodeCursor();
	while(it.hasNext()) {
	    Node v		= it.node();
	    double x		= graph.getX( v );
	    double y		= graph.getY( v );
	    double d		= Math.sqrt( x*x + y*y );
	    if(d >= radius - of) marked.set( v, true );
	    if(marked.getBool( v )) ring.add( v );
	    it.next();
	}

	//  Sort the ring
	ArraySorter.sort( ring, new CenterAngleComparator( this, graph ) );
	setRootNodeList( ring );
    }


    //	Layout of the given nodes without a target radius

    void layoutRing( NodeIterator nodes, double r )
    {
	LayoutGraph graph	= getGraph();
	marked			= graph.newIntMap();
	nodes.rewind();
	layoutNodes		= new Bundle( nodes );

	LayoutRegistry registry = new LayoutRegistry( false );
	ForceLayoutSettings f	= new ForceLayoutSettings();
	registry.addConfigurator( f );
	registry.setIncremental( true );
	registry.addConfigurator( new ConvergenceListener() );
	registry.addConfigurator( new BoundaryListener( this ) );

	nodeCount = graph.nodeCount();

	if(!compact) {
	    //  Choose the ring nodes by score, place the ring and
	    //  spread the remaining nodes around it.
	    assignSequence( 8, nodeCount );

	    // When the ring would take every node, all nodes go on the ring in layout order and the
	    // method returns without spreading.
	    if(graph.nodeCount() <= 8 || graph.nodeCount() <= getRootNodeList().size()) {
		setStartAngle( Math.PI/(double)graph.nodeCount() );
		super.layoutRing( layoutNodes.newCursor(), 0.0 );
		setRootNodeList( layoutNodes );
		return;
	    }

	    setStartAngle( Math.PI/(double)getRootNodeList().size() );
	    super.layoutRing( getRootNodeList().newCursor(), 0.0 );

	    clearUnmarkedPositions();
	    // Example: fixed radius 300 and 100 nodes give delta 30.
	    layoutSpread( registry, getFixedRadius(), f, getFixedRadius()/Math.sqrt( graph.nodeCount() ));
	} else {
	    layoutInitial( registry, f );
	    layoutSpread( registry, getFixedRadius(), f, getFixedRadius()/Math.sqrt( graph.nodeCount() ));
	}

	// Disposed before applySequenceHint, which reads only the root list.
	graph.disposeIntMap( marked );

	//  Publish the ring order
	applySequenceHint();
    }


    /**
     * Publishes only when the graph has a DataAccessor registered under the key; otherwise nothing
     * is stored.
     */
    private void applySequenceHint()
    {
	LayoutGraph graph	= getGraph();
	Attributes attributes = graph.getAttributes( peripheralSequenceKey );
	if(attributes instanceof DataAccessor) {
	    ((DataAccessor)attributes).set( graph, new Bundle( getRootNodeList().newCursor() ) );
	}
    }


    /**
     * Moves every non-ring node to the origin.
     */
    void clearUnmarkedPositions()
    {
	LayoutGraph graph	= getGraph();
	NodeIterator it		= graph.newNodeCursor();
	while(it.hasNext()) {
	    Node v = it.node();
	    if(!marked.getBool( v )) {
		graph.setLocation( v, 0.0, 0.0 );
	    }
	    it.next();
	}
    }


    /**
     * Chooses ring nodes by projecting node centers on the centroid vector, relaxing the nodes
     * within two standard deviations, and marking nodes whose projection on the relaxed group's
     * centroid comes near the group mean.
     */
    private void alignPeripheralNodes()
    {
	//  Mean and standard deviation of the node values
	//  relative to the centroid.
	LayoutGraph graph	= getGraph();
	Distance center		= centroidOf( graph.newNodeCursor() );
	double ring0		= 0.0;
	double sumd2		= 0.0;
	double n		= (double)graph.nodeCount();

	NodeIterator it		= graph.newNodeCursor();
	while(it.hasNext()) {
	    double projection	= center.dotProduct( graph.getCenter( it.node() ) );
	    ring0		+= projection;
	    sumd2		+= projection*projection;
	    it.next();
	}

	// Sample variance (n·Σx² − (Σx)²)/(n(n−1)); values 1, 2, 3 give (42 − 36)/6 = 1, so sdev 1 and
	// mean 2.
	sumd2		= (n*sumd2 - ring0*ring0)/(n*(n - 1));
	ring0		/= n;
	// Rounding can make the difference slightly negative; clamping keeps sqrt defined.
	if(sumd2 < 0.0) {
	    sumd2 = 0.0;
	}

	double sdev	= Math.sqrt( sumd2 );

	//  Nodes more than 2 sdev from the mean are left out
	//  while relaxing.
	Bundle severed = new Bundle();

	// Below this spread every node stays in; above it, nodes outside mean ± 2·sdev are severed.
	if(sdev > 0.1) {
	    it = graph.newNodeCursor();
	    while(it.hasNext()) {
		Node v = it.node();
		double projection = center.dotProduct( graph.getCenter( v ) );

		if(projection < ring0 - 2.0*sdev || projection > ring0 + 2.0*sdev) {
		    severed.add( v );
		}
		it.next();
	    }
	}

	//  Generate the ring group and relax
	RouteBuilder router	= new RouteBuilder( graph );
	// The relaxer runs between reduceNodeList(severed) and restoreAll().
	router.reduceNodeList( severed );
	Relaxer r = new Relaxer();
	r.setCentered( true );
	r.setCenter( center );
	r.setMarked( marked );
	r.setFinal( false );
	r.setMaxDelta( ring0 );
	// Both the relax radius and its max delta are the mean projection.
	r.setRadius( ring0 );
	r.setCentered( true );
	r.doLayout( graph );

	Bundle group		= r.getResult();

	router.restoreAll();

	//  Mark every node whose value against the group's centroid
	//  reaches the group's mean less the minimum distance.
	center		= centroidOf( group.newCursor() );
	ring0		= 0.0;
	n		= (double)group.size();
	it		= group.newCursor();
	while(it.hasNext()) {
	    double projection	= center.dotProduct( graph.getCenter( it.node() ) );
	    ring0		+= projection;
	    it.next();
	}
	ring0 = ring0/n;

	it = graph.newNodeCursor();
	while(it.hasNext()) {
	    Node v		= it.node();
	    double projection	= center.dotProduct( graph.getCenter( v ) );
	    // A node joins the ring once its projection reaches the group mean less the minimum node
	    // distance.
	    if(projection >= ring0 - getMinNodeDistance()) marked.set( v, true );
	    it.next();
	}

	if(peripheralNodes != null) {
	    for(Iterator it2 = peripheralNodes.iterator(); it2.hasNext();) {
		Node v = (Node)it2.next();
		marked.set( v, true );
	    }
	}

	setRootNodeList( new Bundle() );
	CursorFactory strategy = getSequencer();
	// The pivot becomes the group centroid; layoutRing reads it back to compute the ring's start
	// angle.
	if (strategy instanceof NodeAngleSequencer) {
	    ((NodeAngleSequencer)strategy).setPivot( new Distance( center.getX(), center.getY() ) );
	}
	// layoutNodes is replaced by the sequencer's order, which the ring then follows.
	layoutNodes = new Bundle( strategy.createCursor( graph ) );

	//  The ring takes the marked nodes in partition order
	NodeIterator n2 = layoutNodes.newCursor();
	while(n2.hasNext()) {
	    Node v = n2.node();
	    if(marked.getBool( v )) {
		// Appends to the empty ring set just above.
		getRootNodeList().addLast( v );
	    }
	    n2.next();
	}
    }


    private Distance getCenter()
    {
	LayoutGraph graph	= getGraph();
	Rectangle2D bounds	= LayoutUtil.boundsOf( graph, graph.newNodeCursor() );
	return new Distance( bounds.getCenterX(), bounds.getCenterY() );
    }


    /**
     * Rewinds first, so a cursor that was already used still counts every node; an empty cursor
     * gives 0.0/0, which is NaN.
     */
    private Distance centroidOf( NodeIterator nodes )
    {
	//  Average position of the given nodes
	double x		= 0.0;
	double y		= 0.0;
	LayoutGraph graph	= getGraph();
	nodes.rewind();
	while(nodes.hasNext()) {
	    Node w	= nodes.node();
	    x		+= graph.getX( w );
	    y		+= graph.getY( w );
	    nodes.next();
	}
	x = x/(double)nodes.size();
	y = y/(double)nodes.size();

	Distance center = new Distance( x, y );
	return center;
    }


    /**
     * Returns the nodes of the current run; each entry point and alignPeripheralNodes replace this
     * list.
     */
    Bundle getNodes()
    {
	return layoutNodes;
    }


    /**
     * The static accessors give helper forces built with this layouter its run state.
     */
    static IntMap getSequenceMap( OrganicCyclicLayouter layouter )
    {
	return layouter.sequenceMap;
    }


    static IntMap getMarked( OrganicCyclicLayouter layouter )
    {
	return layouter.marked;
    }


    static SpringForce getAnimator( OrganicCyclicLayouter layouter )
    {
	return layouter.animator;
    }
}
