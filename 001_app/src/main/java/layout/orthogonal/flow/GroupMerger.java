package layout.orthogonal.flow;

import java.util.ArrayList;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.sweep.LayoutMerger;

/**
 * Merger that, before finishing, moves the group list of each marked arc (an arc of a cycle laid
 * out on its own, see {@link app.sweep.NodeSplitLayouter}) onto its partner arc, joining both
 * lists when both exist.
 */
public class GroupMerger extends LayoutMerger {

  /**
   * Groups are merged before the base finish runs, and done is then cleared whatever finish set it
   * to.
   */
  public void finish() {
    mergeGroups();
    super.finish();
    done = false;
  }

  protected void mergeGroups() {
    final boolean stopped = SweepLine.stopped;
    boolean[] marked = context.getMarkedArcs();
    ArcIterator arcs = graph.arcs();
    do {
      if (arcs.hasCurrent()) {
        Arc arc = arcs.getNode();
        if (marked[arc.getIndex()]) {
          // Both arc and twin are switched to their non-reversed partner before their group lists
          // are read.
          Arc twin = arcLookup.find(context.getTwin(arc));
          if (context.isReversed(twin)) {
            twin = context.getTwin(twin);
          }
          if (context.isReversed(arc)) {
            arc = context.getTwin(arc);
          }
          ArrayList xGroup = (ArrayList) groups.get(arc);
          ArrayList yGroup = (ArrayList) groups.get(twin);
          // The arc's slot is cleared before the twin's slot is written.
          groups.set(arc, null);
          if (yGroup != null && xGroup != null) {
            // When both lists exist, the iterated arc's reversal decides which list absorbs the
            // other; the result always ends up on the twin.
            if (context.isReversed(arcs.getNode())) {
              yGroup.addAll(xGroup);
              groups.set(twin, yGroup);
            } else {
              xGroup.addAll(yGroup);
              groups.set(twin, xGroup);
            }
          } else if (yGroup != null) {
            groups.set(twin, yGroup);
          } else if (xGroup != null) {
            groups.set(twin, xGroup);
          }
        }
        arcs.next();
      } else {
        break;
      }
    } while (!stopped);
  }
}
