/*
 * Holds bundles larger than the context threshold in a BatchQueue: pollBest counts polled arcs,
 * split adds each split bundle to the queue, and insertBundle, once batchSize arcs have been
 * polled, walks the queue to queue bundle edges, then resets the counter and queue.
 */
package app.partition;

import app.graph.Bundle;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Arc;
import java.util.Iterator;

/**
 * Split state that buffers large bundles in a batch queue and queues their edges once enough
 * arcs have been polled.
 */
class BufferedRankAlgorithm extends SplitState {

  final BatchQueue queue;

  private final Context context;

  int batchSize;

  int pulled;

  BufferedRankAlgorithm(Context context, Graph g) {
    super(context, g);
    this.context = context;
    this.pulled = 0;
    // Rounded square root of arcCount times the scale, reduced so at least 15 batches fit; with
    // 100 arcs and scale 1, sqrt gives 10, 100/10 = 10 is under 15, so batchSize becomes
    // round(100/15) = 7.
    this.batchSize = (int) Math.round(Math.sqrt(g.arcCount() * Context.scale(context)));
    if (g.arcCount() / (double) batchSize < 15) {
      batchSize = Math.round(g.arcCount() / 15f);
    }

    this.queue = new BatchQueue(batchSize);
  }

  void dispose() {
    queue.reset();
  }

  Arc pollBest() {
    pulled++;
    return super.pollBest();
  }

  Bundle[] split(Bundle b, IntMap o2n) {
    queue.add(b);
    return super.split(b, o2n);
  }

  void insertBundle(Bundle b) {
    boolean bool = Flags.ENABLED;
    bundles.set(assignment.getInt(b.getFirst()), b);
    // The threshold is raised to at least 1, so bundles of size 0 or 1 never enter the batch path.
    if (b.size() > Math.max(Context.threshold(context), 1)) {
      queue.insert(b);

      // Before a full batch has been polled the bundle stays queued and unqueueBundle is not
      // reached.
      if (pulled < batchSize) {
        return;
      }

      Iterator it = queue.iterator();
      while (true) {
        if (it.hasNext()) {
          queueBundleEdges((Bundle) it.next());
          if (bool) {
            break;
          }
          if (!bool) {
            continue;
          }
        }
        // we have pulled all bundles - reset the batch queue
        pulled = 0;
        queue.reset();
        break;
      }
      if (!bool) {
        return;
      }
    }
    queue.add(b);
    unqueueBundle(b);
  }
}
