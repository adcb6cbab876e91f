package app.graphml.writer;

import app.graph.Arc;
import app.graph.Bundle;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeList;

/**
 * Type resolver
 */
public interface TypeResolver {
	
	/** Check whether the node is handled in the given context */
	boolean isApplicable(final WriteScope ctx, final Node node);
	
	/** Get the bundle bound to the node */
	Bundle bindingFor(final WriteScope ctx, final Node node);

	/** Get the root node of the context */
	Node rootOf(final WriteScope ctx);

	/** Get the parent of the node */
	Node parentOf(final WriteScope ctx, final Node node);

	/** Resolve a child relative to a parent node */
	Node resolveChild(final WriteScope ctx, final Node parent, final Node child);

	/** Resolve the nodes matching a graph */
	NodeList resolveMatch(final WriteScope ctx, final Graph graph);

	/** Resolve the graph belonging to a node */
	Graph resolveContext(final WriteScope ctx, final Node parent);
	
	/** Resolve the target node of an arc */
	Node resolveTarget(final WriteScope ctx, final Arc arc);
	
	/** Resolve the source node of an arc */
	Node resolveSource(final WriteScope ctx, final Arc arc);
}
