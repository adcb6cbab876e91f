package layout.balanced;

import java.util.Comparator;

import app.config.ArraySorter;
import app.graph.IntMap;

/**
 * Class LayerComparator orders nodes by their layer and then by their
 * successor size.
 */
class LayerComparator implements Comparator {
	private final IntMap layerMap;
	private final IntMap successSizeMap;
	private final Layerer owner;

	/**
	 * Constructs an instance of the LayerComparator class for the given layer and successor size maps.
	 */
	LayerComparator(Layerer quotes, IntMap layerMap,
			IntMap successorSizeMap) {
		this.owner = quotes;
		this.layerMap = layerMap;
		this.successSizeMap = successorSizeMap;
	}

	/**
	 * Orders ascending by layer, with ties broken by successor size; nodes equal in both compare
	 * as 0.
	 */
	public int compare(Object a, Object b) {
		int diff = ArraySorter.compare(layerMap.getInt(a), layerMap.getInt(b));
		if (diff == 0) {
			diff = ArraySorter.compare(successSizeMap.getInt(a),
					successSizeMap.getInt(b));
		}
		return diff;
	}
}
