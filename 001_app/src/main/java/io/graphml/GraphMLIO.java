package io.graphml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;

import org.w3c.dom.Document;

import app.graphml.realizer.GraphMLHandler;
import app.graphml.realizer.GraphMLListener;
import app.graphml.realizer.GraphMLProcessor;
import app.overlay.EditableValue;

/**
 * GraphML I/O implementation.
 */
public class GraphMLIO extends GraphFormat {

	GraphMLHandler writer;

	/**
	 * Returns the handler used to read/write GraphML files.
	 *
	 * @return the Handler to read/write GraphML files
	 */
	public GraphMLHandler getWriter() {
		if (writer == null) {
			writer = createWriter();
		}
		return writer;
	}

	/**
	 * Creates a new {@link GraphMLHandler} instance.
	 *
	 * @return A new {@link GraphMLHandler} instance.
	 */
	protected GraphMLHandler createWriter() {
		return new GraphMLHandler();
	}

	/**
	 * Convenience method to retrieving the {@link GraphMLHandler} for a given graph and writing
	 * that graph to an output stream.
	 *
	 * @param graph graph instance to be written
	 * @param out   stream to write into
	 * @throws IOException if an I/O error occurs
	 */
	public void write(EditableValue graph, OutputStream out) throws IOException {
		getWriter().write(graph, out);
	}

	/**
	 * Convenience method to retrieving the {@link GraphMLHandler} for a given graph and writing
	 * that graph to a writer stream.
	 *
	 * @param graph  graph instance to be written
	 * @param writer the writer instance to write into
	 * @throws IOException if an I/O error occurs
	 */
	public void writeToWriter(EditableValue graph, Writer writer) throws IOException {
		getWriter().write(graph, writer);
	}

	/**
	 * Convenience method to retrieving the {@link GraphMLHandler} for a given graph and
	 * reading that graph from an input stream.
	 *
	 * @param graph graph instance to write into
	 * @param in    stream to read from
	 * @throws IOException if an I/O error occurs
	 */
	public void read(EditableValue graph, InputStream in) throws IOException {
		graph.beginUpdate();
		try {
			getWriter().read(graph, in);
		} finally {
			graph.endUpdate();
		}
	}

	/**
	 * Returns a description of the file format.
	 *
	 * @return A description of the file format.
	 */
	public String getName() {
		return "GraphML file";
	}

	/**
	 * Returns the main file extension without leading dot of the format.
	 *
	 * @return The main file extension without leading dot of the format.
	 */
	public String getExtension() {
		return "graphml";
	}

	/**
	 * Sets the processor used by the GraphML handler.
	 *
	 * @param processor the processor to pass to the handler.
	 */
	public void setProcessor(GraphMLProcessor processor) {
		getWriter().setProcessor(processor);
	}

	/**
	 * Adds a listener to the GraphML handler.
	 *
	 * @param listener the GraphMLListener to add.
	 */
	public void addListener(GraphMLListener listener) {
		getWriter().addListener(listener);
	}

	/**
	 * Processes the given document for the given graph while the graph is being updated.
	 */
	public void writeDocument(EditableValue graph, Document doc) throws IOException {
		graph.beginUpdate();
		try {
			getWriter().write(graph, doc);
		} finally {
			graph.endUpdate();
		}
	}

}
