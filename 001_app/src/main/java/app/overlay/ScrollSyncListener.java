/*
 * Copies scrollbar values into the view offset: the horizontal bar sets x and the vertical bar
 * sets y, each keeping the other coordinate. Events are ignored while Coordinate.isUpdating is
 * true.
 */
package app.overlay;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

class ScrollSyncListener implements AdjustmentListener {
	private final Coordinate coordinate;

	ScrollSyncListener(Coordinate coordinate) {
		this.coordinate = coordinate;
	}

	public void adjustmentValueChanged(AdjustmentEvent e) {
		if (Coordinate.isUpdating(coordinate)) {
			return;
		}
		if (e.getAdjustable() == Coordinate.getHorizontalBar(coordinate)) {
			Coordinate.getView(coordinate).setOffset(e.getValue(), Coordinate.getView(coordinate).offset.y);
			// A view with no width yet gets its new offset but is not refreshed.
			if (Coordinate.getView(coordinate).getWidth() <= 0) {
				return;
			}
			Coordinate.getView(coordinate).refresh();
			if (!ConnectionEnd.flag
) {
				return;
			}
		}
		if (e.getAdjustable() == Coordinate.getVerticalBar(coordinate)) {
			Coordinate.getView(coordinate).setOffset(Coordinate.getView(coordinate).offset.x, e.getValue());
			if (Coordinate.getView(coordinate).getWidth() > 0) {
				Coordinate.getView(coordinate).refresh();
			}
		}
	}
}
