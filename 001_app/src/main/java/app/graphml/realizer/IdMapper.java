/*
 * Gives stable string ids to column and row models while writing. Each model gets an id on its
 * first request and the same id on every later request, and columns and rows are counted
 * separately.
 */
package app.graphml.realizer;

import java.util.HashMap;
import java.util.Map;

import app.layout.GroupNode;
import app.layout.NodeGeometryModel;

final class IdMapper {
    final Map columnIds = new HashMap();
    final Map rowIds = new HashMap();

    String columnId( NodeGeometryModel model ) {
        String id = (String)columnIds.get( model );
        if( id == null ) {
            // The map size before insertion is the index, so the first column gets column_0 and
            // the second column_1. A repeated model returns its stored id instead.
            id = "column_" + Integer.toString( columnIds.size() );
            columnIds.put( model, id );
        }
        return id;
    }

    String rowId( GroupNode model ) {
        String id = (String)rowIds.get( model );
        if( id == null ) {
            id = "row_" + Integer.toString( rowIds.size() );
            rowIds.put( model, id );
        }
        return id;
    }
}
