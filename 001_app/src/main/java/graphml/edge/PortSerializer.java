package graphml.edge;

import java.io.IOException;

import app.graph.Arc;
import app.overlay.EditableValue;
import app.graph.group.GraphContext;

/**
 * A {@link ObjectWriter ObjectWriter} for class
 * {@link Arc Arc}.
 * 
 */
public class PortSerializer implements ObjectWriter {

	private ObjectWriter delegate;

	/** The port registry. */
	private FeasibleTreeBuilder registry;

	/**
	 * Creates the {@link ObjectWriter ObjectWriter}.
	 * 
	 * @param delegate
	 *            the associated edge writer
	 * @param registry
	 *            the port registry
	 */
	public PortSerializer(ObjectWriter delegate, FeasibleTreeBuilder registry) {
		this.delegate = delegate;
		this.registry = registry;
	}

	/**
	 * For an edge with ports, writes its index as the id attribute and records the resolved source
	 * and target ports under that same index. The edge is then passed on to the delegate whenever
	 * one is set.
	 */
	public void write(Object object, GmlOutput out) throws IOException {
		Arc edge = (Arc) object;
		EditableValue graph = (EditableValue) edge.getGraph();
		GraphContext context = GraphContext.of(graph);

		// An edge without a context or without ports gets no id attribute and no registry entry.
		if (context != null && context.hasPorts(edge)) {
			String sourcePort = registry.resolve(graph, context.getSourceName(edge), context);
			String targetPort = registry.resolve(graph, context.getTargetName(edge), context);
			int sequence = edge.getIndex();
			NamedValue entry = new NamedValue(sourcePort, targetPort, sequence);
			out.writeNumberAttribute("id", sequence);
			registry.getEntries().add(entry);
		}

		if (delegate != null) {
			delegate.write(object, out);
		}
	}
}
