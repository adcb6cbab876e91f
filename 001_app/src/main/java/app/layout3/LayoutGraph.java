package app.layout3;

import app.config.Logger;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.CapacityMap;
import app.graph.EdgeList;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;
import app.partition.GraphUtil;

/** 
   Basic functionality for a graph used for layouting.
   The graph knows the faces of the planar embedding of the graph, marks the outer face,
   and adds linked dummy edges.
   The faces are determined by storing for each edge its face. Each face is stored as
   an edgelist of its directed edges.
 */
public class LayoutGraph {
	/// the original Graph
	protected Graph graph;
	///Facelist: stores the faces, each one represented through the directed edges lying on it.
        public EdgeList faces;
	/// the outer face
	protected EdgeSegment outerFace;
   //Arc --> NodeEdgeInfo: mapper felder
	private CapacityMap edgeInfoMap;  //Edge => edgeinfo used for linking and storing the face
	
	/**
	 * Default mirror used by buildFaces; passes this graph to the mapper.
	 */
	private final EdgeMirror edgeSelector = new ForwardingMapper(this);
	
	public LayoutGraph(Graph graph) {
		this.graph = graph;
		// Per-edge info (link, face, dummy mark) is kept in one edge map, and entries are made
		// lazily by getEdgeInfo.
		this.edgeInfoMap= graph.newCapacityMap();
		faces = new EdgeList();
	}
	
	public Graph getGraph() {
		return graph;
	}	
	//creates a reversed dummy edge, links it with the given edge and marks it as dummy.
	public Arc splitEdge(Arc edge){
		// The dummy runs target to source, so each edge gets a reversed twin. The two are linked
		// both ways, and only the new edge is marked as a dummy.
		Arc dummyEdge = graph.createEdge(edge.getTarget(),edge.getSource());
		this.linkEdges(edge,dummyEdge);
		this.getEdgeInfo(dummyEdge).setMarked(true);
		return dummyEdge;
	}

	public void linkEdges(Arc edge,Arc dummyEdge){
		this.getEdgeInfo(edge).setNode(dummyEdge);
		this.getEdgeInfo(dummyEdge).setNode(edge);
	}
	
	public Arc getLinkedEdge(Arc edge){
		return this.getEdgeInfo(edge).getNode();
	}
	
	// +++++++++++++  FACEIT +++++++++++++
	public FaceCursor faceIterator() {
		return new FaceListIterator(faces);
	}
	public void setOuterFace(EdgeSegment face){
		this.outerFace = face;
	}
	//returns the outerface.
	public EdgeSegment getOuterFace(){
		return this.outerFace;
	}
	
	public int getFaceCount(){
		return this.faces.size();
	}
	// returns the EdgeSegment (Face) to which this edge references
	public EdgeSegment getFaceOf(Arc edge) {
		return this.getEdgeInfo(edge).getEdge();
	}

	public void setFaceOf(Arc edge, EdgeSegment faceEdge) {
		this.getEdgeInfo(edge).setEdge(faceEdge);
	}

	/** Initializes the Facelist and determines all the faces of the graph. */
	public void initializeFaces(){
		FaceBuilder builder = new FaceBuilder(this);
		builder.prepare();
		builder.execute();
	}

	public void buildFaces() {
		traceFaces(this.edgeSelector);
	}

	/** traces all faces, starting at every edge that is not yet part of a face */	
	public void traceFaces(EdgeMirror mirrorCalculator){
		// Rebuilding discards all previous face objects, so the outer face is reset to null at the
		// end. Callers must set it again.
		faces = new EdgeList();
		if(graph.edgeCount() == 0) { 
			return;
		}
		// Indexed by edge.index(), so indices are assumed to lie in 0..edgeCount-1.
		boolean[] hasBeenVisitedEdge = new boolean[graph.edgeCount()];
		for (ArcIterator it = graph.edges(); it.hasNext(); it.next()) {
			Arc edge = it.edge();
			if (!hasBeenVisitedEdge[edge.index()]) {
			    traceFace(edge, mirrorCalculator, hasBeenVisitedEdge);
			}
		}
		setOuterFace(null);
	}
	
