/*
 * Static entry points that each run one finder's collectRoutes on the graph while temporarily
 * replacing the graph attributes stored under fixed keys. Each method saves the attribute
 * currently under a key, then installs the caller's Attributes; when the caller passes null it
 * removes the existing one, so the finder sees none. It runs the finder with a clamped minimum
 * size, then puts the saved attribute back or removes the one it installed. findSubstructures
 * swaps only the node-type key; the other variants swap both node-type and edge-directedness keys.
 */
package app.partition;

import app.graph.Attributes;
import app.graph.Graph;
import java.util.List;

public class SubstructureFinder
{
    /**
     * Graph attribute keys swapped by the methods below; their string values are assigned in the
     * static block.
     */
    static final Object EDGE_DIRECTEDNESS_KEY;
    static final Object IGNORE_NODE_KEY;
    static final Object NODE_TYPE_KEY;

    private SubstructureFinder() {
    }

    /**
     * Same as the three-argument form with null node types, so any node-type attribute already on
     * the graph is hidden during the run and put back afterwards.
     */
    public static List findSubstructures( final Graph graph, final int minSize ) {
        return findSubstructures( graph, minSize, null );
    }

    /**
     * Runs BranchFinder with only the node-type key swapped; the edge-directedness key is left as
     * it is.
     */
    public static List findSubstructures( final Graph graph, final int minSize, final Attributes nodeTypes ) {
        final boolean flag = Flags.FLAG;
        // The saved object is what gets reinstalled later, so the graph ends with the same
        // attribute instance it started with.
        final Attributes previousNodeTypes = graph.getAttribute( NODE_TYPE_KEY );
    setNodeTypes:
        {
            // Caller types replace the key; with none given, an existing attribute is removed so
            // the finder sees no node types.
            if ( nodeTypes != null ) {
                graph.setAttribute( NODE_TYPE_KEY, nodeTypes );
                if ( !flag ) {
                    break setNodeTypes;
                }
            }
            if ( previousNodeTypes != null ) {
                graph.removeAttribute( NODE_TYPE_KEY );
            }
        }
        final BranchFinder branchFinder = new BranchFinder();
        // The minimum size is at least 3: a request of 1 becomes 3, while 5 stays 5.
        branchFinder.setMinSize( Math.max( 3, minSize ) );
        final List substructures = branchFinder.collectRoutes( graph );
        // Restoring mirrors the setup: a saved attribute is put back, else one installed here is
        // removed, else nothing changes.
        if ( previousNodeTypes != null ) {
            graph.setAttribute( NODE_TYPE_KEY, previousNodeTypes );
            if ( !flag ) {
                return substructures;
            }
        }
        if ( nodeTypes != null ) {
            graph.removeAttribute( NODE_TYPE_KEY );
        }
        return substructures;
    }

    /**
     * Null for both keys, so any attributes already on the graph under them are hidden for the
     * run.
     */
    public static List findUndirectedSubstructures( final Graph graph, final int minSize ) {
        return findTreeSubstructuresByKeys( graph, minSize, null, null );
    }

    /**
     * Runs UndirectedSubstructureFinder with both keys swapped in the same save, install and
     * restore pattern.
     */
    public static List findTreeSubstructuresByKeys( final Graph graph, final int minSize, final Attributes nodeTypes, final Attributes edgeDirectedness ) {
        final boolean flag = Flags.FLAG;
        final Attributes previousNodeTypes = graph.getAttribute( NODE_TYPE_KEY );
    setNodeTypes:
        {
            if ( nodeTypes != null ) {
                graph.setAttribute( NODE_TYPE_KEY, nodeTypes );
                if ( !flag ) {
                    break setNodeTypes;
                }
            }
            if ( previousNodeTypes != null ) {
                graph.removeAttribute( NODE_TYPE_KEY );
            }
        }
        // Edge directedness is saved and swapped only after node types are set up, and is restored
        // after them.
        final Attributes previousEdgeDirectedness = graph.getAttribute( EDGE_DIRECTEDNESS_KEY );
    setEdgeDirectedness:
        {
            if ( edgeDirectedness != null ) {
                graph.setAttribute( EDGE_DIRECTEDNESS_KEY, edgeDirectedness );
                if ( !flag ) {
                    break setEdgeDirectedness;
                }
            }
            if ( previousEdgeDirectedness != null ) {
                graph.removeAttribute( EDGE_DIRECTEDNESS_KEY );
            }
        }
        final UndirectedSubstructureFinder undirectedSubstructureFinder = new UndirectedSubstructureFinder();
        // Clamped to at least 3, like the other finders that are not weighted.
        undirectedSubstructureFinder.setMinSize( Math.max( 3, minSize ) );
        final List substructures = undirectedSubstructureFinder.collectRoutes( graph );
    restoreNodeTypes:
        {
            if ( previousNodeTypes != null ) {
                graph.setAttribute( NODE_TYPE_KEY, previousNodeTypes );
                if ( !flag ) {
                    break restoreNodeTypes;
                }
            }
            if ( nodeTypes != null ) {
                graph.removeAttribute( NODE_TYPE_KEY );
            }
        }
        if ( previousEdgeDirectedness != null ) {
            graph.setAttribute( EDGE_DIRECTEDNESS_KEY, previousEdgeDirectedness );
            if ( !flag ) {
                return substructures;
            }
        }
        if ( edgeDirectedness != null ) {
            graph.removeAttribute( EDGE_DIRECTEDNESS_KEY );
        }
        return substructures;
    }

