/*
 * Callback for nodes removed from or added to a node set.
 */
package app.overlay;

import app.graph.Node;

public interface NodeSetListener {

  void itemRemoved(Node el);

  void itemAdded(Node el);

}
