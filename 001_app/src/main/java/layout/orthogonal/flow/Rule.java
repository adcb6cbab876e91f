/*
 * Base for rules that scan a cyclic list in windows of four slots: findMatches rotates the list
 * and asks isValidTriple about the three values after the first slot. Here isValidTriple rejects
 * every triple, so a subclass must override it to get any match.
 */
package layout.orthogonal.flow;

import java.util.ArrayList;
import java.util.List;
import app.graph.EdgeList;
import app.graph.Slot;

/*package*/ abstract class Rule
{
	abstract boolean apply(EdgeList list) ;

	void afterSearch(NodeTriple triple, EdgeList list)
	{
		// nop
	}

	boolean isValidTriple(LinkNode p1, LinkNode p2, LinkNode p3)
	{
		return false ;
	}

	NodeTriple createMatch(Slot slot, LinkNode p1, LinkNode p2, LinkNode p3)
	{
		NodeTriple match = null ;

		if (isValidTriple(p1, p2, p3)) {
			LinkNode p4 = (LinkNode)slot.getValue() ;
			match = new NodeTriple(p4, p1, p2, p3, slot, this) ;
		}

		return match ;
	}

	List findMatches(EdgeList list)
	{
		List matches = new ArrayList() ;

		for (int i = 0 ; i < list.size() ; i++) {
			Slot slot2, slot3, slot4 ;
			LinkNode p1, p2, p3 ;

			slot2 = list.firstSlot().succ() ;
			p1 = (LinkNode)slot2.getValue() ;

			slot3 = slot2.succ() ;
			p2 = (LinkNode)slot3.getValue() ;

			slot4 = slot3.succ() ;
			p3 = (LinkNode)slot4.getValue() ;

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
