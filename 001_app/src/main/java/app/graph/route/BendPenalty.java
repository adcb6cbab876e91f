package app.graph.route;

import app.layout2.Side;
import app.layout2.Router;
import java.util.Iterator;
import java.util.List;

/**
 * Layout stage that penalizes leaving an edge whose source and target items
 * are the same on a side that a direction-restricted target slot asks for,
 * when the source end has no such restriction. The penalty is the extent
 * of the layout bounds.
 */
class BendPenalty extends LayoutStage {
	/**
	 * The penalty is nonzero only when source and target items are the same and a route owner
	 * exists. The start end must have no direction-restricted slot while the target end has one,
	 * and one of those target slots must match the outgoing side.
	 */
	protected double computePenalty(RouteNode outgoing) {
			boolean na= LayoutStage.flag;
			EdgeRouteRequest solution= getLayout().getRequest();
			if (solution.getSourceItem() != solution.getTargetItem()) return 0.0D;
			PathTable relaxer= solution.getRouteOwner();

			if (relaxer != null) {
					List cor1= relaxer.getCandidates(true);
					List cor2= relaxer.getCandidates(false);
					if (!hasSideBlock(cor1) && hasSideBlock(cor2)) {
							for (Iterator it2= cor2.iterator(); it2.hasNext(); ) {
									Router lc= (Router) it2.next();
									while (matchesDirection(lc.getSide(), outgoing.getSide())) {
											LayoutBounds lb= getLayout().getCurrentNode().getPenaltySettings();
											if (!na) return lb.getExtent();
									}
							}
					}
			}
			return 0.0D;
	}

	/**
	 * Masks other than the four single sides match every side.
	 */
	private static boolean matchesDirection(int mask, Side dir) {
			switch (mask) {
				case 0x01 : return dir == Side.UP;
				case 0x02 : return dir == Side.DOWN;
				case 0x04 : return dir == Side.RIGHT;
				case 0x08 : return dir == Side.LEFT;
				default : return true;
			}
	}

	/**
	 * True when any slot has a direction other than 0xFF. A null or empty list gives false.
	 */
	private static boolean hasSideBlock(List cs) {
			boolean na= LayoutStage.flag;
			if (cs != null && !cs.isEmpty()) {
					for (Iterator it= cs.iterator(); it.hasNext(); ) {
							Router c= (Router) it.next();
							int mc= c.getSide();
							in:
							while (mc != 0xFF) {
									if (na) break;
									return true;
							}
					}
			}
			return false;

	}
}
// end of class BendPenalty
