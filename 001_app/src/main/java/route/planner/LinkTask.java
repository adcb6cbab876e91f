/*
 * Handles one link's label. execute builds the candidate label boxes from the link's outline model
 * and its node layout, and revert resets the stored label data to the model's initial value.
 */
package route.planner;

import app.geom.Bounds;
import app.graph.EdgeList;
import app.graph.Node;
import app.layout2.GraphSource;
import app.layout2.LabelModel;
import app.layout2.LabelOwner;
import app.layout2.LayoutGraph;
import app.layout2.NodePorts;

class LinkTask extends Task
   {

   GraphSource link;

   public LinkTask(int idx, GraphSource link)
      {
      super(idx);
      // kind 0 marks a link task, while NodeTask uses 1.
      this.kind = 0;
      this.link = link;
      }

   public void execute(LayoutGraph graph)
      {
      LabelModel shape = link.getOutline();
      Object payload = link.getUserData();
      Node node = graph.toNodeRef(link);

      // A routed link gets a single candidate at its current label bounds. It uses the stored
      // data, or the model's initial value when none is stored.
      if (isRouted())
         {
         // With no outline model, execute returns and leaves results untouched.
         if (shape == null) return;
         if (payload == null) payload = shape.createInitialValue();
         Bounds bounds = link.getLabelModel().getBounds();
         results = new EdgeList();
         results.add(new NodePorts(shape.createLabelBounds(bounds, graph.getNodeLayout(node), payload), payload, link, true));
         if (!LabelPlacerBase.fastPath) return;
         }

      results = shape.createLabelList(link, graph.getNodeLayout(node));
      }

   public void revert()
      {
      link.setUserData(link.getOutline().createInitialValue());
      }

   LabelOwner getLabel()
      {
      return link;
      }

   public String toString()
      {
      return link.toString();
      }

   }
