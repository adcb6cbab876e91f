/*
 * Holds a double. An inverted instance starts at 0 and stores what is set as given; a non-inverted
 * one starts at 1 and stores one minus it.
 */
package app.overlay;

import app.config.AdjustableValue;

final class InvertibleValue implements AdjustableValue {
	private final boolean inverted;
	private double value;

	public InvertibleValue(boolean invert) {
		inverted = invert;
		value = (invert ? 0 : 1);
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		// With inverted false, setting 0.25 stores 0.75.
		this.value = (inverted ? value : 1-value);
	}
}
