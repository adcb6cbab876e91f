package app.graphml.writer;

import java.util.Collection;

import app.graph.Arc;
import app.graph.Node;
import graphml.io.ConfigNode;

/**
 * Node type resolver
 */
public interface Resolver {
	
	/**
	 * Search all matching nodes from given node
	 * 
	 * @param node to inspect
	 * @param scope of resolving
	 * @return resolved nodes or empty collection
	 */
	Collection findAll(final Node node, final WriteScope scope);
	
	/**
	 * Resolve first configuration for an arc
	 * 
	 * @param arc to inspect
	 * @param scope of resolving
	 * @return configuration
	 */
	ConfigNode resolveFirst(final Arc arc, final WriteScope scope);
	
	/**
	 * Resolve default configuration for an arc
	 * 
	 * @param arc to inspect
	 * @param scope of resolving
	 * @return configuration
	 */
	ConfigNode resolveDefault(final Arc arc, final WriteScope scope);
}
