/*
 * Holds a set of force-layout helpers, each built with a reference back to this instance, plus a
 * grouping tree and a bundle reached through static accessors. The static setters return what they
 * store, so a caller can assign and use the value in one expression. createRelaxer builds a new
 * object on every call, while the getters return the same instances each time.
 */
package app.layout.force;

import app.graph.Bundle;
import app.layout2.routing.GroupingTree;

final class ExtraParams {
  private Constraint nodeForces = new CacheUpdater(this);
  private Constraint edgeForces = new GridKind(this);
  private Force gravityForces = new GroupChildrenForce (this);
  private ParentAttractionForce scheduler = new ParentAttractionForce();

  public ExtraParams () {}

  public Constraint getNodeForces () {
    return nodeForces;
  }

  public Constraint getEdgeForces() {
    return edgeForces;
  }

  public Force getGravityForces() {
    return gravityForces;
  }

  public ParentAttractionForce getScheduler () {
    return scheduler;
  }

  public Constraint createRelaxer() {
    return new ToolBase(this);
  }

  private GroupingTree nodeMap;

  private Bundle edgeMap;

  static GroupingTree getNodeMap(ExtraParams g) {
    return g.nodeMap;
  }

  static GroupingTree setNodeMap(ExtraParams g, GroupingTree newNodeMap) {
    g.nodeMap = newNodeMap;
    return newNodeMap;
  }

  static Bundle getEdgeMap(ExtraParams g) {
    return g.edgeMap;
  }

  static Bundle setEdgeMap(ExtraParams g, Bundle newEdgeMap) {
    g.edgeMap = newEdgeMap;
    return newEdgeMap;
  }

}
