package app.graph;

import java.util.ArrayList;

/**
 *  Keeps track of the node and edge decorators of a {@link Graph}.
 *  Keys are represented by indices into the data array of incident elements.
 * 
 */
class MapRegistry
{
    /**
     * next accessor index to hand out when no free index is left
     */
    int nextIndex;
    
    /**
     * when extending capacity, increase by growthStep slots 
     */
    int growthStep;
    
    /**
     * accessor indices which are available for reuse
     */
    ArrayList freeIndices;

    /**
     * maps currently registered
     */
    ArrayList maps;



    /**
     * private default constructor
     */
    private MapRegistry() 
    {
    }
    
    
    
    /**
     * Package private constructor<br>
     * <code>growthStep</code> defaults to 3
     * @param initialCapacity
     */
    MapRegistry(int initialCapacity) 
    {
        this(initialCapacity,3);
    }

    
    
    /**
     * Package private constructor
     * 
     * @param initialCapacity
     */
    MapRegistry(int initialCapacity, int growthStep) 
    {
        // All indices 0 to initialCapacity-1 start free. They are pushed in descending order so
        // that removing from the end hands out 0 first. For example, capacity 3 gives [2,1,0], and
        // the first allocation returns 0.
        nextIndex = initialCapacity;
        this.growthStep = growthStep;
        freeIndices = new ArrayList();
        for(int i=nextIndex-1;i>=0;i--) 
            freeIndices.add(new Integer(i));
        maps = new ArrayList();
    }


    
    /**
     * finds/creates a free accessor index
     * 
     * @return
     */
    private int allocateIndex(LinkedChain nodes)
    {
        int newIndex;
        //create a free accessor index  
        if(freeIndices.isEmpty())
        {
            // Grows every node before nextIndex changes, since the copy length is the old
            // nextIndex. Each node array must already be at least that long.
            resizeAll(nodes, nextIndex, nextIndex + growthStep);
            // Frees the new indices except nextIndex itself, which is returned. For example,
            // nextIndex 5 and growthStep 3: arrays become length 8, indices 7 and 6 are freed, 5
            // is returned, and nextIndex becomes 8.
            for(int i=nextIndex+growthStep-1;i>nextIndex;i--) 
                freeIndices.add(new Integer(i)); 
            newIndex = nextIndex;
            nextIndex += growthStep;
        }
        else
        {
            //reuse an existing accessor index
            newIndex = ((Integer) freeIndices.remove(freeIndices.size()-1)).intValue();
        }
        return newIndex;
    }
    
    
    
    /**
     *  Creates a node map and sets its value to null for all nodes currently present in graph    
     *
     */
	IntMap createNodeMap(LinkedChain nodes,String name)
	{
	    int newIndex = allocateIndex(nodes);
	    NodeDataMap accessor = new NodeDataMap(newIndex,name,this);
	    maps.add(accessor);
	    // Nulls the slot on every present node, so a reused index starts empty.
	    clearSlot(nodes, newIndex);
        return accessor;
	}

    
	/**
     *  creates a new CapacityMap keeping track of an available arc-index of a graph 
     *   
     */
    CapacityMap createEdgeMap(LinkedChain nodes, String name)
    {
        int newIndex = allocateIndex(nodes);
        SlotAccessor accessor = new SlotAccessor(newIndex,name,this);
        maps.add(accessor);
        // Same clearing as for node maps: a reused index starts empty.
        clearSlot(nodes, newIndex);
        return accessor;
    }
    

    /**
     * Resizes all {@link LinkNode}s in graph to correctly accomodate the maximum
     * number of node or arc keys in graph.
     * <p>
     * Appends empty space to tail of arrays.<br>
     * New length of arrays is set to <code>newSize</code>
     */
    void resizeAll(LinkedChain nodes, int copyTo, int newSize)
    {
        // Walks from the head along prevOf links, the same direction ChainCursor.next uses.
        LinkNode next = nodes.getHead();
        while(next != null)
        {
            Object[] data = new Object[newSize];
            // copyTo must not exceed the old array length or newSize.
            System.arraycopy(next.data,0,data,0,copyTo);
            next.data = data;
            next = nodes.prevOf(next);
        }
    }
    
    
    
    /**
     * Resizes single {@link LinkNode} to correctly accomodate the maximum number
     * of node or arc keys in graph.
     * <p>
     * Appends empty space to tail of array.<br>
     * New length of array is set to
     * <code>newSize</code>
     */
    void resize(LinkNode node, int copyTo, int newSize)
    {
        Object[] data = new Object[newSize];
        java.lang.System.arraycopy(node.data,0,data,0,copyTo);
        node.data = data;
    }
    
    
    
