package graph.layout.labels;

import app.config.AbstractFilter;
import app.graph.Node;

final class NodeIndexProvider extends AbstractFilter{

	/**
	 * Created by the sequencers of this package.
	 */
	NodeIndexProvider(){
		super();
	}
	
	/**
	 * The key must be a Node; the value returned is its degree.
	 */
	public int getInt(Object key) {
		return ((Node)key).getDegree();
	}

}
