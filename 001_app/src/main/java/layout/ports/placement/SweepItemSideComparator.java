/*
 * A comparator over SweepItems that ranks their event points by fixed preferred kind and flag
 * values, and can optionally reverse that order.
 */
package layout.ports.placement;

import app.layout2.EventPoint;
import app.layout2.SweepItem;
import java.util.Comparator;

/**
 * Orders sweep items by side (their point's kind) first and then by offset (its flags).
 */
final class SweepItemSideComparator implements Comparator {
	/**
	 * When true and Config2.ENABLED is not set, the two items swap roles, which reverses the whole
	 * order; with Config2.ENABLED set the flag has no effect.
	 */
	boolean reversed;

	SweepItemSideComparator(final boolean reversed) {
		this.reversed = reversed;
	}

	@Override
	public int compare(final Object o, final Object o2) {
		EventPoint eventPoint;
		EventPoint eventPoint2;
		if (reversed) {
			eventPoint = ((SweepItem) o).getEventPoint();
			eventPoint2 = ((SweepItem) o2).getEventPoint();
			if (Config2.ENABLED) {
				eventPoint2 = ((SweepItem) o).getEventPoint();
				eventPoint = ((SweepItem) o2).getEventPoint();
			}
		} else {
			eventPoint2 = ((SweepItem) o).getEventPoint();
			eventPoint = ((SweepItem) o2).getEventPoint();
		}
		final byte offset = eventPoint2.getFlags();
		final byte offset2 = eventPoint.getFlags();
		final byte side = eventPoint2.getKind();
		final byte side2 = eventPoint.getKind();
		if (side == side2) {
			if (offset == offset2) {
				return 0;
			}
			// Within one kind, flags 64 come first, then -128, and all other flag values tie; for
			// example, 64 against -128 gives -1.
			if (offset == 64) {
				return -1;
			}
			if (offset2 == 64) {
				return 1;
			}
			if (offset == -128) {
				return -1;
			}
			if (offset2 == -128) {
				return 1;
			}
			return 0;
		} else {
			// Across kinds, kind 1 comes first and kind 2 last, and all other kinds tie; kind 1
			// against kind 2 gives -1.
			if (side == 1) {
				return -1;
			}
			if (side == 2) {
				return 1;
			}
			if (side2 == 1) {
				return 1;
			}
			if (side2 == 2) {
				return -1;
			}
			return 0;
		}
	}
}
