/*
 * Pairs a value with its own list of links, empty at creation.
 */
package app.graph.route;

import app.graph.NodeList;

class Slot
{
  Object value;
  NodeList links;

  Slot(Object value)
  {
    this.value = value;
    links = new NodeList();
  }
}
