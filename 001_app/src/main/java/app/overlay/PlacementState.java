/*
 * Groups the visibility flag, side and alignment bytes, polyline and end nodes of one placement;
 * the constructor leaves the Distance and NodePort fields null.
 */
package app.overlay;

import app.geom.Distance;
import app.graph.Node;
import app.layout2.Polyline;

class PlacementState {
  boolean visible;

  byte side;
  byte align;

  Polyline line;

  Node startPoint;
  Node endPoint;

  Distance startNode;
  Distance endNode;

  NodePort startFrame;
  NodePort endFrame;

  PlacementState(boolean flag, byte sidePos, byte alignPos, Polyline linePoly, Node startNode,
      Node endNode) {
    visible = flag;
    side = sidePos;
    align = alignPos;
    line = linePoly;
    startPoint = startNode;
    endPoint = endNode;
  }
}
