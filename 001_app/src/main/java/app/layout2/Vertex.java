package app.layout2;

/**
 * A bounded layout item that provides a side and a label model.
 */
public interface Vertex extends BoundedItem, LayoutItem {
	
	/**
	 * EdgeWeightCalculator reads the side to weight path steps.
	 */
	EventPoint getSide();
	EdgeCostModel getLabelModel();
}
