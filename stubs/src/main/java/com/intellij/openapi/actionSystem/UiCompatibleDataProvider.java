// Stand-in for the host platform: a component that gives data to a data sink (and as an old-style data provider).
package com.intellij.openapi.actionSystem;

public interface UiCompatibleDataProvider extends UiDataProvider, DataProvider {
  @Override
  default Object getData(String dataId) {
    java.util.Map<String, Object> collected = new java.util.HashMap<>();
    uiDataSnapshot(new DataSink() {
      @Override
      public <T> void set(DataKey<T> key, T data) {
        if (data != null) collected.putIfAbsent(key.getName(), data);
      }
    });
    return collected.get(dataId);
  }
}
