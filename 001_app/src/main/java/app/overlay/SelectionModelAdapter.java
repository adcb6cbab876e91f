package app.overlay;

import app.config.AbstractFilter;
import app.graph.Arc;

/**
 * Exposes the selection state of arcs as boolean data.
 */
final class SelectionModelAdapter extends AbstractFilter
{

	private EditableValue graph;

	/**
	 * Constructor
	 */
	SelectionModelAdapter(EditableValue model)
	{
		this.graph = model;
	}

	/**
	 * @see AbstractFilter#set(Object, boolean)
	 */
	public void set(Object cell, boolean selected)
	{
		// cell must be an Arc; any other object fails the cast with a ClassCastException.
		graph.setSelected((Arc) cell, selected);
	}

	/**
	 * @see AbstractFilter#getBool(Object)
	 */
	public boolean getBool(Object cell)
	{
		// Same cast rule as set: only Arc cells are accepted.
		return graph.isSelected((Arc) cell);
	}

}
