/*
 * LevelQueue that ignores the index argument. Both push methods add to one bundle, and poll
 * removes from it with pollLast.
 */
package app.partition;

import app.graph.Bundle;
import app.graph.Node;

/**
 * Cola de nodos que no tiene en cuenta los índices.
 */
class TaskQueue
    implements LevelQueue {
  private Bundle queue = new Bundle();

  public TaskQueue() {
  }

  /**
   * Returns null rather than failing when the bundle is empty.
   */
  public Node poll() {
    if (!queue.isEmpty()) {
      return queue.pollLast();
    }
    return null;
  }

  public void pushFront(Node node, int index) {
    queue.add(node);
  }

  public void pushBack(Node node, int index) {
    queue.add(node);
  }

  public boolean isQueueEmpty() {
    return queue.isEmpty();
  }

  public void clearAll() {
    queue.clear();
  }
}
