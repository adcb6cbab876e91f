package graphml.edge;

import java.io.IOException;

import app.graph.Arc;
import app.overlay.AnchorLocator;
import app.overlay.ConnectionEnd;
import app.overlay.ConnectorBase;
import app.overlay.EditableValue;

/**
 * A {@link ObjectWriter ObjectWriter} for class {@link Arc}.
 * 
 */
public class EdgeSerializer implements ObjectWriter {

	private ObjectWriter graphicsWriter;
	private ObjectWriter labelWriter;

	/**
	 * Creates the {@link ObjectWriter ObjectWriter}. This constructor creates neither a labelWriter nor a graphicsWriter,
	 * i.e., graphics and label graphics will not be written.
	 */
	public EdgeSerializer() {
		this(null, null);
	}

	/**
	 * Creates the {@link ObjectWriter ObjectWriter}.
	 * 
	 * @param graphicsWriter
	 *            the default graphicsWriter
	 * @param labelWriter
	 *            the default labelWriter
	 */
	public EdgeSerializer(ObjectWriter graphicsWriter, ObjectWriter labelWriter) {
		this.graphicsWriter = graphicsWriter;
		this.labelWriter = labelWriter;
	}

	/**
	 * Writes, in this order: the source and target node ids, the first label's text, the graphics
	 * element, an optional edgeAnchor, and one LabelGraphics element for each label.
	 */
	public void write(Object object, GmlOutput out) throws IOException {
		Arc edge = (Arc) object;
		EditableValue graph = (EditableValue) edge.getGraph();
		ConnectorBase con = graph.getConnector(edge);

		out.writeNumberAttribute("source", edge.getSource().getIndex());
		out.writeNumberAttribute("target", edge.getTarget().getIndex());

		// Only the first label's text goes into the label attribute; every label is still written
		// as LabelGraphics further down.
		if (con.getLabelCount() > 0) {
			out.writeAttribute("label", con.getLabelAt(0).getText());
		}

		if (graphicsWriter != null) {
			out.startElement("graphics");
			graphicsWriter.write(con, out);
			out.endElement();
		}

		// edgeAnchor is written only when either anchor locator has a nonzero offset.
		boolean hasEdgeAnchor = false;
		AnchorLocator loc = con.getAnchorLocator();
		if (loc.getX() != 0 || loc.getY() != 0) {
			hasEdgeAnchor = true;
		}
		loc = con.getTargetAnchorLocator();
		if (loc.getX() != 0 || loc.getY() != 0) {
			hasEdgeAnchor = true;
		}

		if (hasEdgeAnchor) {
			ConnectionEnd source = graph.getConnectionEnd(edge.getSource());
			ConnectionEnd target = graph.getConnectionEnd(edge.getTarget());

			// Each ratio is 2 * offset / node size, so an offset of 15 on a node 30 wide gives
			// 1.0. A zero offset or a size of zero or less leaves the attribute out, which also
			// avoids dividing by zero.
			out.startElement("edgeAnchor");
			loc = con.getAnchorLocator();
			if (loc.getX() != 0) {
				if (source.getWidth() > 0) {
					out.writeNumberAttribute("xSource", 2.0 * loc.getX() / source.getWidth());
				}
			}
			if (loc.getY() != 0) {
				if (source.getHeight() > 0) {
					out.writeNumberAttribute("ySource", 2.0 * loc.getY() / source.getHeight());
				}
			}
			loc = con.getTargetAnchorLocator();
			if (loc.getX() != 0) {
				if (target.getWidth() > 0) {
					out.writeNumberAttribute("xTarget", 2.0 * loc.getX() / target.getWidth());
				}
			}
			if (loc.getY() != 0) {
				if (target.getHeight() > 0) {
					out.writeNumberAttribute("yTarget", 2.0 * loc.getY() / target.getHeight());
				}
			}
			out.endElement();
		}

		// Without a labelWriter, labels appear only through the label attribute above.
		if (con.getLabelCount() > 0 && labelWriter != null) {
			for (int i = 0; i < con.getLabelCount(); i++) {
				out.startElement("LabelGraphics");
				labelWriter.write(con.getLabelAt(i), out);
				out.endElement();
			}
		}

	}

	/**
	 * @return Returns the labelwriter.
	 */
	public ObjectWriter getLabelWriter() {
		return labelWriter;
	}

	/**
	 * @param labelWriter
	 *            The labelwriter to set.
	 */
	public void setLabelWriter(ObjectWriter labelWriter) {
		this.labelWriter = labelWriter;
	}

	/**
	 * @return Returns the graphicsWriter.
	 */
	public ObjectWriter getGraphicsWriter() {
		return graphicsWriter;
	}

	/**
	 * @param graphicsWriter
	 *            The graphicsWriter to set.
	 */
	public void setGraphicsWriter(ObjectWriter graphicsWriter) {
		this.graphicsWriter = graphicsWriter;
	}
}
