/*
 * Builds the chain of writers for graphs, nodes and edges, creating new instances on each call;
 * the context arguments are passed along but never read.
 */
package graphml.edge;

public class SerializerFactory implements GmlWriterFactory {

	@Override
	public ObjectWriter createEdgeWriter(ObjectWriter context) {
		ObjectWriter graphicsWriter = new EdgeRealizerSerializer();
		ObjectWriter labelWriter = new ChildRequest();
		return new EdgeSerializer(graphicsWriter, labelWriter);
	}

	@Override
	public ObjectWriter createEdgeRealizerWriter() {
		RealizerWriter realizer = new RealizerWriter();
		ObjectWriter graphWriter = createGraphWriter(realizer);

		// The realizer gets its graphics writer only after the graph writer has been built with
		// the realizer as its context.
		realizer.setGraphicsWriter(graphWriter);

		return realizer;
	}

	@Override
	public ObjectWriter createGraphWriter(ObjectWriter context) {
		GraphWriter graphWriter = new GraphWriter();

		ObjectWriter labelGraphicsWriter = createPortWriter(graphWriter);
		ObjectWriter edgeWriter = createEdgeWriter(graphWriter);

		graphWriter.setEdgeWriter(edgeWriter);
		// Nodes are written by the writer that createPortWriter returns, and edges by the
		// EdgeSerializer from createEdgeWriter.
		graphWriter.setNodeWriter(labelGraphicsWriter);

		return graphWriter;
	}

	@Override
	public ObjectWriter createPortWriter(ObjectWriter context) {

		LabelWriter labelWriter = new LabelWriter();
		GraphicsWriter graphicsWriter = new GraphicsWriter();
		return new NodeWriter(graphicsWriter, labelWriter);
	}

}
