// Stand-in for the host platform.
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;

public interface MessageBus extends com.intellij.openapi.Disposable {
  MessageBusConnection connect();

  MessageBusConnection connect(Disposable parentDisposable);

  /** A connection that ends with the scope (when its job completes). */
  default MessageBusConnection connect(kotlinx.coroutines.CoroutineScope scope) {
    MessageBusConnection c = connect();
    kotlinx.coroutines.Job job = scope.getCoroutineContext().get(kotlinx.coroutines.Job.Key);
    if (job != null) job.invokeOnCompletion(t -> {
      c.disconnect();
      return kotlin.Unit.INSTANCE;
    });
    return c;
  }

  <L> L syncPublisher(Topic<L> topic);
}
