package graph.layout.labels;

import app.geom.Rect;
import app.geom.SweepHandler;

/**
 * A candidate that refers to some data, a sweep handler, a type and,
 * depending on the type, a node key or an anchor. Candidates are
 * identified by their id.
 */

class Candidate implements SweepHandler {
    
    /**
     * Constants for the possible types of a candidate.
     */
    
    static final byte FLAG_ROOT = 0;
    static final byte FLAG_CHILD = 1;
    static final byte FLAG_LEAF = 2;
    private Object data;
    private SweepHandler edge;
    private byte type;
    private int id;
    private Rect nodeKey;
    private boolean marked;
    private Anchor segment;
    private final LabelLayout owner;
    
    /**
    * Creates a new candidate. The given key is only stored if the type
    * is not <code>FLAG_CHILD</code>.
    */
    
    public Candidate(LabelLayout g, Object data, int id, SweepHandler edge, Rect key, byte type) {
        
        this.owner = g;
        this.nodeKey = null;
        this.segment = null;
        this.id = id;
        this.data = data;
        this.edge = edge;
        this.type = type;
        
        if(type != FLAG_CHILD)
            nodeKey = key;
    }
    
    /**
     * No key and no segment are stored; both remain null.
     */
    public Candidate(LabelLayout g, Object data, int id, SweepHandler edge, byte type) {
        
        this.owner = g;
        this.nodeKey = null;
        this.segment = null;
        this.id = id;
        this.data = data;
        this.edge = edge;
        this.type = type;
    }
    
    /**
     * The segment is kept only for FLAG_CHILD, so hasSegment is false for every other type.
     */
    public Candidate(LabelLayout g, Object data, int id, SweepHandler edge, byte type, Anchor segment) {
        
        this.owner = g;
        this.nodeKey = null;
        this.segment = null;
        this.id = id;
        this.data = data;
        this.edge = edge;
        this.type = type;
        
        if(type == FLAG_CHILD)
            this.segment = segment;
    }
    
    public boolean hasSegment() {
        
        return segment != null;
    }
    
    public Anchor getSegment() {
        
        return segment;
    }
    
    public void setMarked(boolean b) {
        
        marked = b;
    }
    
    public boolean isMarked() {
        
    	return marked;
    }
    
    public boolean isMarkedRoot() {
        
        // True only when the candidate is both marked and of root type.
        return marked && type == FLAG_ROOT;
    }
    
    public void setNodeKey(Rect key) {
        
        this.nodeKey = key;
    }
    
    public void setEdge(SweepHandler arc) {
        
        this.edge = arc;
    }
    
    public Rect getNodeKey() {
        
        return nodeKey;
    }
    
    public boolean isRootType() {
        
    	return type == FLAG_ROOT;
    }
    
    public boolean isChildType() {
        
    	return type == FLAG_CHILD;
    }
    
    public boolean isLeafType() {
        
    	return type == FLAG_LEAF;
    }
    
    public Object getData() {
        
    	return data;
    }
    
    /**
     * Returns the sweep handler this candidate refers to.
     */
    
    public SweepHandler getEdge() {
        
    	return edge;
    }
    
    public byte getType() {
        
        return type;
    }
    
    /**
     * Returns the bounds of the referenced sweep handler.
     */
    
    public Rect getBounds() {
        
        // Delegates to the current handler, which setEdge may have replaced.
        return edge.getBounds();
    }
    
    /**
     * Compares the ID of this object with the ID of the given object and returns true,
     * if both IDs are equal. If o references no Candidate instance, false is returned.
     */
    
    public boolean equals(Object o) {
        
        // Equality rests on id alone. Two candidates with the same id but different data are equal
        // and share a hash bucket.
        if(o instanceof Candidate)
            return ((Candidate) o).id == id;
        else
            return false;
    }
    
    /**
     * Return the ID for this object.
     */
    
    public int hashCode() {
        
        // Returns the id, which keeps hashCode consistent with equals.
        return id;
    }
    
    /**
     * Returns the id of the given Candidate.
     */
    
    static int getId(Candidate c) {
        
        return c.id;
    }
}
