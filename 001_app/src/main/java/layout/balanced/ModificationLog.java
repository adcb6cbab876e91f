/*
 * Collects constraint changes in a map from a key object to a list of change records, with one
 * list per key created on first use. When a graph is given, the map is wrapped and stored as a
 * graph attribute under KEY at construction. applyMemento removes that attribute and drops the
 * map, so it must be the last call on the log.
 */
package layout.balanced;

import app.config.ConstraintWrapper;
import app.config.IntMaps;
import app.graph.EdgeList;
import app.graph.Graph;
import app.graph.NodeMap;
import layout.ports.placement.ConstraintSource;

/**
 * Records constraint changes as lists of change records, keyed by the
 * affected object, and registers the records at the graph if one is given.
 */
class ModificationLog implements ConstraintSource
{
    private Graph registry;
    /**
     * Maps a layer id, an edge constraint type or a node to its EdgeList of ChangeRecord entries,
     * in the order they were appended.
     */
    private NodeMap records;
    
    public ModificationLog(Graph registry)
    {
        this.registry = registry;
        this.records = IntMaps.newIndexedMap();
        if (registry != null)
            registry.setAttribute(KEY,
                    ConstraintWrapper.wrap((Object) records));
    }
    
    /**
     * Returns the map of recorded changes.
     */
    public Object getMemento()
    {
        return this.records;
    }
    
    /**
     * Unregisters the records from the graph and releases them.
     */
    public void applyMemento()
    {
        if (registry != null)
        {
	    registry.removeAttribute(KEY);
	    registry = null;
        }
        records = null;
    }
    
    public void setLayer(Object nodeT, Object layerId)
    {
        // Uses the same kind code as setConstraintLayer, with the layer fixed at 1.
        appendRecord(layerId, new ChangeRecord((byte) 1, nodeT, 1));
    }
    
    public void setConstraintLayer(Object nodeT, Object layerId, int layer)
    {
        appendRecord(layerId, new ChangeRecord((byte) 1, nodeT, layer));
    }
    
    public void setConstraintRange(Object nodeT, Object layerId, int layer, int range)
    {
        appendRecord(layerId, new ChangeRecord((byte) 1, nodeT, layer, range));
    }
    
    public void setConstraint(Object nodeT, Object layerId)
    {
        // Keyed by layer id like the layer methods, but with kind code -1.
        appendRecord(layerId, new ChangeRecord((byte) -1, nodeT, 1));    
    }
    
    public void setLayerIndex(Object nodeT, Object layerId, int layer)
    {
        appendRecord(layerId, new ChangeRecord((byte) -1, nodeT, layer));     
    }
    
    public void setLayerRange(Object nodeT, Object layerId, int layer, int range)
    {
        appendRecord(layerId, new ChangeRecord((byte) -1, nodeT, layer, range));
    }
    public void setEdgeConstraint(Object edgeT, Object type)
    {
        // Keyed by the type, not the edge, with a layer value of 0.
        appendRecord(type, new ChangeRecord((byte) 0, edgeT, 0));    
    }

    public void addNodeConstraint(Object nodeT)
    {
        // Keyed by the node itself, with no second object.
        appendRecord(nodeT, new ChangeRecord((byte) 2, null, 0));    
    }
    
    public void removeConstraint(Object nodeT)
    {
        appendRecord(nodeT, new ChangeRecord((byte) -2, null, 0));    
    }
    
    public void addConstraint(Object newT)
    {
        // Stores null for the key, so the next appendRecord for it begins a new list in place of
        // any older one.
        records.set(newT,null);
    }
    
    private void appendRecord(Object id, ChangeRecord cr)
    {
        // Creates the list on the first record for an id; later records for the same id are
        // appended to it.
        EdgeList records = (EdgeList)this.records.get(id);
        if (records == null)
        {
            records = new EdgeList();
            this.records.set(id, records);
        }
        records.add(cr);
    }
    
}
