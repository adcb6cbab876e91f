package app.overlay;

/**
 * Helpers that keep the segments of {@link ConnectorBase ConnectorBase}
 * objects orthogonal while their ends or bends are moved, optionally aligned
 * to the grid.
 *
 * @see ConnectorBase
 *
 * @see AnchorLocator
 */
class LinkAdjuster {

	/** Mode: keep the new x ordinate and align the y ordinate. */
	static final byte NODE_FIRST = 1;

	/** Mode: keep the new y ordinate and align the x ordinate. */
	static final byte NODE_SECOND = 2;

	/** Mode: choose the direction from the current geometry. */
	static final byte NODE_BOTH = 3;

	/** Mode: determine the direction only, move nothing. */
	static final byte NODE_NONE = 0;

	/**
	 * Constructor.
	 */
	private LinkAdjuster() {
		super();
	}

	/**
	 * Realigns one end of a connector with its anchor, choosing the direction
	 * automatically.
	 *
	 * @param panel The panel
	 * @param connector The connector
	 * @param instance {@code true} for the start, {@code false} for the end
	 */
	static void adjustSegment(Coordinate panel, ConnectorBase connector,
			                  boolean instance) {
		LinkAdjuster.adjustSegmentMode(panel, connector, instance, LinkAdjuster.NODE_BOTH);
	}

	/**
	 * Realigns one end of a connector with its anchor.
	 *
	 * @param panel The panel
	 * @param connector The connector
	 * @param instance {@code true} for the start, {@code false} for the end
	 * @param node The mode flag for the operation
	 * @return {@code NODE_FIRST} or {@code NODE_SECOND}, the direction used
	 */
	static byte adjustSegmentMode(Coordinate panel,
	                              ConnectorBase connector, boolean instance,
	                              byte node) {
		// The instance flag chooses the start (true) or the end (false) for both the anchor and
		// its connection end.
		AnchorLocator anchor = !instance ? connector.getEndAnchor() : connector.getStartAnchor();
		ConnectionEnd connectionEnd = !instance ? connector.getEndEnd() : connector.getStartEnd();
		double anchorX = anchor.computeX(connectionEnd);
		double anchorY = anchor.computeY(connectionEnd);

		// The anchor position becomes the new end position, so the end bend is realigned with its
		// anchor.
		return LinkAdjuster.snapSegmentMode(panel, connector, anchorX, anchorY,
				instance, node);
	}

	/**
	 * Moves a bend point of a connector and lets the neighbouring bends follow,
	 * so that the segments stay orthogonal.
	 *
	 * @param connector The connector to manipulate
	 * @param index The index of the point to move
	 * @param newX The new x ordinate
	 * @param newY The new y ordinate
	 */
	static void adjustNode(ConnectorBase connector, int index, double newX, double newY) {
		// The first and last bend stay aligned with their anchor
		if (0 == index) {
			Bend startBend = connector.getStartBend();
			AnchorLocator anchor = connector.getStartAnchor();
			ConnectionEnd connectionEnd = connector.getStartEnd();
			double anchorX = anchor.computeX(connectionEnd);
			double anchorY = anchor.computeY(connectionEnd);

			// The ordinate that is farther from the anchor stays free, and the other is pinned to
			// the anchor. E.g. bend (10,3) and anchor (0,0): 10 > 3, so newY becomes 0.
			if (Math.abs(startBend.getX() - anchorX) > Math.abs(startBend.getY() - anchorY))
				newY = anchorY;
			else
				newX = anchorX;
		}
		// This is not an else branch. With a single bend, index 0 is also the last, so the end
		// anchor check runs after the start check and may override it.
		if (index == connector.bendCount() - 1) {
			Bend endBend = connector.getEndBend();
			AnchorLocator anchor = connector.getEndAnchor();
			ConnectionEnd connectionEnd = connector.getEndEnd();
			double anchorX = anchor.computeX(connectionEnd);
			double anchorY = anchor.computeY(connectionEnd);

			if (Math.abs(endBend.getX() - anchorX) > Math.abs(endBend.getY() - anchorY))
				newY = anchorY;
			else
				newX = anchorX;
		}
		Bend point = connector.bendAt(index);

		// The bends before and after follow the moved point in the ordinate
		// of the segment they share with it
		if (index > 0) {
			Bend before = connector.bendAt(index - 1);
			// A neighbour closer in x than in y shares a vertical segment with the point and takes
			// the new x; otherwise it takes the new y.
			if (Math.abs(before.getX() - point.getX()) < Math.abs(before.getY() - point.getY()))
				before.setPosition(newX, before.getY());
			else
				before.setPosition(before.getX(), newY);
		}
		if (index < connector.bendCount() - 1) {
			Bend after = connector.bendAt(index + 1);
			if (Math.abs(after.getX() - point.getX()) < Math.abs(after.getY() - point.getY()))
				after.setPosition(newX, after.getY());
			else
				after.setPosition(after.getX(), newY);
		}
		// Moved last, because the neighbour checks above compare against the point's old position.
		point.setPosition(newX, newY);
	}

	/**
	 * Moves one end of a connector to a new position, choosing the direction
	 * automatically.
	 *
	 * @param panel The panel
	 * @param connector The connector
	 * @param newX The new x ordinate
	 * @param newY The new y ordinate
	 * @param instance {@code true} for the start, {@code false} for the end
	 */
	static void snapSegment(Coordinate panel, ConnectorBase connector, double newX, double newY,
			                boolean instance) {
		LinkAdjuster.snapSegmentMode(panel, connector, newX, newY, instance,
				LinkAdjuster.NODE_BOTH);
	}

