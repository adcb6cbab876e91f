package app.anim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class TimelineTest {

    /** Records the progress values it is given. */
    static final class Recorder implements Animation {
        final List progress = new ArrayList();
        int starts, resets;

        public void start() { starts++; }
        public void setProgress(double p) { progress.add(Double.valueOf(p)); }
        public void reset() { resets++; }
        public long getDuration() { return 60; }
    }

    @Test
    void timelinePlaysAParallelGroupToTheEnd() {
        Recorder a = new Recorder(), b = new Recorder();
        AnimationContainer group = GroupFactory.newParallel();
        group.add(a);
        group.add(b);
        final List events = new ArrayList();
        Timeline timeline = new Timeline();
        timeline.addListener(new AnimationListener() {
            public void handle(AnimationEvent e) { events.add(Integer.valueOf(e.getType())); }
        });
        timeline.play((Animation) group);
        for (Recorder r : new Recorder[] { a, b }) {
            assertEquals(1, r.starts);
            assertEquals(Double.valueOf(1.0), r.progress.get(r.progress.size() - 1));
            assertTrue(r.progress.size() >= 2, "progress is set frame by frame");
        }
        assertEquals(List.of(Integer.valueOf(AnimationEvent.STATE_FINISHED)), events);
    }

    @Test
    void stepChainResetsOnlyWhileAChildIsCurrent() {
        Recorder a = new Recorder(), b = new Recorder();
        AnimationContainer chain = ChainFactory.newStepChain();
        chain.add(a);
        chain.add(b);
        chain.reset();
        chain.start();
        chain.setProgress(1.0);
        chain.reset();
        chain.reset();
        assertEquals(1, a.starts);
        assertEquals(1, b.starts);
        assertEquals(1, a.resets);
        assertEquals(1, b.resets);
    }
}