	/** method to traverse over one face*/
	public EdgeSegment traceFace(Arc edge,EdgeMirror mirrorCalculator, boolean[] hasBeenVisitedEdge){
		EdgeSegment face = new EdgeSegment();
		//this traverses over one face..
		Arc start = edge;
		while (true) {
			//add the edge to the facelist.
			face.addEdge(edge);
			//put and store the face of edge.
			this.getEdgeInfo(edge).setEdge(face);
			// edge e is now inserted in our facelist so let's remember that its a part
			hasBeenVisitedEdge[edge.index()] = true;
			// The face closes when the mirror returns to the start edge. Reaching any other
			// visited edge means two faces share an edge, which is rejected as non-planar.
			edge =  mirrorCalculator.mirror(edge);
			if(hasBeenVisitedEdge[edge.index()]){
				if(edge != start){
					throw new RuntimeException("Graph is not Planar !");
				}
				break;
			}
		}
		faces.add(face);
		return face;
	}
	
	/**
	   Methods for storing and restoring the current status
        */
	public BooleanEdgeMap saveState() {
	    return new AttributeMap();
	}

   	public void restoreState(BooleanEdgeMap state) {
		((AttributeMap) state).clear();
	}
	
	/**
	   Returns the prior edge in clockwise order (in the face) of the given edge seen from edge's source. */
        public Arc getPrevInFace(Arc edge){
		Arc prevEdge = edge.getPrevSource();
		// When edge is the first of its source's list, this wraps around to the last out edge of
		// the source, treating the adjacency list as circular.
		return (prevEdge == null)? edge.getSource().getLastOut(): prevEdge;
	}
	/**
	   Returns the next edge in counterclockwise order (in the face) of the given edge.*/
        public Arc getNextInFace(Arc edge){
		Arc nextEdge = edge.getNextSource();
		// When edge is the last of its source's list, this wraps around to the first out edge.
		return (nextEdge == null)? edge.getSource().getFirstOut(): nextEdge;
	}
	
	/**
	   This method does a double lookup to determine the adjacent face...(expensive..) */
        protected Arc getFaceNeighbour(Arc edge){
		// Crosses to the linked twin and takes its predecessor, which gives the edge on the
		// neighbouring face.
		return getPrevInFace(this.getLinkedEdge(edge));
	}
	
	public boolean isPlanar() {
		Graph graph = getGraph();

		//  represented edges
		boolean[] hasBeenVisitedEdge = new boolean[graph.edgeCount()];
		for (int i = 0; i < graph.edgeCount(); ++i) {
			hasBeenVisitedEdge[i] = false;
		}

	//  check whether the edges are represented in exactly one face
		for (FaceCursor fit = this.faceIterator(); fit.hasNext(); fit.next()) {
			EdgeSegment face = fit.face();
			for (ArcIterator eit = face.edgeIterator(); eit.hasNext(); eit.next()) {
				Arc edge = eit.edge();
				if (hasBeenVisitedEdge[edge.index()])
					return false;
				hasBeenVisitedEdge[edge.index()] = true;
			}
		}
		// Every edge must appear in some face. Together with the loop above, this means each edge
		// appears in exactly one face.
		for (ArcIterator it = graph.edges(); it.hasNext(); it.next()) {
			Arc edge = it.edge();
			if (! hasBeenVisitedEdge[edge.index()])
				return false;
		}
	//  check whether consecutive edges of each face are connected
		for (FaceCursor fit = this.faceIterator(); fit.hasNext(); fit.next()) {
			Arc[] pair = new Arc[2];
			for (EdgeWalker pit = fit.face().getEdgeWalker(); pit.hasNext(); pit.next()) {
				pit.fillPair(pair);
				// Consecutive edges of a face must chain head to tail.
				if (pair[0].getTarget() != pair[1].getSource())
					return false;
			}
		}
	//  check face labeling
		for (FaceCursor fit = this.faceIterator(); fit.hasNext(); fit.next()) {
			EdgeSegment face = fit.face();
			for (ArcIterator eit = face.edgeIterator(); eit.hasNext(); eit.next()) {
				Arc edge = eit.edge();
				if (this.getFaceOf(edge) != face)
					return false;
			}
		}
	//  check chains
		for (FaceCursor fit = this.faceIterator(); fit.hasNext(); fit.next()) {
			EdgeSegment face = fit.face();
			for (ArcIterator eit = face.edgeIterator(); eit.hasNext(); eit.next()) {
				Arc prev = eit.edge();
				eit.advanceWrap();
				Arc edge = eit.edge();
				eit.previousWrap();
				// The predecessor of the previous edge's twin around its source must be the edge
				// after it in this face. This ties the face order to the node adjacency order.
				Arc mirrorEdge = this.getLinkedEdge(prev);
				if (this.getPrevInFace(mirrorEdge) != edge)
					return false;
			}
		}
	//  check planarity
		int n = graph.nodeCount();    // #nodes
		int m = graph.edgeCount(); // #edges
		int f = this.faceIterator().size();
		int c = GraphUtil.connectedComponents(graph).length;
	//  compute the genus
		int nAloneNodes = 0;
		for (NodeIterator it = graph.nodes(); it.hasNext(); it.next()) {
			Node v = it.node();
			// count isolated nodes
			if (v.degree() == 0) {
				nAloneNodes++;
			}
		}
		// Each undirected edge counts twice as a directed arc, hence m / 2. Example: a triangle
		// with twins has m=6, n=3, c=1, f=2 and no isolated nodes, giving (3 + 2 - 3 - 0 - 2) / 2
		// = 0.
		int genus = ((m / 2 + 2 * c - n - nAloneNodes - f) / 2);
		if (genus != 0) {
			return false;
		}
		return true;
	}
         
