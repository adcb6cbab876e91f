/*
 * Gives an owner's minimum (getFirst) and maximum (getSecond) size from the current state of its
 * look. With no state it falls back to 0 by 0 and to Double.MAX_VALUE in both directions.
 */
package app.overlay;

import app.geom.Bounds;

final class SizeBounds implements MinimumSizeProvider {
	final SizedComponent owner;

	public SizeBounds(SizedComponent owner) {
		this.owner = owner;
	}

	public Bounds getFirst() {
		// The state is read again on every call, so a state set later takes effect at once.
		ThemeState state = owner.look.state;
		return (state != null ? state.getMinimumSize(owner) : new Bounds(0, 0));
	}

	public Bounds getSecond() {
		ThemeState state = owner.look.state;
		return (state != null ? state.getMaximumSize(owner)
				: new Bounds(Double.MAX_VALUE, Double.MAX_VALUE));
	}
}
