package route.planner;

import app.geom.DoubleRect;
import app.graph.Arc;
import app.graph.EdgeList;
import app.layout2.BasicEdgeData;
import app.layout2.EdgeCostModel;
import app.layout2.EventPoint;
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
      this.kind = 1;
      this.node = node;
      }

   /**
    * For a routed node, builds one edge label placement from the arc's polyline and end layouts;
    * without a cost model nothing is placed and results keep their previous value.
    */
   public void execute(LayoutGraph graph)
      {
      EdgeCostModel shape = node.getCostModel();
      Object payload = node.getPayload();
      Arc arc = graph.arcOf(node);

      if (isRouted())
         {
         if (shape == null) return;
         // A missing payload falls back to the cost model's default.
         if (payload == null) payload = shape.getDefault();
         Polyline shape2 = graph.polylineOf(arc);
         NodeLayout source = graph.layoutOf(arc.getSource());
         NodeLayout target = graph.layoutOf(arc.getTarget());
         DoubleRect r = shape.rectFor(node.getShape().getBounds(), shape2, source, target, payload);
         EventPoint loc = node.getEventPoint();
         // Keeps the index of the node's event point with the placement.
         BasicEdgeData noddata = new BasicEdgeData(r, payload, node, loc.getIndex());
         results = new EdgeList();
         results.add(noddata);
         if (!Flags2.fastPath) return;
         }

      // Otherwise the cost model places the node along the arc's path between the anchors of both
      // ends.
      results = shape.place(node, graph.pathOf(arc), graph.anchorOf(arc.getSource()), graph.anchorOf(arc.getTarget()));
      }

   public void revert()
      {
      // Throws if the node has no cost model.
      node.setCostModel(node.getCostModel().getDefault());
      }

   public String toString()
      {
      return node.toString();
      }

   }
