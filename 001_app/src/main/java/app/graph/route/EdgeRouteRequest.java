package app.graph.route;

import app.graph.Arc;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Container of position and state information for
 * an edge.
 */
public class EdgeRouteRequest {

	private final Arc edge;
	private WeightedEntry sourceItem;
	private WeightedEntry targetItem;
	/**
	 * Captured from the edge at construction, so later changes to the edge's endpoints are not
	 * seen here.
	 */
	private final Node sourceNode;
	private final Node targetNode;
	private final ChainData routeInfo;

	private final NodeBox bendInfo;
	private Collection bends;
	private Collection segments;
	/**
	 * Null after the private constructor alone. Both package constructors set it before returning.
	 */
	private PathTable routeOwner; // the table that owns our route information

	private MathUtil side;

	private LabelItem path;
	private LabelGrid label;
	private List edgeSegments;

    private ArrayList assigners;

	/**
	 * Creates a new container.
	 *
	 * @param edge         	  the edge
	 * @param sourceItem   	  the source node bounding box
	 * @param targetItem      the target node bounding box
	 * @param routeInfo       route info
	 * @param bendInfo        bend information
	 */
	private EdgeRouteRequest(Arc edge, WeightedEntry sourceItem,
                      WeightedEntry targetItem, ChainData routeInfo, NodeBox bendInfo) {
		this.edge = edge;
		this.sourceItem = sourceItem;
		this.targetItem = targetItem;
		sourceNode = edge.getSource();
		targetNode = edge.getTarget();
		this.routeInfo = routeInfo;
		this.bendInfo = bendInfo;
	}

	/**
	 * Creates a new container.
	 *
	 * @param edge         the edge
	 * @param sourceItem   source node bounding box
	 * @param targetItem   target node bounding box
	 * @param routeInfo    the route info
	 * @param bendInfo     bend information
	 * @param routeOwner   the route owner
	 */
	EdgeRouteRequest(Arc edge, WeightedEntry sourceItem, WeightedEntry targetItem,
              ChainData routeInfo, NodeBox bendInfo, PathTable routeOwner) {
		this(edge, sourceItem, targetItem, routeInfo, bendInfo);
  		this.routeOwner = routeOwner;
		// Both collections come from the owner: true yields the bends, false the segments.
		bends = routeOwner.getCandidates(true);
		segments = routeOwner.getCandidates(false);
	}

	/**
	 * Creates a new container.
	 *
	 * @param edge         the edge
	 * @param sourceItem   source node bounding box
	 * @param targetItem   target node bounding box
	 * @param routeInfo    the route info
	 * @param bendInfo     bend information
	 * @param bends        the bends
	 * @param segments     the edge segments
	 */
	EdgeRouteRequest(Arc edge, WeightedEntry sourceItem, WeightedEntry targetItem,
              ChainData routeInfo, NodeBox bendInfo, Collection bends,
              Collection segments) {
		this(edge, sourceItem, targetItem, routeInfo, bendInfo);
	    this.bends = bends;
	    this.segments = segments;
		// Runs after bends and segments are assigned, because the new PathTable is built from this
		// object.
		initRouteOwner();
	}

    /**
     * Gets the edge
     *
     * @return    the edge
     */
    Arc getEdge() {
        return edge;
    }

    /**
     * Gets the node bounding box for the source node.
     *
     * @return    the node bounding box
     */
    public WeightedEntry getSourceItem() {
        return sourceItem;
    }

    /**
     * Sets the node bounding box for the source node.
     *
     * @param item  the node bounding box
     */
    void setSourceItem(WeightedEntry item) {
        sourceItem = item;
    }

    /**
     * Gets the node bounding box for the target node.
     *
     * @return    the node bounding box
     */
    public WeightedEntry getTargetItem() {
        return targetItem;
    }

    /**
     * Sets the node bounding box for the target node.
     *
     * @param item  the node bounding box
     */
    void setTargetItem(WeightedEntry item) {
        targetItem = item;
    }

    /**
     * Gets the source node.  This is a convenience method, equivalent
     * to calling <code>edge.getSource()</code>.
     *
     * @return    the source node
     */
    Node getSourceNode() {
        return sourceNode;
    }

    /**
     * Gets the target node.  This is a convenience method, equivalent
     * to calling <code>edge.getTarget()</code>.
     *
     * @return    the target node
     */
    Node getTargetNode() {
        return targetNode;
    }

