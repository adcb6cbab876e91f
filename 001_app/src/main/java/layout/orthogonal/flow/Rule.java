package layout.orthogonal.flow;

import java.util.ArrayList;
import java.util.List;
import app.graph.EdgeList;
import app.graph.Slot;

/*package*/ abstract class Rule
{
	/**
	 * Decides whether this rule applies to the given cyclic list at all.
	 */
	abstract boolean accepts(EdgeList list) ;

	void afterSearch(NodeTriple triple, EdgeList list)
	{
		// nop
	}

	/**
	 * Rejects every triple by default, so createMatch yields null unless a subclass overrides
	 * this.
	 */
	boolean isValidTriple(NodeBox3 p1, NodeBox3 p2, NodeBox3 p3)
	{
		return false ;
	}

	NodeTriple createMatch(Slot slot, NodeBox3 p1, NodeBox3 p2, NodeBox3 p3)
	{
		NodeTriple match = null ;

		if (isValidTriple(p1, p2, p3)) {
			NodeBox3 p4 = (NodeBox3)slot.getValue() ;
			match = new NodeTriple(p4, p1, p2, p3, slot, this) ;
		}

		return match ;
	}

	List findMatches(EdgeList list)
	{
		List matches = new ArrayList() ;

		// Each of the size rotations treats the first slot as p4 and the next three as p1 to p3;
		// after the loop the list is back in its original order.
		for (int i = 0 ; i < list.size() ; i++) {
			Slot slot2, slot3, slot4 ;
			NodeBox3 p1, p2, p3 ;

			slot2 = list.firstSlot().getNext() ;
			p1 = (NodeBox3)slot2.getValue() ;

			slot3 = slot2.getNext() ;
			p2 = (NodeBox3)slot3.getValue() ;

			slot4 = slot3.getNext() ;
			p3 = (NodeBox3)slot4.getValue() ;

			NodeTriple match = createMatch(list.firstSlot(), p1, p2, p3) ;

			if (match != null) {
				matches.add(match) ;
			}

			// rotate the list by moving its first slot to the end
			Slot slot = list.firstSlot() ;
			list.unlink(slot) ;
			list.append(slot) ;
		}

		return matches ;
	}

}
