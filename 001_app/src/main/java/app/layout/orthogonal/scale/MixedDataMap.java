/*
 * Dispatches get by key type. EdgeSegment keys read the BooleanEdgeMap and Node keys read the
 * IntMap. Any other key, including null, raises IllegalStateException with the key in its message.
 */
package app.layout.orthogonal.scale;

import app.config.AbstractFilter;
import app.graph.IntMap;
import app.graph.Node;
import app.layout3.BooleanEdgeMap;
import app.layout3.EdgeSegment;

/**
 * Looks up edge segments in the edge data and nodes in the node data.
 */
class MixedDataMap extends AbstractFilter {
    BooleanEdgeMap edgeData;
    IntMap nodeData;
    MixedDataMap(BooleanEdgeMap ed, IntMap nd){
	edgeData=ed;
	nodeData=nd;
    }
    public Object get(Object key){
	try{
	    if(key instanceof EdgeSegment){
		return edgeData.get(key);
	    }
	}catch(IllegalStateException e){
	    throw e;
	}
	try{
	    if(key instanceof Node){
		return nodeData.get(key);
	    }
	}catch(IllegalStateException e){
	    throw e;
	}
	throw new IllegalStateException("Illegal Type "+key);
    }
}
