package layout.ports.placement;

import app.geom.Distance;
import app.graph.Attributes;

/**
 * The port slots at the arcs' sources seen in a layout's orientation: the values of the wrapped
 * graph data, points turned (and mirrored) as {@link PortPlacement#getOrientedPoint} turns them.
 */
class Context implements Attributes {
  private final Attributes data;
  private final byte orientation;
  private final int phaseIndex;

  Context(Attributes data, byte orientation, int phaseIndex) {
    this.data = data;
    this.orientation = orientation;
    this.phaseIndex = phaseIndex;
  }

  public Object get(Object key) {
    Object value = data.get(key);
    if (value instanceof Distance) {
      Distance p = (Distance) value;
      return PortPlacement.getOrientedPoint(p.getX(), p.getY(), orientation, phaseIndex);
    }
    return value;
  }

  public int getInt(Object key) {
    return data.getInt(key);
  }

  public double getDouble(Object key) {
    return data.getDouble(key);
  }

  public boolean getBool(Object key) {
    return data.getBool(key);
  }
}
