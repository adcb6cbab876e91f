package app.graphml.realizer;

import org.w3c.dom.Node;

/**
 * Interface for classes that can filter XML elements.
 */
interface NodeFilter {

  /**
   * Callback to decide whether a specific element is accepted.
   *
   * @param n the node to filter
   * @return true if the element should be accepted,
   *         false otherwise
   */
  boolean accept(Node n);
}
