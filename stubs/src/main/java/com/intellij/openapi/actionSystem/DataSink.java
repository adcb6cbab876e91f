// Stand-in for the host platform.
package com.intellij.openapi.actionSystem;

/** Receives data-context entries from a provider. */
public interface DataSink {
  <T> void set(DataKey<T> key, T data);

  /** An entry computed when it is asked for (here: at once). */
  default <T> void lazy(DataKey<T> key, java.util.function.Supplier<? extends T> data) {
    set(key, data.get());
  }

  /** An entry computed from the other entries of the context when it is asked for (here: at once). */
  default <T> void lazyValue(DataKey<T> key, java.util.function.Function<? super DataMap, ? extends T> data) {
    throw new UnsupportedOperationException("This sink takes no lazy values: " + key.getName());
  }

  /** An entry that is explicitly absent. */
  default <T> void setNull(DataKey<T> key) {
    set(key, null);
  }

  /** The entries of another provider. */
  default void uiDataSnapshot(UiDataProvider provider) {
    provider.uiDataSnapshot(this);
  }

  /** The entries an old-style provider gives for the keys there are. */
  @SuppressWarnings("unchecked")
  default void uiDataSnapshot(DataProvider provider) {
    for (DataKey<?> key : DataKey.allKeys()) {
      Object value = provider.getData(key.getName());
      if (value != null) set((DataKey<Object>)key, value);
    }
  }
}
