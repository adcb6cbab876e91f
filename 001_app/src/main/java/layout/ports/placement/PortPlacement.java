/*
 * Wraps the graph's START_KEY and END_KEY attributes for a non-zero orientation and later restores
 * them. save keeps the original attribute objects in fields and replaces them with Context and
 * EndContext wrappers built from the orientation and phase index. load must follow save on the
 * same graph to put the originals back, and it skips any attribute that save found absent.
 * getOrientedPoint maps a point into one of four orientations, mirrored when Phase.isValid returns
 * true.
 */
package layout.ports.placement;

import app.geom.Distance;
import app.graph.Attributes;
import app.layout2.LayoutGraph;
import app.layout2.Phase;
import layout.balanced.Flags;

class PortPlacement {
  private Attributes startSlot, endSlot;

  void save(LayoutGraph g, byte orientation, int phaseIndex) {
    if (orientation != 0) {
      // The assignment inside the test keeps the original so load can restore it, and an absent
      // attribute leaves the field null.
      if ((startSlot = g.getAttribute(Flags.START_KEY)) != null) {
        g.setAttribute(Flags.START_KEY, new Context(startSlot, orientation, phaseIndex));
      }
      if ((endSlot = g.getAttribute(Flags.END_KEY)) != null) {
        g.setAttribute(Flags.END_KEY, new EndContext(endSlot, orientation, phaseIndex));
      }
    }
  }

  void load(LayoutGraph g) {
    if (startSlot != null) {
      g.setAttribute(Flags.START_KEY, startSlot);
    }
    if (endSlot != null) {
      g.setAttribute(Flags.END_KEY, endSlot);
    }
  }

  private static Distance orientPoint(double x, double y, byte orientation, int phaseIndex) {
    if (!isValidOrientation(orientation, phaseIndex)) {
      // Applies a plain rotation by orientation; for example, orientation 1 maps (3, 5) to (-5,
      // 3).
      switch (orientation) {
        case 0:
          return new Distance(x, y);
        case 1:
          return new Distance(-y, x);
        case 2:
          return new Distance(-x, -y);
        case 3:
          return new Distance(y, -x);
        // Orientation values outside 0 to 3 throw.
        default:
          throw new IllegalStateException("Illegal orientation");
      }
    }
    // mirrored: the x coordinate of the plain rotation is negated
    switch (orientation) {
      case 0:
        return new Distance(-x, y);
      case 1:
        // For orientation 1, the point (3, 5) becomes (5, 3).
        return new Distance(y, x);
      case 2:
        return new Distance(x, -y);
      case 3:
        return new Distance(-y, -x);
      default:
        throw new IllegalStateException("Illegal orientation");
    }
  }

  private static boolean isValidOrientation(byte orientation, int phaseIndex) {
    return Phase.isValid(orientation, phaseIndex);
  }

  static Distance getOrientedPoint(double x, double y, byte orientation, int phaseIndex) {
    return orientPoint(x, y, orientation, phaseIndex);
  }
}