    /**
     * clears data 
     * <p>
     * note if any graph element has become a holder of an index which 
     * happened to previously associated with a data accessor, the values
     * of the most recently freed accessor would be returned   
     * @param allNodes
     */
    void clearSlot(LinkedChain allNodes, int slotIndex)
    {
        LinkNode next = allNodes.getHead();
        while(next!=null)
        {
            // Throws if any node's array is shorter than slotIndex+1.
            next.data[slotIndex] = null;
            next = allNodes.prevOf(next);
        }
    }

    
    void disposeNodeMap(IntMap map, LinkedChain allNodes)
    {
        // Maps of any other type are ignored without error.
        if(map instanceof NodeDataMap)
        {
            NodeDataMap accessor = ((NodeDataMap)map);
            // Identity check. A map created by another registry, including the original of a copy,
            // is rejected.
            if(accessor.graph!=this) 
                throw new IllegalArgumentException("Map does not belong to this graph!");
            if(accessor.isDisposed()) 
                throw new IllegalStateException("Map has been already disposed !");
            // The flag is set first, so a second call fails at the check above.
            accessor.dispose();
            int i = accessor.index;
            // The index is released only once. contains compares Integer values by a linear scan.
            if (! freeIndices.contains(new Integer(i)))
            {
                clearSlot(allNodes, i);
                freeIndices.add(new Integer(i));
                maps.remove(map);
            }
        }
    }
    

    void disposeEdgeMap(CapacityMap map, LinkedChain allNodes)
    {
        if (map instanceof SlotAccessor)
        {
            SlotAccessor accessor = ((SlotAccessor) map);
            // Identity check against the registry that created the accessor.
            if (accessor.owner != this)
                throw new IllegalArgumentException("Map does not belong to this graph!");
            if (accessor.isDirty())
                throw new IllegalStateException("Map has been already disposed !");
            accessor.markDirty();
            int i = accessor.index;
            // Releases the slot index once, as for node maps.
            if (!freeIndices.contains(new Integer(i)))
            {
                clearSlot(allNodes, i);
                freeIndices.add(new Integer(i));
                maps.remove(map);
            }
        }
    }
    
    
    /**
     * @return the registered node maps
     */
    IntMap[] getNodeMaps()
    {
        IntMap[] result = new IntMap[maps.size()];
        for (int i = 0; i < maps.size(); i++)
        {
            // With Decoration.CHECKS set, the loop exits at once and every entry stays null.
            if(Decoration.CHECKS) return result;
            // Every registered map must be a NodeDataMap. A SlotAccessor in maps makes this cast
            // throw.
            result[i] = (NodeDataMap) maps.get(i);
        }
        return result;
    }
    
    
    /**
     * @return the registered edge maps
     */
    CapacityMap[] getEdgeMaps()
    {
        CapacityMap[] result = new CapacityMap[maps.size()];
        for (int i = 0; i < maps.size(); i++)
        {
            if(Decoration.CHECKS) return result;
            result[i] = (SlotAccessor) maps.get(i);
        }
        return result;
    }

    /**
     *  Copies the values of every map from a node to another node
     *
     * @param source
     * @param target
     */
    void copyNodeData(Node source,Node target)
    {
    	for(int i=0;i<maps.size();i++)
    	{
            // Copies only slots held by registered maps. The target array must reach every such
            // index.
            int index = ((NodeDataMap)maps.get(i)).index;
    		target.data[index] = source.data[index];
            // With Decoration.CHECKS set, only the first map's value is copied.
            if(Decoration.CHECKS) return;
    	}
    }
    
	/**
	 * 	Copies the values of every map from one Arc to another Arc
	 * 
	 *
	 */
	void copyEdgeData(Arc source, Arc target)
    {
		for(int i=0;i<maps.size();i++)
		{
            int index = ((SlotAccessor)maps.get(i)).index;
			target.data[index] = source.data[index];
            // With Decoration.CHECKS set, only the first map's value is copied.
            if(Decoration.CHECKS) return;
		}
    }
	
    
    /**
     * Returns a shallow copy of this registry: the maps themselves
     * are shared.
     * 
     * @return a shallow copy of this registry.
     * 
     */
    MapRegistry copy()
    {
        // The private constructor skips the free-list setup; both lists are assigned below.
        MapRegistry result = new MapRegistry();

        result.nextIndex = this.nextIndex;
        result.growthStep = this.growthStep;
        // New lists, but the same map objects. Those maps still name the source registry, so
        // disposing them through the copy throws.
        result.maps = (ArrayList)this.maps.clone();
        result.freeIndices = (ArrayList) this.freeIndices.clone();
        return result;
    }
    
}
