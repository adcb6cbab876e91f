/*
 * Holds the setup handed to a layout configurator: setupNodes fills a node list, setupEdges stores
 * a score function and setupCooling stores a node mover, while finish does nothing.
 */
package app.layout.force;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

abstract class AbstractForceModel implements LayoutConfigurator {
  protected List items = new ArrayList();
  protected ScoreFunction context;
  protected NodeMover owner;

  public List getItems() {
    return Collections.unmodifiableList(items);
  }

  @Override
  public void setupNodes(List nodes) {
    // Replaces the list contents rather than appending, so repeated setup calls leave no stale
    // nodes.
    items.clear();
    items.addAll(nodes);
  }

  public NodeMover getOwner() {
    return owner;
  }

  @Override
  public void setupCooling(NodeMover owner) {
    this.owner = owner;
  }

  public ScoreFunction getContext() {
    return context;
  }

  @Override
  public void setupEdges(ScoreFunction context) {
    this.context = context;
  }

  @Override
  public void finish() {}
}
