// Stand-in for the host platform: a queue of updates run in batches after a quiet time.
package com.intellij.util.ui.update;

public interface UpdateQueue<T> {
  void queue(T element);

  void cancel();
}
