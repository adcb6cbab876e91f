/*
 * Handles one edge label. execute computes candidates from the label strategy using the edge's
 * path and the layouts of its source and target nodes, and revert resets the label data to the
 * strategy's default.
 */
package route.planner;

import app.geom.DoubleRect;
import app.graph.Arc;
import app.graph.EdgeList;
import app.layout2.BasicEdgeData;
import app.layout2.EdgeCostModel;
import app.layout2.LabelOwner;
import app.layout2.LayoutGraph;
import app.layout2.NodeLayout;
import app.layout2.Polyline;
import app.layout2.Vertex;

class NodeTask extends Task
   {
   Vertex node;

   public NodeTask(int idx, Vertex node)
      {
      super(idx);
      // kind 1 tells this task apart from LinkTask, which uses 0.
      this.kind = 1;
      this.node = node;
      }

   public void execute(LayoutGraph graph)
      {
      EdgeCostModel shape = node.getLabelStrategy();
      Object payload = node.getUserData();
      Arc arc = graph.toEdgeRef(node);

      // A routed edge label gets one candidate: its current bounds, placed by the strategy on the
      // edge path between the source and target layouts.
      if (isRouted())
         {
         if (shape == null) return;
         // When no data is stored, the strategy's default info is passed to placeLabel but is not
         // written back to the node.
         if (payload == null) payload = shape.createDefaultInfo();
         Polyline shape2 = graph.getEdgeLayout(arc);
         NodeLayout source = graph.getNodeLayout(arc.getSource());
         NodeLayout target = graph.getNodeLayout(arc.getTarget());
         DoubleRect r = shape.placeLabel(node.getLabelModel().getBounds(), shape2, source, target, payload);
         // The label stays where it is; as an internal candidate it is not a place of its own.
         BasicEdgeData noddata = new BasicEdgeData(r, payload, node, true);
         results = new EdgeList();
         results.add(noddata);
         if (!LabelPlacerBase.fastPath) return;
         }

      // Unrouted labels get the strategy's full candidate list, which replaces any earlier
      // results.
      results = shape.createEdgeLabelLayouts(node, graph.getEdgeLayout(arc), graph.getNodeLayout(arc.getSource()), graph.getNodeLayout(arc.getTarget()));
      }

   public void revert()
      {
      node.setUserData(node.getLabelStrategy().createDefaultInfo());
      }

   LabelOwner getLabel()
      {
      return node;
      }

   public String toString()
      {
      return node.toString();
      }

   }
