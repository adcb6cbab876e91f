/*
 * Callback interface for a layout run: it schedules work through invokeLater, brackets a run with
 * beforeLayout and afterLayout, reports done and stable states, takes edge lengths and node
 * geometry, mass and weight, and looks up per-object layout data.
 */
package app.layout.force;

import app.graph.Arc;
import app.graph.Node;

public interface LayoutListener {

  public void invokeLater (Runnable runnable);

  void beforeLayout (LayoutContext context);

  boolean isLayoutDone();

  void afterLayout (LayoutContext context);

  boolean isStable ();

  void setEdgeLength (Arc the_edge, double length);

  void setNodeX (Node node, double x);

  void setNodeY (Node node, double y);

  void setNodeWidth (Node node, double width);

  void setNodeHeight (Node node, double height);

  void setNodeMass(Node node, double mass);

  void setNodeWeight(Node node, double weight);

  void setNodePosition (Node node, ReadablePosition position);

  void setNodeLocation (Node node, double x, double y);

  void removeNode (Node key);

  EdgeLink edgeLinkOf (GraphModel graph, Object obj);

  LayoutNode layoutNodeOf (GraphModel graph, Object obj);
}
