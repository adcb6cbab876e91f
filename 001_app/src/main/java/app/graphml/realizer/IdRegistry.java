/*
 * Looks up column and row models by name, keeping one map for each kind.
 */
package app.graphml.realizer;

import java.util.HashMap;
import java.util.Map;

import app.layout.GroupNode;
import app.layout.NodeGeometryModel;

final class IdRegistry {
    final Map columnsByName = new HashMap();
    final Map rowsByName = new HashMap();

    void putColumn( String name, NodeGeometryModel model ) {
        // A second put with the same name replaces the earlier model.
        columnsByName.put( name, model );
    }

    NodeGeometryModel getColumn( String name ) {
        // Returns null for a name that was never put.
        return (NodeGeometryModel)columnsByName.get( name );
    }

    void putRow( String name, GroupNode row ) {
        rowsByName.put( name, row );
    }

    GroupNode getRow( String name ) {
        return (GroupNode)rowsByName.get( name );
    }
}
