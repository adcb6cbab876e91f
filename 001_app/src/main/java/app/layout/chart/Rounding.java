package app.layout.chart;

import java.math.BigDecimal;

class Rounding {

	/**
	 * This constructor is not allowed to be called.
	 */
	private Rounding() {
	}

	/**
	 * Rounds the given value towards negative infinity to x decimal places.
	 */
	static double floorTo(double a, int x) {

		return scaleTo(a, x, BigDecimal.ROUND_FLOOR);

	}

	/**
	 * Rounds the given value towards positive infinity to x decimal places.
	 */
	static double ceilTo(double a, int x) {

		return scaleTo(a, x, BigDecimal.ROUND_CEILING);

	}

	/**
	 * Rounds the given value half up to x decimal places.
	 */
	static double roundTo(double a, int x) {

		return scaleTo(a, x, BigDecimal.ROUND_HALF_UP);

	}

	/**
	 * Scales the number to x decimal places with the given rounding mode,
	 * using <code>BigDecimal</code>.
	 */
	private static double scaleTo(double a, int x, int roundingMode) {

		// Going through Double.toString rounds the printed decimal, so roundTo(2.675, 2) gives
		// 2.68. A negative x rounds left of the point. NaN or infinity throws
		// NumberFormatException.
		return new BigDecimal(Double.toString(a)).setScale(x, roundingMode).doubleValue();

	}

}
