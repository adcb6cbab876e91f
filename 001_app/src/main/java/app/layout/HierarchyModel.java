/*
 * Declares the root of a layout hierarchy, which is both a BpmnContainer and a LineContainer and
 * links back to its ClusterShape. It maps graph nodes to GroupNode and NodeGeometryModel entries
 * and hit-tests both kinds by point; GraphDropTarget and InteractiveSelector use findNodeAt and
 * findGroupAt to turn a pointer position into a layout element.
 */
package app.layout;

import java.util.Collection;

import app.geom.DoubleInsets;
import app.graph.Node;

public abstract interface HierarchyModel extends BpmnContainer, LineContainer
{
  public abstract ClusterShape getGraph();

  public abstract GroupNode findGroupAt(double x, double y);

  public abstract GroupNode getGroupNode(Node node);

  public abstract void setGroupNode(Node node, GroupNode groupNode);

  public abstract Collection getGroupNodes();

  public abstract NodeGeometryModel findNodeAt(double x, double y);

  public abstract NodeGeometryModel getNode(Node node);

  public abstract void setNode(Node node, NodeGeometryModel nodeModel);

  public abstract Collection getChildren();

  /** All columns, nested ones after their parents. */
  public abstract Collection getColumns();

  public abstract void setInsets(DoubleInsets insets);

  public abstract DoubleInsets getInsets();
}