    /**
     * Gets the bend information.
     *
     * @return    the bend information
     */
    public NodeBox getBendInfo() {
        return bendInfo;
    }

    /**
     * Gets the collection of bends.
     *
     *For performance, the returned collection is the actual data structure
     * behind the implementation, so be careful with modifications.
     *
     * @return    the collection of bends
     */
    public Collection getBends() {
        return bends;
    }

    /**
     * Sets the collection of bends.
     *
     * @param bends  the collection of bends
     */
    void setBends(Collection bends) {
        this.bends = bends;
        // Changing bends or segments rebuilds the owner's state from this container, or creates an
        // owner if there is none yet.
        initRouteOwner();
    }

    /**
     * Gets the collection of segments.
     *
     * @return    the collection of segments
     */
    public Collection getSegments() {
        return segments;
    }

    /**
     * Sets the collection of segments.
     *
     * @param segments  the collection of segments
     */
    void setSegments(Collection segments) {
        this.segments = segments;
        initRouteOwner();
    }

    /**
     * Gets the route owner.
     *
     * @return    the route owner
     */
    PathTable getRouteOwner() {
        return routeOwner;
    }

    /**
     * Gets the route information for this edge.
     *
     * @return    the route information
     */
    ChainData getRouteInfo() {
        return routeInfo;
    }

    public LabelItem getPath() {
	    return path;
	}

	void setPath(LabelItem path) {
	    this.path = path;
		// A null path clears the segments, which makes assign a no-op. Segments are collected
		// against the current routeOwner, so the owner must already reflect the bends and
		// segments.
		edgeSegments = path != null? ClusterMember.collect(path,
			this, routeOwner, null) : null;

	}

	boolean isSourceSide() {
        // An identity test: true only while the source entry wraps this edge's own source node.
        return (sourceItem.getPayload() == sourceNode);
	}

	boolean isTargetSide() {
        return (targetItem.getPayload() == targetNode);
	}

	boolean isSourceOnPath() {
	    // False while no side has been set.
	    return (side != null && side.getNode() == sourceItem.getPayload());
	}

	boolean isTargetOnPath() {
	    return (side != null && side.getNode() == targetItem.getPayload());
	}

	boolean isOnPath() {
	    return (isSourceOnPath() || isTargetOnPath());
	}

	void setSide(MathUtil side) {
	    this.side = side;
	}

	MathUtil getSide() {
	    return side;
	}

	/**
	 * With no stored assigners, each segment goes to its layer's router. With assigners read back
	 * by a previous unassign, those re-route everything and are stored again in the graph's edge
	 * map.
	 */
	void assign(Graph graph) {

		// check for empty path
		if (this.edgeSegments == null) return;

	    // without assigners, let each segment's router assign it
		if (assigners == null) {
            Iterator it = this.edgeSegments.iterator();
	        while (it.hasNext()) {
				EdgeSegment seg = (EdgeSegment)it.next();
				seg.getLayer().getShape().addEntry(seg, this, graph);
			}
			return;
		}
		for (int i=0; i < assigners.size(); ++i) {
            ((SegmentAssigner)assigners.get(i)).routeAll();
        }

        // register with the node map
        NodeMap edgeMap = (NodeMap)graph.getAttribute(AbstractLabeling.SEGMENT_KEY);
        edgeMap.set(this, assigners);
	}

	void unassign(Graph graph) {
	    NodeMap edgeMap = (NodeMap)graph.getAttribute(AbstractLabeling.SEGMENT_KEY);
		// The assigners stored by assign are read back and kept in the field, so the next assign
		// reuses them.
		assigners = (ArrayList)edgeMap.get(this);
		if (assigners == null) return;
		for (int i=0; i < assigners.size(); ++i) {
		    ((SegmentAssigner)assigners.get(i)).releaseSegments();
		}
		// Cleared after release, so a second unassign finds nothing to release.
		edgeMap.set(this, null);
	}

    private void initRouteOwner() {
        if (routeOwner == null) {
            routeOwner = new PathTable(this);
            return;
        }
        routeOwner.initFromSolution(this);
    }

    /**
     * The request's data: its source item, whose payload is what the path starts at.
     */
    RequestData getData() {
        return sourceItem;
    }

    LabelGrid getLabel() {
        return label;
    }

    void setLabel(LabelGrid label) {
       this.label = label;
    }

}
