package layout.balanced;

import java.util.Comparator;

import app.config.ArraySorter;
import app.graph.Arc;

/**
 * Orders the self-loops of a node by the ring sides their ends take ({@link SelfLoopRouter#mapSide} of
 * the owner's source and target constraints): by the source side, then by the target side.
 */
class OrientationComparator implements Comparator {
	private final SelfLoopRouter owner;

	OrientationComparator(SelfLoopRouter owner) {
		this.owner = owner;
	}

	public int compare(Object a, Object b) {
		int c = ArraySorter.compare(sourceSide((Arc) a), sourceSide((Arc) b));
		return c != 0 ? c : ArraySorter.compare(targetSide((Arc) a), targetSide((Arc) b));
	}

	private int sourceSide(Arc e) {
		return SelfLoopRouter.mapSide(owner.sourceConstraint(e).getSide(), 2);
	}

	private int targetSide(Arc e) {
		return SelfLoopRouter.mapSide(owner.targetConstraint(e).getSide(), 0);
	}
}