    /**
     * Null for both keys, as in the other two-argument variants.
     */
    public static List findWeightedSubstructures( final Graph graph, final int minSize ) {
        return findWeightedSubstructuresByKeys( graph, minSize, null, null );
    }

    /**
     * Runs WeightedSubstructureFinder with weighting on; unlike the others its minimum is clamped
     * to 2, so 0 or 1 becomes 2 and 2 stays 2.
     */
    public static List findWeightedSubstructuresByKeys( final Graph graph, final int minSize, final Attributes nodeTypes, final Attributes edgeDirectedness ) {
        final boolean flag = Flags.FLAG;
        final Attributes previousNodeTypes = graph.getAttribute( NODE_TYPE_KEY );
    setNodeTypes:
        {
            if ( nodeTypes != null ) {
                graph.setAttribute( NODE_TYPE_KEY, nodeTypes );
                if ( !flag ) {
                    break setNodeTypes;
                }
            }
            if ( previousNodeTypes != null ) {
                graph.removeAttribute( NODE_TYPE_KEY );
            }
        }
        final Attributes previousEdgeDirectedness = graph.getAttribute( EDGE_DIRECTEDNESS_KEY );
    setEdgeDirectedness:
        {
            if ( edgeDirectedness != null ) {
                graph.setAttribute( EDGE_DIRECTEDNESS_KEY, edgeDirectedness );
                if ( !flag ) {
                    break setEdgeDirectedness;
                }
            }
            if ( previousEdgeDirectedness != null ) {
                graph.removeAttribute( EDGE_DIRECTEDNESS_KEY );
            }
        }
        final WeightedSubstructureFinder weightedSubstructureFinder = new WeightedSubstructureFinder();
        weightedSubstructureFinder.setMinSize( Math.max( 2, minSize ) );
        weightedSubstructureFinder.setWeighted( true );
        final List substructures = weightedSubstructureFinder.collectRoutes( graph );
    restoreNodeTypes:
        {
            if ( previousNodeTypes != null ) {
                graph.setAttribute( NODE_TYPE_KEY, previousNodeTypes );
                if ( !flag ) {
                    break restoreNodeTypes;
                }
            }
            if ( nodeTypes != null ) {
                graph.removeAttribute( NODE_TYPE_KEY );
            }
        }
        if ( previousEdgeDirectedness != null ) {
            graph.setAttribute( EDGE_DIRECTEDNESS_KEY, previousEdgeDirectedness );
            if ( !flag ) {
                return substructures;
            }
        }
        if ( edgeDirectedness != null ) {
            graph.removeAttribute( EDGE_DIRECTEDNESS_KEY );
        }
        return substructures;
    }

    /**
     * Null for both keys, so existing attributes under them are hidden during the run.
     */
    public static List findDirectedSubstructures( final Graph graph, final int minSize ) {
        return findDirectedSubstructuresByKeys( graph, minSize, null, null );
    }

