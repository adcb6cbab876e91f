/*
 * Enumerates paths from source to target as a PathIterator whose current element is a NodeList of
 * arcs, one path per step. The constructor runs initialize(), which works out tree arcs and
 * distances toward the target on temporarily reversed arcs and emits the shortest path at once. It
 * also gives arcs off the tree a detour length, in tables held by the outer EdgeWeights, and seeds
 * a heap of labels. Each next() runs expandLabel(), which rebuilds a full path from the front
 * label's chain of detour arcs joined by tree segments, then pops that label and pushes its
 * successors. A label's weight is the extra length its detours add over the shortest path.
 */
package app.partition;

import app.config.IntMaps;
import app.config.ObjectStack;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.graph.PathIterator;

/**
 * Iterates over paths from the source to the target; each call to next() computes the following one.
 */
class PathSearch implements app.graph.PathIterator
{
    Graph graph;
    Attributes weights;
    Node source;
    Node target;
    /**
     * Requested path count; 1 or less stops after the shortest path, otherwise it sizes pathLabels
     * and the heap.
     */
    int maxPaths;
    /**
     * Upper bound for steps; expandLabel yields nothing once its increment pushes steps past this
     * value.
     */
    int stepLimit;
    /**
     * Step counter: initialize adds one when it gets past the reachability check, and each
     * expandLabel call with a non-empty heap adds one more.
     */
    int steps;
    /**
     * Scratch label that is overwritten and cloned for every heap insert; after each pop its next
     * is the popped label, so every clone pushed in that step points to it as parent.
     */
    AdjacencyNode current;
    /**
     * Per node, the tree arc leaving it toward the target, or null where none was found;
     * collectPath follows these.
     */
    IntMap precedingArcs;
    /**
     * Per node, tree distance to the target as filled by PathUtil.prepare; read to skip arcs and
     * to compute detour lengths.
     */
    IntMap distances;
    /**
     * Pending labels compared by NodeWeightComparator; null when no heap was seeded, which ends
     * the iteration after the shortest path.
     */
    BinaryHeap candidates;
    /**
     * Popped labels kept in pop order; pathLabelCount is how many slots are used, and the array
     * grows when full.
     */
    AdjacencyNode[] pathLabels;
    int pathLabelCount;
    /**
     * Path of the current step, rebuilt on each step and null once the search is exhausted;
     * hasCurrent() tests exactly this.
     */
    NodeList result;
    private final EdgeWeights outer;

    /**
     * All setup happens here, so the shortest path, if one exists, is already current before the
     * first next().
     */
    PathSearch( final EdgeWeights outer, final Graph graph, final Attributes weights, final Node source, final Node target, final int maxPaths, final int stepLimit ) {
        this.outer = outer;
        this.steps = 0;
        this.graph = graph;
        this.weights = weights;
        this.source = source;
        this.target = target;
        this.maxPaths = maxPaths;
        this.stepLimit = stepLimit;
        this.initialize();
    }

    public boolean hasCurrent() {
        try {
            return this.result != null;
        }
        catch ( UnsupportedOperationException e ) {
            throw e;
        }
    }

    /**
     * Advances by one path; after the heap empties or stepLimit is passed, result stays null and
     * hasCurrent() turns false.
     */
    public void next() {
        this.expandLabel();
    }

    public Object getCurrent() {
        return this.result;
    }

    /**
     * Only forward iteration exists; this and the three methods below always throw
     * UnsupportedOperationException.
     */
    public void previous() {
        throw new UnsupportedOperationException( "prev() not supported" );
    }

    public void rewind() {
        throw new UnsupportedOperationException( "toFirst() not supported" );
    }

    public void seekLast() {
        throw new UnsupportedOperationException( "toLast() not supported" );
    }

    public int getDegree() {
        throw new UnsupportedOperationException( "size() not supported" );
    }

