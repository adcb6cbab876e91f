package app.graph;

/**
 * An <code>Arc</code> stores its source and target {@link Node}s and
 * references to its adjacent {@link Arc}s at source and target side.
 * <p>
 * <code>Arc</code> extends {@link LinkNode} and therefore stores data in
 * the <code>data</code> field of each <code>Arc</code>.
 * <p>
 * <code>Arc</code>s are linked into a {@link Graph} on construction using
 * {@link Graph#linkArc(Arc, Node, Arc, Node, Arc, int, int)}.
 */
public class Arc extends LinkNode
{                           
    /**
     * The fixed source/target endpoints of each Arc
     * 
     */
	Node source, target;
	
    /**
     * Arcs adjacent to source
     * 
     */
	Arc prevOut, nextOut;

    /**
     * Arcs adjacent to target
     * 
     */
	Arc prevIn, nextIn;
	

    /**
     * Read through getIndex, which first reindexes the graph when its indices are stale.
     */
    int index; 
    
    /**
     * Reference to the graph it belongs to
     */
    Graph graph;



    /**
     * Create a new {@link Arc} connecting <code>source</code> and
     * <code>target</code> within <code>graph</code>.
     * 
     * @param graph
     *            Graph the new {@link Arc} is linked into.
     * @param source
     *            Source of the newly created {@link Arc}.
     * @param target
     *            Target of the newly created {@link Arc}.
     */
    public Arc create(Graph graph, Node source, Node target)
    {
        // Does not use this instance. The new arc gets no predecessor arcs and both positions 0.
        return new Arc(graph, source, null, target, null, 0, 0);
    }


    
    /**
     * Constructor for a <code>Arc</code> instance. Creates a new
     * <code>Arc</code> instance connecting <code>source</code> and
     * <code>target</code> nodes and lets <code>graph</code> link it.
     * 
     * @param graph
     * @param source
     * @param prevSource
     * @param target
     * @param prevTarget
     * @param sourceIndex
     * @param targetIndex
     */
    protected Arc(Graph graph, final Node source, final Arc prevSource, final Node target,
            final Arc prevTarget, final int sourceIndex, final int targetIndex)
    {
        // Assigns no fields itself. source, target and graph are left to graph.linkArc.
        graph.linkArc(this, source, prevSource, target, prevTarget, sourceIndex, targetIndex);
    }
    
    
    
    /**
    * Provides access to the {@link Graph} the
     * <code>Arc</code> instance is associated with.
     * 
     * @return The associated graph instance
     */
    public Graph getGraph()
    {
        return this.graph;
    }

    
    /**
    * Provides access to the index of the <code>Arc</code>.
    * 
    * @return The associated index.
    */
    public int getIndex()
    {
        // recompute the graph's indices first if they are stale
        if(graph.dirty) graph.rebuild();
        return index;
    }
    

    /**
     * @return The <code>Node</code> object at source side of the
     *         <code>Arc</code>.
     */
    public Node getSource()
    {
        return source;
    }
    

    /**
     * @return The <code>Node</code> object at target side of the
     *         <code>Arc</code>.
     */
    public Node getTarget()
    {
        return target;
    }

    public int index()
    {
        return getIndex();
    }

    public Node source()
    {
        return source;
    }

    public Node target()
    {
        return target;
    }

    public Arc nextOut()
    {
        return nextOut;
    }

    public Arc nextIn()
    {
        return nextIn;
    }

    public Arc getNextOut()
    {
        return nextOut;
    }

    public Arc getNextIn()
    {
        return nextIn;
    }

    public Arc getPrevOut()
    {
        return prevOut;
    }

    public Arc getPrevIn()
    {
        return prevIn;
    }

    public Node otherEnd(Node u)
    {
        return opposite(u);
    }

    
    /**
    * Returns the endpoint of this <code>Arc</code> opposite to the given <code>Node</code>.
    *
    */
    public Node opposite(Node u)
    {
        // Any node other than source, even one not on this arc, yields source. A loop returns u's
        // own endpoint.
        return ((source == u)?target:source);
    }

    
    /**
     * Tests for src==tgt
     * 
     * @return
     */
    public boolean isLoop()
    {
        return target == source;
    }


    /**
     * returns a textual representation of the source-target combination
     * <p>
     * note: this method is not guaranteed to return different values for
     * equivalent arcs. This depends on the implementation of {@link Node#toString()}
     */
    public String toString()
    {
        return getSource() + " -> " + getTarget(); 
    }


    /**
     * Clears the references to the adjacent arcs.
     */
    protected void unlink()
    {
        // Clears only adjacency links. source, target and graph are kept.
        nextIn = null;
        prevIn = null;
        nextOut = null;
        prevOut = null;
    }

    
    /**
     * returns the previous source relation 
     * 
     * @return
     */
    public Arc getPrevSource()
    {
        return prevOut;
    }


   /**
    * returns the next source relation
    *  
    * @return
    */
    public Arc getNextSource()
    {
        return nextOut;
    }


    /**
     * returns the previous target relation
     *  
     * @return
     */
    public Arc getPrevTarget()
    {
        return prevIn;
    }


    /**
     * returns the next target relation
     * 
     * @return
     */
    public Arc getNextTarget()
    {
        return nextIn;
    }


    void init(Graph g, Node src, Node tgt, int index)
    {
        // index goes to allocate and is not stored in the index field.
        this.allocate(index);
        graph = g;
        source = src;
        target = tgt;
    }
    
    
    void setGraph(Graph graph)
    {
        this.graph = graph;
    }
    
    
    /**
     * 
     * @param node
     * @return
     */
    boolean isSource(Node node)
    {
        // Compares by identity, not equals.
        return source == node;
    }

    
    
    /**
     * 
     * @param node
     * @return
     */
    boolean isTarget(Node node)
    {
        return target == node;
    }
    
    
}
