/*
 * Builds one graph edge from a parsed edge element. Child handlers for graphics, label graphics
 * and anchor data collect their parts while the element is read, and childCompleted copies each
 * result into fields. When the element ends, finish looks up the source and target nodes, creates
 * the edge, attaches a connector, converts anchor offsets and applies labels. It then records the
 * edge in the shared edges map under its id. reset must run before each reuse so that no values
 * carry over from the previous edge.
 */
package graphml.edge;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.graph.Arc;
import app.graph.Node;
import app.overlay.AnchorLocator;
import app.overlay.ConnectionEnd;
import app.overlay.ConnectorBase;
import app.overlay.EditableValue;
import app.overlay.EdgeLabel;

public class EdgeElementHandler extends ElementHandler {
  protected EditableValue graph;
  /**
   * Shared maps keyed by id attribute values: finish reads nodes already read from the first and
   * writes the edges it creates into the second.
   */
  protected Map nodes;
  protected Map edges;
  protected EdgeGraphicsHandler graphics;

  private ElementHandler anchorHandler;
  protected ConnectorBase edgeGraphics;

  private double sourceX;
  private double sourceY;
  private double targetX;
  private double targetY;
  
  protected SweepLine labelHandler;
  private Arc edge;
  /**
   * One attribute map per completed LabelGraphics child, in document order, applied later by
   * applyLabels.
   */
  private List labels = new ArrayList();

  public EdgeElementHandler(final EditableValue graph, final Map nodes, final Map edges) {
    this.graph = graph;
    this.nodes = nodes;
    this.edges = edges;
    
    anchorHandler = new ElementHandler();
    graphics = new EdgeGraphicsHandler();
    labelHandler = new SweepLine();
    
    addChild("graphics", graphics);
    addChild("LabelGraphics", labelHandler);
    addChild("edgeAnchor", anchorHandler);    
  }
  
  public void reset() {
    super.reset();
    edgeGraphics = null;
    edge = null;
    // A zero anchor means no offset in finish, so clearing these keeps a previous edge's offsets
    // from leaking into this one.
    sourceX = targetY = targetX = sourceY = 0d;
    labels.clear();
  }
  
  public void childCompleted(ElementHandler child) {
    if(child == graphics) {
      edgeGraphics = graphics.getEdgeGraphics();
    }
    if(child == anchorHandler) {
      sourceX = anchorHandler.getDoubleAttribute("xSource");
      sourceY = anchorHandler.getDoubleAttribute("ySource");
      targetX = anchorHandler.getDoubleAttribute("xTarget");
      targetY = anchorHandler.getDoubleAttribute("yTarget");
    }
    if(child == labelHandler) {
      labels.add(
                labelHandler.getValue()    
          );
      // The same label handler serves every LabelGraphics element, so it is cleared once its value
      // is stored.
      labelHandler.clear();
    }
  }
  
  
  /**
   * Sets the plain label text first. For each non-empty stored map at position i, it adds a label
   * when the connector has fewer than i+1 labels, then configures the connector's last label from
   * that map. Example: with no existing labels and two maps, the first pass adds and fills label 0
   * and the second adds and fills label 1. A map whose type is index_label replaces the text with
   * the edge's id attribute.
   */
  protected void applyLabels() {
    if(edgeGraphics==null)
      return;

    String s = getStringAttribute("label");
    // getStringAttribute returns an empty string when label is absent, so only real text overrides
    // the connector's label.
    if(s.length()>0) {
      edgeGraphics.setLabel(s);
    }

    if(labelHandler!=null) {
      for(int i = 0; i<labels.size(); ++i) {
        Map map = (Map)labels.get(i);
	    if(!map.isEmpty()) {
	      if(edgeGraphics.getLabelCount()<i+1)
		edgeGraphics.addLabel(edgeGraphics.createLabel());
	      EdgeLabel el = edgeGraphics.getLabel(edgeGraphics.getLabelCount()-1);
	      labelHandler.apply(map);
              labelHandler.apply(el);
              if("index_label".equals(map.get("type"))) {
                el.setText(Integer.toString(getIntAttribute("id")));
              }
	    }
        if(cheat)
          break;
      }
    }
  }

  public void finish() {
    // Endpoints are found by the raw source and target attribute values. If either is not in
    // nodes, no edge is created and getValue stays null.
    Node from = (Node)nodes.get(attributes.get("source"));
    Node to = (Node)nodes.get(attributes.get("target"));
    if(from!=null && to!=null) {
      Arc edge = graph.createEdge(from, to);
      this.edge = edge;
      Object id = attributes.get("id");
      if(edgeGraphics==null) {
	edgeGraphics = graph.getFactory().createConnector();
      }
      graph.setConnector(edge, edgeGraphics);

      // Anchor values are scaled by half the node's size; e.g. xSource 0.5 on a node 40 wide gives
      // an x offset of 0.5*40/2 = 10. When both values are zero, no offset is set.
      if(sourceX!=0d || sourceY!=0d) {
	ConnectionEnd ce = graph.getConnectionEnd(edge.getSource());
	edgeGraphics.setSourceOffset(
          new AnchorLocator(sourceX*ce.getWidth()/2,sourceY*ce.getHeight()/2));
      }
      if(targetX!=0d || targetY!=0d) {
	ConnectionEnd ce = graph.getConnectionEnd(edge.getTarget());
	edgeGraphics.setTargetOffset(
          new AnchorLocator(targetX*ce.getWidth()/2,targetY*ce.getHeight()/2));
      }
      applyLabels();
      // Edges without an id are still created but are not recorded in edges.
      if(id!=null) {
        edges.put(id,edge);
      }
    }
  }

  public Object getValue() {
    return edge;
  }

}
