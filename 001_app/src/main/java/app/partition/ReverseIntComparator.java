package app.partition;

import app.config.ArraySorter;
import app.graph.IntMap;
import java.util.Comparator;

////////////////////////////////////////////////////////////////////////////////
///
///  class ReverseIntComparator
///
///  Orders objects by the integer values that an IntMap holds for them,
///  largest first.  The map is passed into the comparator constructor.
///
////////////////////////////////////////////////////////////////////////////////

class ReverseIntComparator implements Comparator
{
	private final IntMap values;          ///<- the integer map

	ReverseIntComparator( IntMap values )
		{ this.values = values; }

	public int compare( Object O1 , Object O2 )
	{
		// Negated so larger values sort first.
		return -ArraySorter.compare( this.values.getInt( O1 ) , this.values.getInt( O2 ) );
	}
}