    /**
     * Must run before expandLabel, which relies on the maps, the outer tables and the heap built
     * here.
     */
    void initialize() {
        final boolean flag = Flags.FLAG;
        this.result = null;
        // Both maps are addressed by node index, hence sized to nodeCapacity rather than
        // nodeCount.
        this.precedingArcs = IntMaps.ofObjects( new Arc[this.graph.nodeCapacity()] );
        this.distances = IntMaps.ofDoubles( new double[this.graph.nodeCapacity()] );
        // The arcs are reversed for PathUtil.prepare and reversed back by the loop below, so the
        // graph leaves this method with its original orientation.
        final ArcIterator arcIterator = this.graph.arcIterator();
        while ( true ) {
            if ( arcIterator.hasNext() ) {
                try {
                    this.graph.reverseArc( arcIterator.arc() );
                    arcIterator.advance();
                    if ( flag ) {
                        break;
                    }
                    continue;
                }
                catch ( UnsupportedOperationException ex ) {
                    throw ex;
                }
            }
            // distances and preceding arcs are measured towards the target
            PathUtil.prepare( this.graph, this.target, true, this.weights, this.distances, this.precedingArcs );
            break;
        }
        for ( ArcIterator restoreIterator = this.graph.arcIterator(); restoreIterator.hasNext(); restoreIterator.advance() ) {
            this.graph.reverseArc( restoreIterator.arc() );
            if ( flag ) {
                break;
            }
        }
        final NodeList result = new NodeList();
        try {
            // No tree arc at the source means the target was not reached: result stays null, no
            // heap is built and steps is not incremented. Equal source and target pass through.
            if ( this.precedingArcs.get( this.source ) == null && this.source != this.target ) {
                return;
            }
        }
        catch ( UnsupportedOperationException ex ) {
            try {
                throw ex;
            }
            catch ( UnsupportedOperationException rethrown ) {
                throw rethrown;
            }
        }
    search:
        {
            try {
                // The first path is the tree path from source to target.
                this.outer.collectPath( this.source, this.target, this.precedingArcs, result );
                this.result = result;
                // With maxPaths of 1 or less, neither the detour tables nor the heap are built.
                if ( this.maxPaths <= 1 ) {
                    break search;
                }
            }
            catch ( UnsupportedOperationException ex ) {
                throw ex;
            }
            // Fresh tables go into the outer object: communities per node slot, and lengths and
            // marks per edge.
            EdgeWeights.initLabels( this.outer, this.graph.getArcArray() );
            EdgeWeights.initCommunities( this.outer, new Community[this.graph.nodeCapacity()] );
            EdgeWeights.initLengths( this.outer, IntMaps.ofDoubleList( new double[this.graph.edgeCount()] ) );
            EdgeWeights.initMarks( this.outer, IntMaps.ofBooleanList( new boolean[this.graph.edgeCount()] ) );
            for ( NodeIterator nodeIterator = this.graph.nodeIterator(); nodeIterator.hasNext(); nodeIterator.advance() ) {
                final Node node = nodeIterator.node();
                final Arc arc = (Arc) this.precedingArcs.get( node );
                if ( flag ) {
                    break search;
                }
                // Every out-arc except the node's own tree arc is a detour candidate, provided its
                // head has a distance below Double.MAX_VALUE.
                for ( Arc outArc = node.getFirstOut(); outArc != null; outArc = outArc.nextOut() ) {
                    try {
                        if ( outArc == arc || !( this.distances.getDouble( outArc.getTarget() ) < Double.MAX_VALUE ) ) {
                            continue;
                        }
                    }
                    catch ( UnsupportedOperationException ex ) {
                        throw ex;
                    }
                    // Detour length is the extra cost of leaving the tree through this arc: weight
                    // 5 from a node at distance 7 to a head at distance 4 gives 5 - (7 - 4) = 2.
                    final double reducedLength = this.weights.getDouble( outArc ) - ( this.distances.getDouble( node ) - this.distances.getDouble( outArc.getTarget() ) );
                    EdgeWeights.lengths( this.outer ).set( outArc, reducedLength );
                    EdgeWeights.marks( this.outer ).set( outArc, true );
                }
            }
            // Depth-first walk from the target over tree arcs in reverse: an in-arc is followed
            // only when it is its source's tree arc, so only nodes whose tree path ends at the
            // target are reached.
            final ObjectStack objectStack = new ObjectStack( this.graph.nodeCapacity() );
            objectStack.push( this.target );
        stack:
            while ( !objectStack.isEmpty() ) {
                final Node stackNode = (Node) objectStack.pop();
                Object preferredNode = this.precedingArcs.get( stackNode );
            predecessors:
                while ( true ) {
                    final Arc preferredArc = (Arc) preferredNode;
                    // Hands the outer object each reached node's next node toward the target, or
                    // -1 where the node has no tree arc, as at the target.
                    this.outer.setPredecessorIndex( stackNode.getIndex(), ( preferredArc == null ) ? -1 : preferredArc.getTarget().getIndex() );
                    for ( Arc inArc = stackNode.getFirstIn(); inArc != null; inArc = inArc.nextIn() ) {
                        final Node source = inArc.getSource();
                        preferredNode = this.precedingArcs.get( source );
                        if ( flag || flag ) {
                            continue predecessors;
                        }
                        try {
                            if ( preferredNode == inArc ) {
                                objectStack.push( source );
                            }
                        }
                        catch ( UnsupportedOperationException ex ) {
                            throw ex;
                        }
                    }
                    continue stack;
                }
            }
            // The heap is seeded only if the source's community slot is filled after the walk;
            // otherwise candidates stays null and iteration ends after the shortest path.
            if ( EdgeWeights.communities( this.outer )[this.source.getIndex()] != null ) {
                final NodeWeightComparator nodeWeightComparator = new NodeWeightComparator( this );
                // pathLabels starts with maxPaths + 1 slots and the heap with 4 * (maxPaths + 1),
                // since one expansion inserts at most four labels: left, right, first arc and a
                // link to the next community. The root label stands for the source community's own
                // arc with index -1, and a clone is inserted because current is overwritten later.
                this.pathLabels = new AdjacencyNode[this.maxPaths + 1];
                this.pathLabelCount = 0;
                ( this.current = new AdjacencyNode() ).weight = EdgeWeights.lengths( this.outer ).getDouble( EdgeWeights.communities( this.outer )[this.source.getIndex()].arc );
                this.current.index = -1;
                this.current.community = EdgeWeights.communities( this.outer )[this.source.getIndex()];
                this.current.next = null;
                ( this.candidates = new BinaryHeap( 4 * ( this.maxPaths + 1 ), nodeWeightComparator ) ).insert( this.current.clone() );
            }
        }
        // Counted as the first step, which is what stepLimit is measured against in expandLabel.
        ++this.steps;
    }

