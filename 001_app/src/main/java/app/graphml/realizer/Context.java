/*
 * Parse listener that carries node and edge creation hints through the creation descriptor bound
 * in the deserialization context. When a node starts, it flags the descriptor as folder or group
 * from the element's foldertype attribute. When a node element ends, it adds the descriptor's
 * still-unowned ports to that node. When an edge's data ends, it attaches the descriptor's source
 * and target ports to the edge realizer, or stores them per group for inter-edges. Each handler
 * does nothing when no descriptor is bound.
 */
package app.graphml.realizer;

import app.overlay.ConnectionEnd;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import app.graph.Arc;
import app.graph.Node;
import io.graphml.input.BooleanMap;
import io.graphml.input.DeserializationContext;
import io.graphml.input.NodeEvent;
import io.graphml.input.ParseListenerAdapter;
import app.overlay.NodePort;
import app.overlay.EditableValue;
import app.graph.group.GraphContext;

class Context extends ParseListenerAdapter {
  private final GraphMLHandler owner;

  Context(GraphMLHandler owner) {
    this.owner = owner;
  }

  public void onNodeStart(NodeEvent evt) {
    DeserializationContext ctx = evt.getContext();
    // The descriptor class is resolved once and cached in a static field on GraphMLHandler, and
    // the same lookup is repeated in every handler here.
    BooleanMap p = (BooleanMap) ctx.getBinding(GraphMLHandler.descriptorType == null ? (GraphMLHandler.descriptorType = GraphMLHandler.loadClass("z.w.g.z.n")) : GraphMLHandler.descriptorType);
    if (p != null) {
      String type = evt.getElement().getAttribute("yfiles.foldertype");
      // An absent attribute matches neither "folder" nor "group", so the descriptor stays unmarked
      // and the node is created as a plain node.
      if ("folder".equals(type)) {
        p.put("y.io.graphml.input.CreationPropertyKeys.IS_FOLDER_NODE", Boolean.TRUE);
        if (!ConnectionEnd.flag) return;
      }
      if ("group".equals(type)) {
        p.put("y.io.graphml.input.CreationPropertyKeys.IS_GROUP_NODE", Boolean.TRUE);
      }
    }
  }

  public void onElementEnd(NodeEvent evt) {
    final boolean z = ConnectionEnd.flag;
    DeserializationContext ctx = evt.getContext();
    app.graph.Graph g = ctx.getGraph();
    if (g instanceof EditableValue) {
      BooleanMap p = (BooleanMap) ctx.getBinding(GraphMLHandler.descriptorType == null ? (GraphMLHandler.descriptorType = GraphMLHandler.loadClass("z.w.g.z.n")) : GraphMLHandler.descriptorType);
      if (p != null) {
        Object portsO = p.get("y.io.graphml.input.CreationPropertyKeys.NODE_PORTS");
        if (portsO instanceof Collection) {
          Collection ports = (Collection) portsO;
          if (!ports.isEmpty()) {
            EditableValue eg = (EditableValue) g;
            // The context's current value must be the node whose element has just ended.
            Node node = (Node) ctx.getValue();
            for (NodePort monitor : (Collection<NodePort>) ports) {
              // Ports that already have an owner are skipped, so a port is not added to a second
              // node or added twice.
              if (monitor.getOwner() == null) {
                eg.portsOf(node).add(monitor);
                if (z) break;
              }
            }
          }
        }
      }
    }
  }

  public void onAttributeEnd(NodeEvent evt) {
    final boolean z = ConnectionEnd.flag;
    DeserializationContext ctx = evt.getContext();
    app.graph.Graph g = ctx.getGraph();
    if (g instanceof EditableValue) {
      BooleanMap p = (BooleanMap) ctx.getBinding(GraphMLHandler.descriptorType == null ? (GraphMLHandler.descriptorType = GraphMLHandler.loadClass("z.w.g.z.n")) : GraphMLHandler.descriptorType);
      if (p != null) {
        EditableValue eg = (EditableValue) g;
        // The context's current value must be the edge whose data has just ended.
        Arc edge = (Arc) ctx.getValue();
        GraphContext gg = eg.getGraphContext();
        // ports of inter-edges are kept per group in the hierarchy's edge data
        {
          Object pi1 = p.get("y.io.graphml.input.CreationPropertyKeys.SOURCE_PORT");
          sourcePort:
          if (pi1 instanceof NodePort) {
            // A port attaches directly when there is no hierarchy, the edge is not an inter-edge,
            // or the edge's source group is the source node itself. For example, for an edge from
            // a node inside group G to a node outside G, the source group is G, not the node, so
            // the port is stored under G instead.
            if (gg == null || !gg.isInterEdge(edge) || gg.getSourceGroup(edge) == edge.getSource()) {
              ((NodePort) pi1).attachSource(eg.getRealizer(edge));
              // Unless ConnectionEnd.flag is set, a directly attached port ends the source step
              // here.
              if (!z) break sourcePort;
            }
            Map data = (Map) gg.getEdgeData(edge).get("HierarchyManager.InterEdgeData.SOURCE_PORT");
            // The per-end map is created on first use and keeps one port per group node as its
            // key.
            if (data == null) {
              data = new HashMap();
              gg.getEdgeData(edge).put("HierarchyManager.InterEdgeData.SOURCE_PORT", data);
            }
            data.put(gg.getSourceGroup(edge), pi1);
          }
        }
        {
          Object pi1 = p.get("y.io.graphml.input.CreationPropertyKeys.TARGET_PORT");
          if (pi1 instanceof NodePort) {
            // Mirrors the source step for the target end, with the same three conditions checked
            // against the target group.
            if (gg == null || !gg.isInterEdge(edge) || gg.getTargetGroup(edge) == edge.getTarget()) {
              ((NodePort) pi1).attachTarget(eg.getRealizer(edge));
              // Unless ConnectionEnd.flag is set, attaching the target port is the last step, so
              // the method returns.
              if (!z) return;
            }
            Map data = (Map) gg.getEdgeData(edge).get("HierarchyManager.InterEdgeData.TARGET_PORT");
            if (data == null) {
              data = new HashMap();
              gg.getEdgeData(edge).put("HierarchyManager.InterEdgeData.TARGET_PORT", data);
            }
            data.put(gg.getTargetGroup(edge), pi1);
          }
        }
      }
    }
  }
}