	/**
	 * Moves one end of a connector to a new position. With bends, the end bend
	 * is aligned with its neighbour; without bends, two bends are added so that
	 * the connector stays orthogonal.
	 *
	 * @param panel The panel
	 * @param connector The connector
	 * @param newX The new x ordinate
	 * @param newY The new y ordinate
	 * @param instance {@code true} for the start, {@code false} for the end
	 * @param node Mode flags for the operation
	 * @return {@code NODE_FIRST} or {@code NODE_SECOND}, the direction used
	 */
	static byte snapSegmentMode(Coordinate panel, ConnectorBase connector, double newX, double newY,
			                    boolean instance,
			                    byte node) {
		// With bends, align the end bend with its neighbour; otherwise add bends
		if (connector.bendCount() > 0) {
			Bend point = !instance ? connector.getEndBend() : connector.getStartBend();
			// Adjacent point might be anchor
			double adjacentX;
			double adjacentY;
			if (connector.bendCount() > 1) {
				// The neighbour of the end bend is index 1 from the start, or bendCount - 2 from
				// the end.
				Bend next = connector.bendAt(!instance ? connector.bendCount() - 2 : 1);

				adjacentX = next.getX();
				adjacentY = next.getY();
			} else {
				// The only bend is adjacent to the opposite anchor
				AnchorLocator anchor = !instance ? connector.getStartAnchor() : connector.getEndAnchor();
				ConnectionEnd connectionEnd = !instance ? connector.getStartEnd() : connector.getEndEnd();

				adjacentX = anchor.computeX(connectionEnd);
				adjacentY = anchor.computeY(connectionEnd);
			}
			// The direction is decided from the bend's current position, not from newX and newY.
			double newPointX = point.getX();
			double newPointY = point.getY();

			// && binds tighter than ||. NODE_FIRST always takes this branch, NODE_SECOND always
			// the other, and NODE_BOTH or NODE_NONE compare distances. NODE_NONE only reports the
			// direction.
			if (LinkAdjuster.NODE_FIRST == node || LinkAdjuster.NODE_SECOND != node
					&& Math.abs(newPointX - adjacentX) > Math.abs(newPointY - adjacentY)) {
				// Keep the new x ordinate, align y with the adjacent point
				if (LinkAdjuster.NODE_NONE != node)
					point.setPosition(newX, adjacentY);

				return LinkAdjuster.NODE_FIRST;
			} else {
				// Keep the new y ordinate, align x with the adjacent point
				if (LinkAdjuster.NODE_NONE != node)
					point.setPosition(adjacentX, newY);

				return LinkAdjuster.NODE_SECOND;
			}
		} else {
			// No bends yet: add two bends between the new position and the
			// opposite anchor
			AnchorLocator anchor = !instance ? connector.getStartAnchor() : connector.getEndAnchor();
			ConnectionEnd connectionEnd = !instance ? connector.getStartEnd() : connector.getEndEnd();
			double anchorX = anchor.computeX(connectionEnd);
			double anchorY = anchor.computeY(connectionEnd);
			// vertical is the x difference and horizontal the y difference, each from the new
			// position to the anchor.
			double vertical = anchorX - newX;
			double horizontal = anchorY - newY;

			if (LinkAdjuster.NODE_FIRST == node || LinkAdjuster.NODE_SECOND != node
					&& Math.abs(vertical) > Math.abs(horizontal)) {
				// No bends are added when the ends already share y, because a straight segment is
				// already orthogonal.
				if (LinkAdjuster.NODE_NONE == node || newY == anchorY)
					return LinkAdjuster.NODE_FIRST;

				// Route through a vertical segment halfway between
				double xPos = LinkAdjuster.snapToGrid(panel, newX + vertical * 0.5);
				// Both bends sit on the snapped midpoint x. E.g. newX 0, anchorX 100, grid 15: 50
				// snaps to 45. With instance true the first call uses the new y; with false it
				// uses the anchor's y.
				connector.moveSegment(xPos, instance ? newY : anchorY);
				connector.moveSegment(xPos, instance ? anchorY : newY);
				return LinkAdjuster.NODE_FIRST;
			} else {
				// No bends are added when the ends already share x.
				if (LinkAdjuster.NODE_NONE == node || newX == anchorX)
					return LinkAdjuster.NODE_SECOND;
				// Route through a horizontal segment halfway between
				double yPos = LinkAdjuster.roundToGrid(panel, newY + horizontal * 0.5);

				connector.moveSegment(instance ? newX : anchorX, yPos);
				connector.moveSegment(instance ? anchorX : newX, yPos);
				return LinkAdjuster.NODE_SECOND;
			}
		}
	}

	/**
	 * Returns the closest grid line near val, or val if snapping is off.
	 *
	 * @param panel The panel
	 * @param val The point to snap
	 * @return {@code Math.floor(val / gridSpacing + 0.5) * gridSpacing}
	 */
	protected static double snapToGrid(Coordinate panel, double val) {
		// Without a panel, or with snapping off, the value is returned unchanged.
		if (null == panel || !panel.isSnapEnabled())
			return val;

		double gridSpacing = panel.getGridSpacing();

		// Rounds half up to the nearest multiple. E.g. spacing 10: 14 gives 10, 15 gives 20, -15
		// gives -10.
		return Math.floor(val / gridSpacing + 0.5) * gridSpacing;
	}

	/**
	 * Returns the closest grid line near val, or val if snapping is off.
	 *
	 * @param panel The panel
	 * @param val The point to snap
	 * @return {@code Math.floor(val / gridSpacing + 0.5) * gridSpacing}
	 */
	protected static double roundToGrid(Coordinate panel, double val) {
		if (null == panel || !panel.isSnapEnabled())
			return val;

		double gridSpacing = panel.getGridSpacing();

		// Same computation as snapToGrid.
		return Math.floor(val / gridSpacing + 0.5) * gridSpacing;
	}
}
