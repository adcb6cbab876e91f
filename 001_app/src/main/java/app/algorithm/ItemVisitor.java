package app.algorithm;

/**
 * Specifies a visitor for algorithms.
 */
public interface ItemVisitor
{
	/**
	 * Visit the given algorithm.
	 * @param item the item to visit
     */
	void visit(AbstractAlgorithm item);
}
