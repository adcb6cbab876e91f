package app.overlay;

import app.graph.Node;

/**
 * Receives a Node on removal and on addition.
 */
public interface SelectionListener2 {

  void itemRemoved(Node el);

  void itemAdded(Node el);

}
