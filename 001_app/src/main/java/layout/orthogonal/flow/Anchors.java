/*
 * Declares read access to four nodes: head, tail, source and target.
 */
package layout.orthogonal.flow;

import app.graph.Node;

interface Anchors {

  Node getHead();

  Node getTail();

  Node getSource();

  Node getTarget();
}
