/*
 * Mutable record of a node's owner, its layer number and its position index.
 */
package app.layout2;

final class LayerNodeInfo {
  Result owner;

  int layer;

  int index;
}