    /**
     * Runs DirectedSubstructureFinder with both keys swapped and a minimum size of at least 3.
     */
    public static List findDirectedSubstructuresByKeys( final Graph graph, final int minSize, final Attributes nodeTypes, final Attributes edgeDirectedness ) {
        final boolean flag = Flags.FLAG;
        final Attributes previousNodeTypes = graph.getAttribute( NODE_TYPE_KEY );
    setNodeTypes:
        {
            if ( nodeTypes != null ) {
                graph.setAttribute( NODE_TYPE_KEY, nodeTypes );
                if ( !flag ) {
                    break setNodeTypes;
                }
            }
            if ( previousNodeTypes != null ) {
                graph.removeAttribute( NODE_TYPE_KEY );
            }
        }
        final Attributes previousEdgeDirectedness = graph.getAttribute( EDGE_DIRECTEDNESS_KEY );
    setEdgeDirectedness:
        {
            if ( edgeDirectedness != null ) {
                graph.setAttribute( EDGE_DIRECTEDNESS_KEY, edgeDirectedness );
                if ( !flag ) {
                    break setEdgeDirectedness;
                }
            }
            if ( previousEdgeDirectedness != null ) {
                graph.removeAttribute( EDGE_DIRECTEDNESS_KEY );
            }
        }
        final DirectedSubstructureFinder directedSubstructureFinder = new DirectedSubstructureFinder();
        directedSubstructureFinder.setMinSize( Math.max( 3, minSize ) );
        final List substructures = directedSubstructureFinder.collectRoutes( graph );
    restoreNodeTypes:
        {
            if ( previousNodeTypes != null ) {
                graph.setAttribute( NODE_TYPE_KEY, previousNodeTypes );
                if ( !flag ) {
                    break restoreNodeTypes;
                }
            }
            if ( nodeTypes != null ) {
                graph.removeAttribute( NODE_TYPE_KEY );
            }
        }
        if ( previousEdgeDirectedness != null ) {
            graph.setAttribute( EDGE_DIRECTEDNESS_KEY, previousEdgeDirectedness );
            if ( !flag ) {
                return substructures;
            }
        }
        if ( edgeDirectedness != null ) {
            graph.removeAttribute( EDGE_DIRECTEDNESS_KEY );
        }
        return substructures;
    }

    /**
     * Passes null for both keys, so existing attributes under them are hidden during the run.
     */
    public static List findSubstructuresWithoutKeys( final Graph graph, final int minSize ) {
        return findSubstructuresByKeys( graph, minSize, null, null );
    }

    /**
     * Runs PathFinder with both keys swapped and a minimum size of at least 3.
     */
    public static List findSubstructuresByKeys( final Graph graph, final int minSize, final Attributes nodeTypes, final Attributes edgeDirectedness ) {
        final boolean flag = Flags.FLAG;
        final Attributes previousNodeTypes = graph.getAttribute( NODE_TYPE_KEY );
    setNodeTypes:
        {
            if ( nodeTypes != null ) {
                graph.setAttribute( NODE_TYPE_KEY, nodeTypes );
                if ( !flag ) {
                    break setNodeTypes;
                }
            }
            if ( previousNodeTypes != null ) {
                graph.removeAttribute( NODE_TYPE_KEY );
            }
        }
        final Attributes previousEdgeDirectedness = graph.getAttribute( EDGE_DIRECTEDNESS_KEY );
    setEdgeDirectedness:
        {
            if ( edgeDirectedness != null ) {
                graph.setAttribute( EDGE_DIRECTEDNESS_KEY, edgeDirectedness );
                if ( !flag ) {
                    break setEdgeDirectedness;
                }
            }
            if ( previousEdgeDirectedness != null ) {
                graph.removeAttribute( EDGE_DIRECTEDNESS_KEY );
            }
        }
        final PathFinder pathFinder = new PathFinder();
        pathFinder.setMinSize( Math.max( 3, minSize ) );
        final List substructures = pathFinder.collectRoutes( graph );
    restoreNodeTypes:
        {
            if ( previousNodeTypes != null ) {
                graph.setAttribute( NODE_TYPE_KEY, previousNodeTypes );
                if ( !flag ) {
                    break restoreNodeTypes;
                }
            }
            if ( nodeTypes != null ) {
                graph.removeAttribute( NODE_TYPE_KEY );
            }
        }
        if ( previousEdgeDirectedness != null ) {
            graph.setAttribute( EDGE_DIRECTEDNESS_KEY, previousEdgeDirectedness );
            if ( !flag ) {
                return substructures;
            }
        }
        if ( edgeDirectedness != null ) {
            graph.removeAttribute( EDGE_DIRECTEDNESS_KEY );
        }
        return substructures;
    }

    static {
        // These string values alone decide which graph attributes the methods above save, replace
        // and restore.
        EDGE_DIRECTEDNESS_KEY = "y.algo.Substructures.EDGE_DIRECTEDNESS_DPKEY";
        IGNORE_NODE_KEY = "y.algo.Substructures.IGNORE_NODE_DPKEY";
        NODE_TYPE_KEY = "y.algo.Substructures.NODE_TYPE_DPKEY";
    }
}
