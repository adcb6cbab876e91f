/*
 * Groups the parallel arcs of a graph. unifyNodes chooses, for each node and each neighbour
 * reached by several arcs, one arc to represent them. The others are kept in a list stored under
 * that representative in groups, and every arc put in a list is appended to pending. groupSize
 * reads those lists. splitByFlag sorts the pending arcs by flag into two caller lists.
 * commitGroups disposes the group map, so it must come after the last groupSize call.
 */
package app.layout.orthogonal.partition;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.CapacityMap;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.layout3.OrthogonalEmbedding;

public class CrossingReducer
{
    private Graph graph;
    /**
     * edgeFlags counts an arc as flagged when its int value is 1; boolFlags is read as a boolean
     * per arc.
     */
    private Attributes edgeFlags, boolFlags;

    // collects the edges that are affected by the unification process
    private NodeList pending;
    /**
     * Representative arc to its list of merged arcs; any other arc maps to null.
     */
    private CapacityMap groups;

    public CrossingReducer( Graph graph, Attributes edgeFlags, Attributes boolFlags ) {
        this.graph = graph;
        this.edgeFlags = edgeFlags;
        this.boolFlags = boolFlags;
        pending = new NodeList();
        groups = this.graph.newCapacityMap();
    }

    /**
     * performs the unification of parallel edges.
     */
    public void unifyNodes() {
        // Neighbour node to the first arc seen reaching it from the current node; cleared after
        // each node.
        IntMap marks = graph.newIntMap();
        ArcIterator mi;

        for ( NodeIterator vi = graph.nodeIterator(); vi.hasCurrent(); vi.next() ) {
            Node node = vi.getFirst();
            for ( mi = node.newLinkedCursor(); mi.hasCurrent(); mi.next() ) {
                Arc arc = mi.getNode();
                Node mark = arc.opposite( node );
                Arc otherArc = (Arc)marks.get( mark );
                // A loop meets its own entry again and is skipped.
                if ( otherArc == arc )
                    /* found non-directed loop edge */
                    continue;
                // an arc and the twin the embedding gives it are one edge, not two parallel ones
                if ( otherArc != null && otherArc.getSource() == arc.getTarget()
                        && otherArc.getTarget() == arc.getSource() )
                    continue;
                // The first arc to a neighbour becomes its representative.
                if ( otherArc == null ) {
                    marks.set( mark, arc );
                }
                else {

                    if ( groups.get( otherArc ) == null )
                        groups.set( otherArc, new NodeList() );

                    // The new arc takes over when it is flagged and the representative is not, or
                    // when the same holds for boolFlags. Example: arcs a, b, c to one neighbour,
                    // where only c is flagged, end with c as representative, group [b, a], and
                    // pending b, a.
                    if ( !isFlagged( otherArc ) && isFlagged( arc )
                            || !boolFlags.getBool( otherArc ) && boolFlags.getBool( arc ) ) {
                        NodeList otherGroup = (NodeList)groups.get( otherArc );
                        marks.set( mark, arc );
                        groups.set( arc, otherGroup );
                        groups.set( otherArc, null );
                        otherGroup.add( otherArc );
                        pending.append( otherArc );
                        // the parallel arc stays in the graph; it is routed again later
                    }
                    else {
                        ( (NodeList)groups.get( otherArc ) ).add( arc );
                        pending.append( arc );
                    }
                }
            }

            // The marks are reset so that the next node starts with an empty map.
            for ( mi = node.newLinkedCursor(); mi.hasCurrent(); mi.next() ) {
                Arc arc = mi.getNode();
                Node mark = arc.opposite( node );
                marks.set( mark, null );
            }
        }

        graph.disposeNodeMap( marks );
    }

    /**
     * 1 plus the group size for a representative; 1 for any other arc, including a representative
     * that was replaced.
     */
    public int groupSize( Arc arc )
    {
        int gsize = 1;
        if ( groups.get( arc ) != null ) {
            gsize += ( (NodeList)groups.get( arc ) ).size();
        }
        return gsize;
    }

    /**
     * Releases the map of the groups.
     */
    public void commitGroups()
    {
        registerGroups();
    }

    public void registerGroups()
    {
        graph.disposeEdgeMap( groups );
    }

    /**
     * Dummy arcs of the given embedding are skipped; flagged arcs go to set, and the rest to
     * otherFlagged.
     */
    public void splitByFlag( OrthogonalEmbedding layout, NodeList otherFlagged, final NodeList set )
    {
        for ( ArcIterator edgeCursor = pending.listCursor(); edgeCursor.hasCurrent(); edgeCursor
                .next() ) {
            Arc arc = edgeCursor.getNode();
            // pending holds only the arcs merged into groups, never the representatives; a twin
            // goes with its edge
            if ( layout.isDummy( arc ) )
                continue;
            if ( isFlagged( arc ) )
                set.add( arc );
            else
                otherFlagged.add( arc );
        }
    }

    private boolean isFlagged( Arc arc ) {
        return ( edgeFlags.getInt( arc ) == 1 );
    }
}
