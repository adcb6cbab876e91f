/*
 * Links ChainNode pairs passed to this listener. When exactly one node is reversed, the other
 * node's next is pointed at it. An existing next is replaced only if the reversed node's x and y
 * are both at or below that next's coordinates.
 */
package app.graph.route;

import app.geom.PairListener;

class ConflictResolver implements PairListener {
	
	private ConflictResolver() {
	}

	public void accept(Object o1, Object o2) {
		ChainNode src = null;
		ChainNode tgt = null;
		ChainNode target1 = (ChainNode)o1;
		ChainNode target2 = (ChainNode)o2;
		if (target1.isReversed() && !target2.isReversed()) {
			tgt = target1;
			src = target2;
		} else if (!target1.isReversed() && target2.isReversed()) {
			src = target1;
			tgt = target2;
		}
		// If both nodes are reversed, or neither is, src and tgt stay null and the pair is
		// ignored.
		if (tgt == null) {
			return;
		}
		ChainNode next = src.getNext();
		if (next != null) {
			// Example: next at (5,5) and tgt at (3,4) passes, so next is replaced; tgt at (6,4)
			// fails on x and the link is kept.
			if (!(tgt.getBounds().getX() <= next.getBounds().getX()) || !(tgt.getBounds().getY() <= next.getBounds().getY())) {
				return;
			}
			src.setNext(tgt);
			if (!LayoutStage.flag) {
				return;
			}
		}
		src.setNext(tgt);
	}
	
}
