package app.overlay;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import app.anim.Timeline;
import app.config.PointUtil;
import app.graph.Node;

/** A node moved by its centre, played by the Timeline, with and without a session. */
class PointAnimationTest {

    static final class Recorder implements Listener {
        final List added = new ArrayList(), removed = new ArrayList();
        public void notifyChanged() { }
        public void added(Object item) { added.add(item); }
        public void removed(Object item) { removed.add(item); }
    }

    @Test
    void theNodeEndsAtThePointInASessionAndReturnsWithoutOne() {
        EditableValue g = ViewerJobsTest.sample();
        Node b = g.firstNode().firstOutEdge().getTarget();
        ConnectionEnd r = g.getRealizer(b);
        Recorder listener = new Recorder();
        new Timeline().play(new PointAnimation(r, PointUtil.of(300, 40), new NoOpListener(), 60, listener));
        assertEquals(300, r.getCenterX(), 1e-9);
        assertEquals(40, r.getCenterY(), 1e-9);
        Object out = g.getRealizer(b.firstOutEdge()), in = g.getRealizer(b.firstInEdge());
        assertEquals(List.of(r, out, in), listener.added, "the node's realizer, then its edges' (out, then in)");
        assertEquals(List.of(out, in, r), listener.removed, "the edges, then the node, when it ends");

        new Timeline().play(new PointAnimation(r, PointUtil.of(0, 0), null, 60, null));
        assertEquals(300, r.getCenterX(), 1e-9, "without a session the animation is undone when it ends");
    }
}
