/*
 * Plain holder pairing a value with an attribute store.
 */
package app.config;

import app.graph.Attributes;

class ObjectProviderPair
{
  Object value;
  Attributes map;

  ObjectProviderPair(Object value, Attributes map)
  {
    this.value = value;
    this.map = map;
  }
}
