package layout.ports.placement;

import java.util.ArrayList;
import java.util.List;

/**
 * The layers of a graph in a list; each layer keeps its index, which goes stale (dirty) when a
 * layer is inserted or removed before the end, until it is read again.
 */
final class RowList implements Rows {
	final NodeEdgeInfoProvider graph;
	private final List<LayerInfo> rows = new ArrayList<>();
	boolean dirty;

	RowList(NodeEdgeInfoProvider graph) {
		this.graph = graph;
	}

	public int size() {
		return rows.size();
	}

	public Row get(int index) {
		return rows.get(index);
	}

	public Row insert(byte mode, int index) {
		LayerInfo row = new LayerInfo(this, mode, index);
		rows.add(index, row);
		dirty |= index < rows.size() - 1;
		return row;
	}

	/**
	 * The removed layer gets index -1, so removing it again fails.
	 */
	public void removeAt(int index) {
		dirty |= index < rows.size() - 1;
		rows.remove(index).index = -1;
	}

	public Rows copy() {
		return new RowList(graph);
	}

	void updateIndices() {
		for (int i = 0; i < rows.size(); i++)
			rows.get(i).index = i;
		dirty = false;
	}
}
