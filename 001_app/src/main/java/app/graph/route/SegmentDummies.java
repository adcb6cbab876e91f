/*
 * Keeps the dummy edges made for one arc and finds the one that covers a given segment index.
 */
package app.graph.route;

import app.graph.Arc;
import app.graph.Bundle;
import java.util.ArrayList;

/**
 * Holds the dummy edges created for an arc.
 */
class SegmentDummies {
    Arc edge;
    ArrayList dummies = new ArrayList(4);
    Bundle bundle = new Bundle();

    SegmentDummies(Arc edge) {
        this.edge = edge;
    }

    DummyEdge findDummyEdge(int index) {
        for (int i = 0; i < dummies.size(); ++i) {
            DummyEdge de = (DummyEdge)dummies.get(i);
            // Both range ends are inclusive. The first matching dummy in list order wins, and an
            // index that no dummy covers throws.
            if (index >= de.startIndex && index <= de.endIndex) {
                return de;
            }
        }
        throw new IllegalStateException("No dummy edge found for segment index " + index);
    }
}
