/*
 * Wraps another LayoutStrategy: sortNodes first lets the delegate order the rows, then builds an
 * array of route columns from them. There is one column per row except rows of kinds 2 and 3, plus
 * a leading dummy column in some cases. The array stays available until clearRoutes or the next
 * sortNodes call; getRoutes returns null before the first sortNodes.
 */
package layout.route;

import app.graph.Node;
import app.graph.Slot;
import app.layout2.LayoutGraph;
import layout.ports.placement.GraphEditor;
import layout.ports.placement.LayoutStrategy;
import layout.ports.placement.NodeEdgeInfoProvider;
import layout.ports.placement.PortInfo;
import layout.ports.placement.Rows;

class RoutedLayout implements LayoutStrategy {
	private LayoutStrategy delegate;
	private Column[] routes;

	public RoutedLayout( LayoutStrategy delegate) {
		this.delegate = delegate;
	}

	public LayoutStrategy getDelegate() {
		return delegate;
	}

	public Column[] getRoutes() {
		return routes;
	}

	public void clearRoutes() {
		routes = null;
	}

	@Override
	public void sortNodes(LayoutGraph layoutGraph, Rows rows, NodeEdgeInfoProvider provider, GraphEditor graphEditor) {
		delegate.sortNodes(layoutGraph, rows, provider, graphEditor);
		// Empty rows give an empty array; this check is required because the column build reads
		// rows.get(0).
		routes = rows.size() == 0 ? new Column[0] : buildRoutes(rows, provider);
	}

	/**
	 * Example: four rows, one of them of kind 2, with two kind-0 nodes in the first row, give four
	 * columns, where index 0 is the dummy and the three remaining rows fill 1 to 3. With exactly
	 * one kind-0 node in the first row, there are three columns starting at 0.
	 */
	private static Column[] buildRoutes(Rows rows, NodeEdgeInfoProvider provider) {
		Column[] columns;
		int nodes = countRealNodes(rows);
		int firstSkip = countFreePorts(rows, provider);
		int offset;

		// a leading dummy column is added unless the first row has exactly one entry of type 0
		if (firstSkip == 1) {
			columns = new Column[nodes];
			offset = 0;
		} else {
			columns = new Column[nodes + 1];
			var dummy = new Column(0);
			dummy.add(new DummyBox());
			columns[0] = dummy;
			offset = 1;
		}


		for (int i=0; i<rows.size(); i++) {
			var row = rows.get(i);
			// rows of mode 2 or 3 get no column
			if (!(row.getKind()==2 || row.getKind()==3)) {
				var col = new Column(offset);
				columns[offset] = col; 
				int portAdvance = 0;
				for (Slot s = row.getNodes().firstSlot(); s!=null; s = s.getPrev()) {
					Node n = (Node)s.getValue();
					PortInfo info = provider.getNodeInfo(n);
					int type = info.getKind();
					// Kind-0 entries become NodeCells and kind-1 entries become PortCells carrying
					// their arc; other kinds are skipped. portAdvance counts only the added cells,
					// so their indices stay consecutive.
					if (type==0) col.add(new NodeCell(offset, portAdvance++, n));
					else if (info.getKind()==1) {
						PortCell pc = new PortCell(offset, portAdvance++, info.getArc());
						col.add(pc);
					}
				}
				// The offset advances only for rows that got a column, which keeps the array
				// packed.
				offset++;
			}
		}
		return columns;
	}

	/**
	 * Counts rows, not nodes: every row whose kind is neither 2 nor 3.
	 */
	private static int countRealNodes(Rows rows) {
		int nodeCount = 0;
		for (int i=0; i<rows.size(); i++) {
			if (!(rows.get(i).getKind() == 2 || rows.get(i).getKind() == 3))
				nodeCount++;
		}
		return nodeCount;
	}

	/**
	 * Counts the kind-0 entries of the first row only, so at least one row must exist.
	 */
	private static int countFreePorts(Rows rows, NodeEdgeInfoProvider provider) {
		int hasFreePorts = 0;
		for (Slot s = rows.get(0).getNodes().firstSlot(); s!=null; s = s.getPrev()) {
			PortInfo info = provider.getNodeInfo((Node)s.getValue());
			int type = info.getKind();
			if (type==0) hasFreePorts++;
		}
		int firstSkip = hasFreePorts;
		return firstSkip;
	}

}
