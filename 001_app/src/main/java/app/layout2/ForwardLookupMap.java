package app.layout2;

import app.config.AbstractFilter;
import app.graph.Arc;

/** 
 * A lookup that answers for converted arcs with the value
 * saved for their original edge in the converter's bend provider.
 */
class ForwardLookupMap extends AbstractFilter {
	private final EdgeToBendConverter converter;
	
	ForwardLookupMap(EdgeToBendConverter converter) {
		super();
		this.converter = converter;
	}
	
	/**
	 * Keys that are not converted arcs fall through to the saved bend provider. A converted arc
	 * gets its original edge's value only if the source check passes; otherwise it gets null.
	 */
	public Object get(Object node) {
		Object e = EdgeToBendConverter.getOriginalEdges(converter).get(node);
		if (e == null)
			return EdgeToBendConverter.getSavedBendProvider(converter).get(node);
			
		Arc a = (Arc) node;
		if (EdgeToBendConverter.checkSourceFree(converter, a, EdgeToBendConverter.getOriginalEdges(converter)))
			return EdgeToBendConverter.getSavedBendProvider(converter).get(e);
		else
			return null;
	}
}
