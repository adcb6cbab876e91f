/*
 * Extends SideRing with fixed-size reusable arrays holding two ints, four ints and two nodes.
 */
package layout.balanced;

import app.graph.Node;
import app.layout2.NodeLayout;

class ScratchBuffers extends SideRing {
    int[] intBuffer = new int[2];
    int[] wideIntBuffer = new int[4];
    Node[] nodeBuffer = new Node[2];

    ScratchBuffers(final NodeLayout layout) {
        super(layout);
    }
}
