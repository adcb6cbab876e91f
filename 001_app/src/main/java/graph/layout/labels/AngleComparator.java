package graph.layout.labels;

import java.util.Comparator;

import app.config.Tagged;
import app.graph.IntMap;
import app.graph.Node;

/**
 * A comparator ordering nodes by three integer mappings.
 *
 */

class AngleComparator implements Comparator, Tagged {
	
	/**
	 * Read on every compare, so changing these maps while a sort is running changes the order.
	 */
	IntMap primaryValues;
	IntMap secondaryValues;
	IntMap tertiaryValues;
	
	/**
	 * Creates a new instance with primary, secondary and tertiary node->order mappings.
	 * @param primaryValues values by which nodes are ordered decreasing
	 * @param secondaryValues values compared by their gap
	 * @param tertiaryValues values by which nodes are ordered increasing
	 */
	public AngleComparator(IntMap primaryValues, IntMap secondaryValues, IntMap tertiaryValues) {
		
		this.primaryValues = primaryValues;
		this.secondaryValues = secondaryValues;
		this.tertiaryValues = tertiaryValues;		
	}
	
	/**
	 * Orders nodes by decreasing primary value, then by secondary values that
	 * lie further apart than a fixed gap, then by increasing tertiary value.
	 * 
	 * @param nodeA a node to be ordered relative to another
	 * @param nodeB a node to which the first should be ordered relative
	 * 
	 */
	public int compare(Object nodeA, Object nodeB) {
		
		Node primaryA = (Node) nodeA;
		Node primaryB = (Node) nodeB;
		
		//--by value decreasing--
		if (primaryValues.getInt(primaryA) < primaryValues.getInt(primaryB)) return 1;
		else if (primaryValues.getInt(primaryA) > primaryValues.getInt(primaryB)) return -1;
		
		// Secondary values within 100 of each other count as a tie. Otherwise the smaller value
		// comes first.
		if (exceedsGap(secondaryValues.getInt(primaryA), secondaryValues.getInt(primaryB))) return -1;
		else if (exceedsGap(secondaryValues.getInt(primaryB), secondaryValues.getInt(primaryA))) return 1;
		
		//--then by tertiary value increasing--
		if (tertiaryValues.getInt(primaryA) < tertiaryValues.getInt(primaryB)) return -1;
		else if (tertiaryValues.getInt(primaryA) > tertiaryValues.getInt(primaryB)) return 1;
		
		return 0;			
	}
	
	/**
	 * Both branches test b - a > 100. For example, 10 and 111 exceed the gap, 10 and 110 do not,
	 * and -5 and 96 exceed it.
	 */
	private boolean exceedsGap(int primaryA, int primaryB) {
		
		double gap = 100;
		
		if (primaryA < primaryB) {
			if (primaryA > -1) 
				return (gap < (primaryB - primaryA));
			else
				return (primaryA + gap < primaryB);
		}
		
		return false;
	}
}
