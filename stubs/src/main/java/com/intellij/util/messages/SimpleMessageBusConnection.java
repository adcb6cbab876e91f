// Stand-in for the host platform.
package com.intellij.util.messages;

/** A connection to a message bus: handlers subscribed through it, until it is disconnected. */
public interface SimpleMessageBusConnection {
  <L> void subscribe(Topic<L> topic, L handler);

  void disconnect();
}
