package app.layout.chart;

import app.geom.Distance;
import app.graph.EdgeList;
import app.graph.Slot;
import app.layout2.ItemList;
import app.layout2.Router;
import app.layout2.Wrapper;
import java.util.HashMap;
import java.util.Iterator;

/**
 * <code>SweepIndex</code> indexes terminal points by their position and by
 * their direction.
 */
class SweepIndex {

	private static final int NO_DIRECTION = 0;

	private static final int FIRST_DIRECTION = 1;

	private static final int SECOND_DIRECTION = 2;

	private static final int THIRD_DIRECTION = 3;

	/**
	 * Maps rounded point keys to the summed weights of the anchors there
	 */
	private HashMap pointIndex;

	/**
	 * entries of the sweep split by direction
	 */
	private EdgeList[] buckets;

	/**
	 * summed weights per direction
	 */
	private int[] counts;

	/**
	 * all terminal points
	 */
	private EdgeList allEntries;

	/**
	 * Creates a <code>SweepIndex</code> and fills the point index and the
	 * directional counts from the given items.
	 */
	SweepIndex(ItemList termCoordinate) {

		// Runs the empty constructor first so the point index, buckets and counts exist before any
		// item is read.
		this();

		Router current;
		Wrapper point;
		Iterator iterator = termCoordinate.iterator();

		Object pointKey;
		int pointValue;

		loop : while (iterator.hasNext()) {
			point = (Wrapper) iterator.next();
			current = point.getNode();
			// Every item goes into allEntries, anchors included, before the anchor check.
			allEntries.add(current);

			// anchors are summed up per position in the point index
			if (current.hasPosition()) {

				// Anchors are keyed by rounded position only, so two anchors on the same key share
				// one summed weight.
				pointKey = toKey(current.getX(), current.getY());
				pointValue = point.getIndex();

				if (pointIndex.containsKey(pointKey)) {
					pointValue += ((Integer) pointIndex.get(pointKey)).intValue();
				}

				pointIndex.put(pointKey, new Integer(pointValue));

				// Anchors never reach the direction counts.
				continue loop;
			}

			// Flag bits map to slots as 1 to 0, 2 to 1, 8 to 2 and 4 to 3, the same mapping
			// countDirections, findEntry, addEntry and collectDirections use. A point with several
			// flags adds its weight to each.
			if (current.hasSide(1)) {
				counts[0] = Math.max(counts[0], 0) + point.getIndex();
			}

			if (current.hasSide(2)) {
				counts[1] = Math.max(counts[1], 0) + point.getIndex();
			}

			if (current.hasSide(8)) {
				counts[2] = Math.max(counts[2], 0) + point.getIndex();
			}

			if (current.hasSide(4)) {
				counts[3] = Math.max(counts[3], 0) + point.getIndex();
				if (RoutingFlags.FLAG != 0) {
					break;
				}
			}

		}
	}

	/**
	 * Creates an empty <code>SweepIndex</code>.
	 */
	SweepIndex() {
		this.pointIndex = null;
		this.buckets = new EdgeList[4];
		this.counts = new int[4];
		this.allEntries = new EdgeList();

		pointIndex = new HashMap();

		for (int i = 0; i < 4; i++) {
			buckets[i] = new EdgeList();
			// Counts start at -1; countDirections treats any negative count as an undefined
			// direction.
			counts[i] = -1;
		}
	}

	/**
	 * Returns the given point as <code>Distance</code> which can be
	 * used as key. The coordinates are scaled by ten and floored.
	 */
	private static Object toKey(double x, double y) {
		// Scaling by ten keeps one decimal and floor rounds down, also for negatives: (1.27,
		// -0.31) becomes (12, -4). Points closer than 0.1 can share a key.
		return new Distance((int)Math.floor(x*10), (int)Math.floor(y*10));
	}

	/**
	 * Returns all terminal coordinates in the sweep index.
	 */
	public EdgeList getAllEntries() {
		return allEntries;
	}

	/**
	 * Returns the count of the point defined by given the coordinate (x, y).
	 * If the point does not exist it returns -1.
	 */
	public int getCount(double x, double y) {
		Object pointKey = toKey(x, y);
		if (pointIndex.containsKey(pointKey))
			return ((Integer) pointIndex.get(pointKey)).intValue();
		else
		return -1;
	}

	/**
	 * Returns the number of objects in the SweepIndex for the given
	 * combinations of directions. If one of the specified combinations is not
	 * defined the method returns <code>Integer.MAX_VALUE</code>.
	 */
	public int countDirections(int directionMask) {
		int count = 0;

		if ((directionMask & 1) != 0) {
			// A negative count for any requested direction makes the whole result
			// Integer.MAX_VALUE, whatever the other directions hold.
			if (counts[0] < 0)
				return Integer.MAX_VALUE;
			count += counts[0];
		}

		if ((directionMask & 2) != 0) {
			if (counts[1] < 0)
				return Integer.MAX_VALUE;
			count += counts[1];
		}

		if ((directionMask & 4) != 0) {
			if (counts[3] < 0)
				return Integer.MAX_VALUE;
			count += counts[3];
		}

		if ((directionMask & 8) != 0) {
			if (counts[2] < 0)
				return Integer.MAX_VALUE;
			count += counts[2];
		}

		// Bits other than 1, 2, 4 and 8 are ignored; a mask of 0 yields 0.
		return count;
	}

	/**
	 * Returns the entry for the given point and the given direction.
	 */
	public Slot findEntry(Distance position, int direction) {
		// Only single-bit directions are accepted; a combined mask throws.
		if (direction == 1) {
			return buckets[0].findSlot(position);
		} else if (direction == 2) {
			return buckets[1].findSlot(position);
		} else if (direction == 4) {

			return buckets[3].findSlot(position);
		} else if (direction == 8) {

			return buckets[2].findSlot(position);
		}
		throw new RuntimeException("unknown direction");
	}

	/**
	 * Adds an entry to the bucket of the given direction.
	 */
	public void addEntry(Slot walker, int direction) {

		if (direction == 1) {
			buckets[0].append(walker);
		} else if (direction == 2) {
			buckets[1].append(walker);
		} else if (direction == 4) {
			buckets[3].append(walker);
		} else if (direction == 8) {
			buckets[2].append(walker);
		} else {
			throw new RuntimeException("unknown direction");
		}
	}

	/**
	 * Returns all entries of the given directions.
	 */
	public EdgeList collectDirections(int directionMask) {

		// A fresh list is returned rather than one of the buckets.
		EdgeList entries = new EdgeList();

		if ((directionMask & 1) != 0) {
			entries.addAll(buckets[0]);
		}

		if ((directionMask & 2) != 0) {
			entries.addAll(buckets[1]);
		}

		if ((directionMask & 4) != 0) {
			entries.addAll(buckets[3]);
		}

		if ((directionMask & 8) != 0) {
			entries.addAll(buckets[2]);
		}

		return entries;
	}
}
