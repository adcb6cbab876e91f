/*
 * Weights a path step: 1.0 for items that are not a Vertex, 0.9 for owners that are not a
 * RoutingRecord, and otherwise a value from the record's size and the placement side.
 */
package app.layout2;

/**
 * Edge-weight calculator.
 */
class EdgeWeightCalculator implements MetricFunction {

	public double measure(PathStep step) {
		if (!(step.getItem() instanceof Vertex))
			return 1.0;
		
		EventPoint side = ((Vertex) step.getItem()).getPlacement();
		Object mod = step.getOwner();
		if (mod instanceof RoutingRecord) {
			RoutingRecord model = (RoutingRecord) mod;
			// With size 0.2: upper-only gives 0.8, lower-only gives 0.2, and any other mix gives
			// 0.8.
			if (side.isUpper() && !side.isCentered() &&	!side.isLower())
				return 1.0 - model.getSize();
			else if (side.isLower() && !side.isUpper() && !side.isCentered())
				return model.getSize();
			else
				return Math.abs(0.5 - model.getSize()) + 0.5;
		} else {
			return 0.9;
		}
	}
}
