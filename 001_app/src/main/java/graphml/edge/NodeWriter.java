/*
 * Writes a node as an id attribute and a label element, then optional graphics and LabelGraphics
 * elements produced from the node's ConnectionEnd by the configured writers. Each nested element
 * is opened and closed here, so the delegated writers only write its contents. A null writer skips
 * its part.
 */
package graphml.edge;

import java.io.IOException;

import app.graph.Node;
import app.overlay.ConnectionEnd;
import app.overlay.EditableValue;

/**
 * This class is responsible for creating the
 * <code>node</code> element in a <code>graphml</code> file.
 *
 */
public class NodeWriter implements ObjectWriter {

  private ObjectWriter graphicsWriter;
  private ObjectWriter labelWriter;
  
  public NodeWriter() {
    this(null, null);
  }
  
  public NodeWriter(ObjectWriter graphicsWriter, ObjectWriter labelWriter) {
    this.graphicsWriter = graphicsWriter;
    this.labelWriter = labelWriter;
  }


  public void write(Object object, GmlOutput out) throws IOException {
    Node node = (Node)object;
    EditableValue graph = (EditableValue)node.getGraph();
    ConnectionEnd ce = graph.getConnectionEnd(node);
    
    // The node's index is used as its id attribute.
    out.writeAttribute("id", node.getIndex());

    String label = ce.getLabelText();
    out.writeElement("label", label);
    
    if(graphicsWriter!=null) {
      out.startElement("graphics");
      graphicsWriter.write(ce, out);
      out.endElement();
    }
    
    if(labelWriter!=null) {
      // Writes one LabelGraphics element per label of the node, in label order.
      for(int i=0; i<ce.getLabelCount(); ++i) {
        out.startElement("LabelGraphics");
        labelWriter.write(ce.getLabelAt(i), out);
        out.endElement();
        if(ElementHandler.cheat)
          break;
      }
    }
  }
  

  public ObjectWriter getLabelWriter() {
    return labelWriter;
  }

  public void setLabelWriter(ObjectWriter writer) {
    labelWriter = writer;
  }

  public ObjectWriter getGraphicsWriter() {
    return graphicsWriter;
  }

  public void setGraphicsWriter(ObjectWriter writer) {
    graphicsWriter = writer;
  }
}
