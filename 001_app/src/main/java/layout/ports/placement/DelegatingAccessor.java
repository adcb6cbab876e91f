/*
 * Adapts a graph map to Attributes, where get hands back one shared IntDataAdapter loaded with the
 * requested key and the typed getters return fixed defaults. Each single-map constructor uses that
 * map as both delegate and accessor.
 */
package layout.ports.placement;

import app.graph.Attributes;
import app.graph.CapacityMap;
import app.graph.DataAccessor;
import app.graph.IntMap;
import app.graph.NodeMap;

public class DelegatingAccessor implements Attributes {
	private Attributes delegate;
	private DataAccessor accessor;
	private IntDataAdapter adapter;

	public DelegatingAccessor(final NodeMap nodeMap) {
		this.adapter = new IntDataAdapter(this);
		this.delegate = nodeMap;
		this.accessor = nodeMap;
	}

	public DelegatingAccessor(final IntMap intMap) {
		this.adapter = new IntDataAdapter(this);
		this.delegate = intMap;
		this.accessor = intMap;
	}

	public DelegatingAccessor(final CapacityMap capacityMap) {
		this.adapter = new IntDataAdapter(this);
		this.delegate = capacityMap;
		this.accessor = capacityMap;
	}

	public DelegatingAccessor(final DataAccessor accessor, final Attributes delegate) {
		this.adapter = new IntDataAdapter(this);
		this.delegate = delegate;
		this.accessor = accessor;
	}

	/**
	 * Every call returns the same adapter with its value overwritten, so a caller must finish with
	 * one result before calling get again; after get(a) and then get(b), both references see b.
	 */
	public Object get(final Object o) {
		this.adapter.value = o;
		return this.adapter;
	}

	public boolean getBool(final Object o) {
		return false;
	}

	public double getDouble(final Object o) {
		return 0.0;
	}

	public int getInt(final Object o) {
		return 0;
	}
}
