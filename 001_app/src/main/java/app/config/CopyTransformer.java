/*
 * Extends the base graph copier so that, after the base transfer of each node or arc, the value
 * stored under the data key in the source graph is read. That value goes through an overridable
 * transform hook and is written into the target graph's map. createTarget supplies an indexed map
 * for a target graph.
 */
package app.config;

import app.graph.Arc;
import app.graph.Attributes;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeMap;

public class CopyTransformer extends GraphCopierBase {
    
    public CopyTransformer(CopyFactory copyFactory, Object dataKey) {
        super(copyFactory, dataKey);
    }
    
    protected NodeMap createTarget(Graph targetGraph) {
        return IntMaps.newIndexedMap();
    }
    
    protected void transferNodeValue(Node sourceNode, Node targetNode) {
        super.transferNodeValue(sourceNode, targetNode);
        // If the source graph has no attributes under the key, nothing extra is copied for this
        // node.
        Attributes propertyMap = sourceNode.getGraph().getAttributes( data );
        if ( propertyMap != null ) {
            Object object = propertyMap.get( sourceNode );
            object = transformNodeValue( data, sourceNode, targetNode, object  );
            // A null result from the hook skips the write, so the target keeps whatever value it
            // already held.
            if ( object != null ) {
                targetMap( targetNode.getGraph() ).set( targetNode, object );
            }
        }
    }
    
    protected void transferEdgeValue(Arc sourceEdge, Arc targetEdge) {
        super.transferEdgeValue(sourceEdge, targetEdge);
        Attributes propertyMap = sourceEdge.getGraph().getAttributes( data );
        if ( propertyMap != null ) {
            Object object = propertyMap.get( sourceEdge );
            object = transformEdgeValue( data, sourceEdge, targetEdge, object  );
            if ( object != null ) {
                // Arcs follow the same read, transform and write steps as nodes, using the edge
                // hook.
                targetMap( targetEdge.getGraph() ).set( targetEdge, object );
            }
        }
    }

    /**
     * Returns the value unchanged by default. Subclasses override this to convert a value, or
     * return null to skip it.
     */
    protected Object transformNodeValue(Object data, Node sourceNode, Node targetNode, Object arg ) {
        return arg;
    }

    protected Object transformEdgeValue(Object data, Arc sourceEdge, Arc targetEdge, Object arg ) {
        return arg;
    }
}