    /**
     * Emits the path of the heap's front label, then replaces that label in the heap by its
     * successors.
     */
    void expandLabel() {
        final boolean flag = Flags.FLAG;
        try {
            this.result = null;
            if ( this.candidates == null || this.candidates.isEmpty() ) {
                return;
            }
            // With stepLimit 5, initialize leaves steps at 1, so four calls produce paths and the
            // fifth returns with result null; with the shortest path that makes five in all.
            if ( ++this.steps > this.stepLimit ) {
                return;
            }
        }
        catch ( UnsupportedOperationException ex ) {
            throw ex;
        }
        // The front label is read in place and removed only after its path is built; its next
        // links lead back to the root label.
        AdjacencyNode adjacencyNode = (AdjacencyNode) this.candidates.elementAt( 0 );
        final NodeList list = new NodeList();
        Arc e;
        // Index -1 means the community's own arc; any other index selects an entry of its arcs
        // list.
        if ( adjacencyNode.index == -1 ) {
            e = adjacencyNode.community.arc;
            if ( flag ) {
                e = (Arc) adjacencyNode.community.arcs.elementAt( adjacencyNode.index );
            }
        }
        else {
            e = (Arc) adjacencyNode.community.arcs.elementAt( adjacencyNode.index );
        }
        // The chain runs from the newest label back to the root, so addFirst leaves the detour
        // arcs ordered from source toward target.
        list.addFirst( e );
        AdjacencyNode nextLabel;
        while ( ( nextLabel = adjacencyNode.next ) != null ) {
        addArc:
            {
                try {
                    // A parent's arc is skipped when the child replaced it: a -1 child in the
                    // parent's left or right community, an index-0 child of a -1 parent, or an
                    // indexed child of an indexed parent. Only children pushed as a link to the
                    // next community keep their parent's arc.
                    if ( nextLabel.index == -1 ) {
                        if ( adjacencyNode.index == 0 || adjacencyNode.community == nextLabel.community.left || adjacencyNode.community == nextLabel.community.right ) {
                            break addArc;
                        }
                    }
                    if ( nextLabel.index >= 0 && adjacencyNode.index != -1 ) {
                        break addArc;
                    }
                }
                catch ( UnsupportedOperationException ex ) {
                    throw ex;
                }
                Arc arc;
                if ( nextLabel.index == -1 ) {
                    arc = nextLabel.community.arc;
                    if ( flag ) {
                        arc = (Arc) nextLabel.community.arcs.elementAt( nextLabel.index );
                    }
                }
                else {
                    arc = (Arc) nextLabel.community.arcs.elementAt( nextLabel.index );
                }
                list.addFirst( arc );
            }
            adjacencyNode = nextLabel;
            if ( flag ) {
                break;
            }
        }
        // Detours are joined by tree paths: for detours a→b and c→d the result is tree path
        // source..a, a→b, tree path b..c, c→d, tree path d..target.
        final NodeList result = new NodeList();
        Node source = this.source;
        final ArcIterator arcIterator = list.newCursor();
        while ( true ) {
            if ( arcIterator.hasNext() ) {
                final Arc pathArc = arcIterator.edge();
                this.outer.collectPath( source, pathArc.getSource(), this.precedingArcs, result );
                source = pathArc.getTarget();
                try {
                    result.add( pathArc );
                    arcIterator.advance();
                    if ( flag ) {
                        break;
                    }
                    continue;
                }
                catch ( UnsupportedOperationException ex ) {
                    throw ex;
                }
            }
            this.outer.collectPath( source, this.target, this.precedingArcs, result );
            this.result = result;
            break;
        }
        // Growth adds at most 1024 slots: 11 grows to 22, 2048 to 3072.
        if ( this.pathLabels.length <= this.pathLabelCount ) {
            final AdjacencyNode[] pathLabels = new AdjacencyNode[this.pathLabels.length + Math.min( this.pathLabels.length, 1024 )];
            System.arraycopy( this.pathLabels, 0, pathLabels, 0, this.pathLabels.length );
            this.pathLabels = pathLabels;
        }
        // The popped label becomes current.next, the parent of every label pushed below.
        this.pathLabels[this.pathLabelCount++] = ( this.current.next = (AdjacencyNode) this.candidates.removeMin() );
        final int index = this.current.next.index;
        final Community community = this.current.next.community;
        final double current = this.current.next.weight;
        Arc baseArc;
    expand:
        {
            // For a -1 label, successors swap its arc for the arc of the left or right community
            // or for entry 0 of its own list; each weight adds the new arc's length and subtracts
            // the swapped one's.
            if ( index == -1 ) {
                baseArc = community.arc;
                try {
                    this.current.index = -1;
                    if ( community.left != null ) {
                        this.current.community = community.left;
                        // For example, parent weight 3, swapped arc length 2 and left arc length 5
                        // give a child weight of 3 + 5 - 2 = 6.
                        this.current.weight = current + EdgeWeights.lengths( this.outer ).getDouble( this.current.community.arc ) - EdgeWeights.lengths( this.outer ).getDouble( baseArc );
                        this.candidates.insert( this.current.clone() );
                    }
                }
                catch ( UnsupportedOperationException ex ) {
                    throw ex;
                }
                try {
                    if ( community.right != null ) {
                        this.current.community = community.right;
                        this.current.weight = current + EdgeWeights.lengths( this.outer ).getDouble( this.current.community.arc ) - EdgeWeights.lengths( this.outer ).getDouble( baseArc );
                        this.candidates.insert( this.current.clone() );
                    }
                }
                catch ( UnsupportedOperationException ex ) {
                    throw ex;
                }
                try {
                    // An empty or unset arcs list (size 0) yields no index-0 successor.
                    if ( community.size <= 0 ) {
                        break expand;
                    }
                    this.current.index = 0;
                    this.current.community = community;
                    this.current.weight = current + EdgeWeights.lengths( this.outer ).getDouble( this.current.community.arcs.elementAt( 0 ) ) - EdgeWeights.lengths( this.outer ).getDouble( baseArc );
                    this.candidates.insert( this.current.clone() );
                    if ( !flag ) {
                        break expand;
                    }
                }
                catch ( UnsupportedOperationException ex ) {
                    throw ex;
                }
            }
            // For an indexed label the list is walked like an implicit binary heap: index 1 has
            // children 3 and 4, each pushed only where it is below size.
            baseArc = (Arc) community.arcs.elementAt( index );
            this.current.community = community;
            final int childIndex = 2 * index + 1;
            try {
                if ( community.size <= childIndex ) {
                    break expand;
                }
                try {
                    this.current.index = childIndex;
                    this.current.weight = current + EdgeWeights.lengths( this.outer ).getDouble( this.current.community.arcs.elementAt( childIndex ) ) - EdgeWeights.lengths( this.outer ).getDouble( baseArc );
                    this.candidates.insert( this.current.clone() );
                    if ( community.size > childIndex + 1 ) {
                        this.current.index = childIndex + 1;
                        this.current.weight = current + EdgeWeights.lengths( this.outer ).getDouble( this.current.community.arcs.elementAt( childIndex + 1 ) ) - EdgeWeights.lengths( this.outer ).getDouble( baseArc );
                        this.candidates.insert( this.current.clone() );
                    }
                }
                catch ( UnsupportedOperationException ex ) {
                    try {
                        throw ex;
                    }
                    catch ( UnsupportedOperationException rethrown ) {
                        throw rethrown;
                    }
                }
            }
            catch ( UnsupportedOperationException ex ) {
                throw ex;
            }
        }
        try {
            // The link to the next community keeps the base arc and appends a detour at its head,
            // so that arc's length is added without subtracting anything.
            if ( EdgeWeights.communities( this.outer )[baseArc.getTarget().getIndex()] != null ) {
                this.current.index = -1;
                this.current.community = EdgeWeights.communities( this.outer )[baseArc.getTarget().getIndex()];
                this.current.weight = current + EdgeWeights.lengths( this.outer ).getDouble( this.current.community.arc );
                this.candidates.insert( this.current.clone() );
            }
        }
        catch ( UnsupportedOperationException ex ) {
            throw ex;
        }
    }
}
