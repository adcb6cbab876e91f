// Stand-in for the host platform: the update of a set of actions, where what they compute alike is computed once.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.util.Key;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

public interface UpdateSession {
  /** The value shared under the key in this update, computed by the provider the first time it is asked for. */
  <T> T sharedData(Key<T> key, Supplier<? extends T> provider);

  /** A session that keeps the values it computed. */
  static UpdateSession create() {
    Map<Key<?>, Object> values = new ConcurrentHashMap<>();
    return new UpdateSession() {
      @Override
      @SuppressWarnings("unchecked")
      public <T> T sharedData(Key<T> key, Supplier<? extends T> provider) {
        return (T)values.computeIfAbsent(key, k -> provider.get());
      }
    };
  }
}
