/*
 * Orders port candidates for the owner's current dimension and layer. Placed candidates come
 * before unplaced ones, and two unplaced ones tie. Mode 0 sorts by ascending position, 1 by
 * ascending offset, 3 by descending offset, and any other mode by descending position.
 */
package layout.ports.placement;

import app.config.ArraySorter;
import app.layout2.PortCandidate;
import java.util.Comparator;

class PortOrderComparator implements Comparator {
  private final int mode;
  private final PortOrderer owner;

  PortOrderComparator(PortOrderer owner, int mode) {
    this.owner = owner;
    this.mode = mode;
  }

  public int compare(Object a, Object b) {
    return compareWithMode((PortCandidate) a, (PortCandidate) b, mode);
  }

  int compareWithMode(PortCandidate q0, PortCandidate q1, int mode) {
    if (q0 == q1) return 0;
    if (!q0.isPlaced() || !q1.isPlaced()) {
      if (q0.isPlaced()) return -1;
      else if (q1.isPlaced()) return 1;
      return 0;
    }
    byte dim = owner.getDimension();
    int layer = owner.getLayerIndex();
    // Example: mode 2 reaches the default branch, so q1's position is compared first and larger
    // positions sort earlier.
    switch (mode) {
      case 0: return ArraySorter.compare(q0.getPosition(dim, layer), q1.getPosition(dim, layer));
      case 1: return ArraySorter.compare(q0.getOffset(dim, layer), q1.getOffset(dim, layer));
      case 3: return ArraySorter.compare(q1.getOffset(dim, layer), q0.getOffset(dim, layer));
      default: return ArraySorter.compare(q1.getPosition(dim, layer), q0.getPosition(dim, layer));
    }
  }
}
