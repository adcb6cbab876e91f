package layout.balanced;

import app.graph.Bundle;

/**
 * One layer of a layered drawing while {@link EdgeLayoutEngine} spaces the layers: its nodes, the
 * height of its tallest node, the band its nodes and the room they reserve span after the move
 * (top and bottom), and the padding kept above and below that band.
 */
class SegmentInfo {
    final Bundle layer;
    double maxHeight;
    double top;
    double bottom;
    double topPadding;
    double bottomPadding;

    SegmentInfo(Bundle layer) {
        this.layer = layer;
    }
}