	/* removes all edges that were added to make the graph planar.
	   the outerface can become invalid...marked edges are removed.
           */
	public void removeDummyEdges() {
		for (ArcIterator it = graph.edges(); it.hasNext(); it.next()) {
			Arc e = it.edge();
			if (isDummy(e)) {
			    graph.removeEdge(e);
			}
		}
		// Must come after the loop, since isDummy reads this map. Afterwards no edge info (links,
		// faces, marks) remains.
		graph.disposeEdgeMap(edgeInfoMap);
	}
	
	public boolean isOuterFaceValid(){
		// Checks that the outer face is still one of the faces in the current list, since
		// traceFaces replaces every face.
		if(this.getOuterFace() == null){
			return false;
		}
		EdgeSegment outer = this.getOuterFace();

		boolean containsOuter = false;
		for(FaceCursor fit = this.faceIterator();fit.hasNext();fit.next()){
			if(outer == fit.face()){
				containsOuter = true;
			}
		}
	  	return containsOuter;
	}
	
        public String toString(){
		StringBuffer buf = new StringBuffer();
		buf.append("Facelist:\n");
		for(FaceCursor it=this.faceIterator(); it.hasNext(); it.next()){
			EdgeSegment face = it.face();
			buf.append("Face :");
			if(face == outerFace){
				buf.append("  --> Outer-Face <---");
			}
			buf.append("\n");
			buf.append(face);
			buf.append("\n");
		}
		return buf.toString();
	}
	
	public void markDummy(Arc arc) {
		setDummy(arc, true);
	}

	public void setDummy(Arc arc, boolean flag) {
		this.getEdgeInfo(arc).setMarked(flag);
	}

	public boolean isDummy(Arc arc) {
		return this.getEdgeInfo(arc).isMarked();
	}

	public void printOutEdgeOrder(){
		Logger.log("CIRCULAR OUTEDGE ORDER");
		for(NodeIterator nodeIt = this.getGraph().nodes();nodeIt.hasNext();nodeIt.next()){
			Logger.log("Node: "+nodeIt.node());
			for(ArcIterator edgeIt = nodeIt.node().newReverseCursor();edgeIt.hasNext();edgeIt.next()){
				Logger.log("  edge: "+edgeIt.current());
			}
		}
	}

	public void printFaces(){
		Logger.log("SHOWING FACES");
		for(FaceCursor it=this.faceIterator();it.hasNext();it.next()){
			Logger.log("Face: "+it.face());
		}
	}
	
	protected ChainState getEdgeInfo(Arc edge){
		// Creates and stores an empty info on first access, so this never returns null.
		ChainState edgeInfo = (ChainState)this.edgeInfoMap.get(edge);
		if( edgeInfo == null){
			edgeInfo = this.createEdgeInfo();
			this.edgeInfoMap.set(edge,edgeInfo);
		}
		return edgeInfo;
	}

	protected ChainState createEdgeInfo(){
		return new ChainState();
	}

	public static int cancelled;
};
