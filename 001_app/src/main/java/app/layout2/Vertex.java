package app.layout2;

/**
 * An edge label: its box, its placement and the model that places it along the edge.
 */
public interface Vertex extends LabelOwner {
	
	/**
	 * EdgeWeightCalculator reads the placement to weight path steps.
	 */
	EventPoint getPlacement();
	EdgeCostModel getLabelStrategy();
}
