package layout.ports.placement;

/**
 * The layers of a layered layout, from the first to the last.
 */
public interface Rows {
	int size();

	Row get(int index);

	/**
	 * Adds a new layer of the given mode at the index; the layers from there on move one up.
	 */
	Row insert(byte mode, int index);

	void removeAt(int index);

	/**
	 * A new empty layer list on the same graph.
	 */
	Rows copy();
}
