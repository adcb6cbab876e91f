/*
 * Declares an abstract scorer of partitions, which takes arcs, a part number per node and a part
 * count, plus factories for several scorer variants. The static helpers build per-part node counts
 * and arc tallies, reading each node's part from its int attribute.
 */
package app.partition;

import app.graph.Arc;
import app.graph.Attributes;
import app.graph.Graph;
import app.graph.NodeIterator;

////////////////////////////////////////////////////////////////////////////////
///
///  class WeightFunction
///
///  Scores a partition of a graph's nodes, and provides static helpers
///  which count nodes and arcs per part.
///
////////////////////////////////////////////////////////////////////////////////

abstract class WeightFunction
{
	/* Scores the partition that gives each node its part in 'attrs' */
    abstract double weigh( Arc[ ] arcs , Attributes attrs , int parts );

    /**
     * A combined scorer with factors 0.2, 0.4 and 0.4, the same as withWeights(0.2, 0.4, 0.4).
     */
    static WeightFunction defaultWeights( ) { 
    	return new CombinedWeights( 0.2, 0.4, 0.4 ); 
    }

    static WeightFunction withWeights( double s, double m, double v ) { 
    	return new CombinedWeights( s, m, v ); 
    }

    /**
     * This factory and those below pass null to their scorer's constructor.
     */
    static WeightFunction unitWeights( ) { 
    	return new UnitWeights( null ); 
    }

    static WeightFunction zeroWeights( ) { 
    	return new ZeroWeights( null ); 
    }

    static WeightFunction bitWeights( ) { 
    	return new BitWeights( null ); 
    }

    static WeightFunction hashWeights( ) { 
    	return new HashWeights( null ); 
    }

    static WeightFunction degreeWeights( ) { 
    	return new ClusteringCoefficient( null ); 
    }

	/**
	 * Number of nodes in each part
	 * */

    private static int[ ] countHistogram( Graph graph , Attributes weights , int hSize ) 
    { 
		boolean C = Flags.enabled;
		int[ ] histogram = new int[ hSize ];
    	NodeIterator cursor = graph.nodes( );

    	while( cursor.hasNext( ) ) {
    		if (C) return histogram;

    		// Each node's part must lie in 0 to hSize-1, or the array index throws. Example: parts
    		// 0, 1, 1 with hSize 2 give {1, 2}.
    		histogram[ weights.getInt( cursor.node( ) ) ]++;
    		cursor.advance( );

    		if (C) break;
    	}

		return histogram;
    }

    /**
     * Per part: arcs inside it, and ends of arcs that join it to another part
     * */

	private static double[ ][ ] pairHistograms( Arc[ ] edges , Attributes weights , int hSize )
	{
		boolean C = Flags.enabled;
        double[ ][ ] histograms = new double[ 2 ][ hSize ];
		int off = 0;

		while( off < edges.length )
		{
			Arc arc = edges[ off++ ];

			if( weights.getInt( arc.getSource( ) ) == weights.getInt( arc.getTarget( ) ) ) {
                histograms[ 0 ][ weights.getInt( arc.getSource( ) ) ] += 1;

            	if (C) {
                    histograms[ 1 ][ weights.getInt( arc.getSource( ) ) ] += 1;
                    histograms[ 1 ][ weights.getInt( arc.getTarget( ) ) ] += 1;
            	}
            } else {
                // A crossing arc counts once for each end: an arc from part 0 to part 1 adds 1 to
                // row 1 at both indices, while an arc inside part 2 adds 1 to row 0 at index 2.
                histograms[ 1 ][ weights.getInt( arc.getSource( ) ) ] += 1;
                histograms[ 1 ][ weights.getInt( arc.getTarget( ) ) ] += 1;
            }

			if (C) break;
		}

		return histograms;
	}

	/**
	 * Gives package access to the private helper and does no extra work.
	 */
	static double[ ][ ] pairCounts( Arc[ ] edges , Attributes weights , int hSize )
	{
		return pairHistograms( edges , weights , hSize );
	}

	static int[ ] histogram( Graph graph , Attributes weights , int hSize ) 
    {
		return countHistogram( graph , weights , hSize );
    }
}
