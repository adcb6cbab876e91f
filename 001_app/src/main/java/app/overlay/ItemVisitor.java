package app.overlay;

/**
 * Single-method callback invoked once per Item it is handed.
 */
interface ItemVisitor
{

	/**
	 * Visits the given item.
	 * 
	 * @param item The current item
	 */
	public void visit(Item item);
}
