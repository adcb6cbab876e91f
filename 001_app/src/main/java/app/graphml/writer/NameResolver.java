package app.graphml.writer;

import app.graph.Arc;
import app.graph.Graph;
import app.graph.Node;
import graphml.io.ConfigNode;

/**
 * Name resolver
 */
public interface NameResolver {
	
	/**
	 * Resolve name for {@link Graph} key
	 * 
	 * @param target object
	 * @param scope of resolving
	 * @return name or null
	 */
	String resolveName(final Graph target, final WriteScope scope);
	
	/**
	 * Resolve name for {@link Node} key
	 * 
	 * @param target object
	 * @param scope of resolving
	 * @return name or null
	 */
	String resolveName(final Node target, final WriteScope scope);
	
	/**
	 * Resolve name for {@link Arc} key
	 * 
	 * @param target object
	 * @param scope of resolving
	 * @return name or null
	 */
	String resolveName(final Arc target, final WriteScope scope);
	
	/**
	 * Resolve name for specific key
	 * 
	 * @param config to inspect
	 * @param target object
	 * @param scope of resolving
	 * @return name or null
	 */
	String resolveName(final ConfigNode config, final Node target, final WriteScope scope);
}
