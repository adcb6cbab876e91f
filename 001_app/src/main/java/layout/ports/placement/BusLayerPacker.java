/*
 * Packs the rows of a LayerDistances into a growing list of destination rows. For each destination
 * row it tracks the filled width in positions and the tallest node in lengths, along with the
 * total length and the widest extent. optimizeOffset tries each start offset into the existing
 * rows and previews the resulting size with computeExtent. It keeps the offset whose width/height
 * ratio BusPlacer prefers, then placeNodes appends the nodes. This state builds up across calls,
 * so each later packing is scored against the earlier ones.
 */
package layout.ports.placement;

import app.geom.Bounds;
import app.graph.Node;
import app.graph.Slot;

class BusLayerPacker {
  /**
   * positions and lengths are indexed by destination row, not by node, though they are sized by
   * node count.
   */
  private double[] positions;
  private double[] lengths;
  private double totalLength;
  private double maxExtent;
  private int layerCount;
  private final BusPlacer owner;

  public BusLayerPacker(BusPlacer owner) {
    this.owner = owner;
    this.positions = new double[BusPlacer.getGraph(owner).nodeCount()];
    this.lengths = new double[BusPlacer.getGraph(owner).nodeCount()];
  }

  public Bounds getSize() {
    return new Bounds(maxExtent, totalLength);
  }

  public void optimizeOffset(LayerDistances distances, Rows rows) {
    Rows src = distances.getRows();
    if (src.size() == 0) return;
    if (rows.size() == 0) {
      placeNodes(src, rows, 0);
      return;
    }
    double[][] layerData = distances.getExtents();
    double bestRatio = 0.0;
    int bestOffset = 0;

    // An offset equal to rows.size() starts all source rows in new rows appended after the
    // existing ones.
    for (int offset = 0; offset <= rows.size(); offset++) {
      Bounds bounds = computeExtent(layerData, rows, offset);
      // An offset that leaves the size unchanged cannot be beaten, so the search stops there.
      if (bounds.width == maxExtent && bounds.height == totalLength) {
        bestOffset = offset;
        break;
      }
      double ratio = bounds.width / bounds.height;
      // The first offset always sets the best ratio; later offsets replace it only when
      // isBetterRatio prefers them.
      if (offset == 0 || BusPlacer.isBetterRatio(owner, ratio, bestRatio)) {
        bestOffset = offset;
        bestRatio = ratio;
      }
    }

    placeNodes(src, rows, bestOffset);
  }

  // Size the packing would have if the layers were placed starting at the given offset.
  private Bounds computeExtent(double[][] layerData, Rows rows, int offset) {
    double len = totalLength;
    double ext = maxExtent;
    int end = rows.size();
    for (int i = 0; i < layerData.length; i++) {
      int layer = i + offset;
      // Each row past the existing ones counts as new and adds 30.0 of length, except the very
      // first row overall; e.g. 2 existing rows, offset 1 and three source rows reach layer 3,
      // adding one new row and 30.0.
      while (end <= layer) {
        if (end > 0) len += 30.0;
        end++;
      }
      boolean atStart = lengths[layer] == 0.0;
      // The 30.0 goes before the incoming nodes unless the row is still empty, meaning zero length
      // and zero position.
      double pos = positions[layer] + (atStart && positions[layer] == 0.0 ? 0.0 : 30.0);
      ext = Math.max(ext, pos + layerData[i][1]);
      // A row's length grows only by the amount the source row's extent exceeds it.
      double needed = layerData[i][0] - lengths[layer];
      if (needed > 0.0) len += needed;
    }
    return new Bounds(ext, len);
  }

  private void placeNodes(Rows src, Rows dst, int offset) {
    boolean cfg = Config2.altFlow;
    for (int i = 0; i < src.size(); i++) {
      Row row = src.get(i);
      // New destination rows are inserted until the target layer exists, then it is filled; each
      // inserted row after the packer's first one adds 30.0 to totalLength.
      for (int layer = i + offset; ; layer = i + offset) {
        if (dst.size() <= layer) {
          dst.insert(row.getKind(), dst.size());
          if (!cfg) {
            if (this.layerCount > 0) totalLength += 30.0;
            this.layerCount++;
            continue;
          }
          break;
        }
        Row targetRow = dst.get(layer);
        double maxWidth = 0.0;
        Slot q = row.getNodes().firstSlot();
        while (q != null) {
          Node n = (Node) q.getValue();
          double w = BusPlacer.getNodeHeight(owner, n);
          maxWidth = Math.max(maxWidth, w);
          boolean empty = targetRow.getNodes().isEmpty();
          if (!cfg) {
            if (!empty) positions[layer] += 30.0;
            positions[layer] += BusPlacer.getNodeWidth(owner, n);
            targetRow.addNode(n);
            q = q.succ();
            continue;
          }
          break;
        }
        // Only a taller node raises the row length, and totalLength rises by the same amount, so
        // the total stays the sum of row lengths plus the gaps.
        double diff = maxWidth - lengths[layer];
        if (diff > 0.0) {
          lengths[layer] += diff;
          totalLength += diff;
        }
        maxExtent = Math.max(maxExtent, positions[layer]);
        break;
      }
      if (cfg) { return; }
    }
  }
}
