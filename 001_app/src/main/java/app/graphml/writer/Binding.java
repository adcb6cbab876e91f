package app.graphml.writer;

import java.util.Collection;

/**
 * Generic binding for {@link ChildrenOrder target} node
 */
public interface Binding {
	
	/**
	 * Get children order target
	 * 
	 * @return target
	 */
	ChildrenOrder getTarget();

	/**
	 * Access binding handlers
	 * 
	 * @return handlers
	 */
	Collection getHandlers();

	/**
	 * Access bindings (chained and subordinate configurations)
	 * 
	 * @return bindings
	 */
	Collection getBindings();

	/**
	 * Check if binding is applicable (e.g. if specific condition matches)
	 * 
	 * @param scope of validation
	 * @return true if applicable
	 * @throws WriteException on checking failure
	 */
	boolean isApplicable(final WriteScope scope) throws WriteException;

	/**
	 * Apply binding within a certain scope
	 * 
	 * @param scope to apply to
	 * @throws WriteException on failure
	 */
	void apply(final WriteScope scope) throws WriteException;

	/**
	 * Revoke binding from a certain scope
	 * 
	 * @param scope to revoke
	 * @throws WriteException
	 */
	void revoke(final WriteScope scope) throws WriteException;
}
