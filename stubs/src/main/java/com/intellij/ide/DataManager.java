// Stand-in for the host platform.
package com.intellij.ide;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.actionSystem.DataSink;
import com.intellij.openapi.actionSystem.UiDataProvider;
import com.intellij.openapi.util.Key;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Data contexts of components: a request walks from the component up through its parents; the first UiDataProvider
 * or DataProvider on the way that has the entry answers.
 */
public class DataManager {
  private static final DataManager INSTANCE = new DataManager();
  private final Map<DataContext, Map<Key<?>, Object>> mySaved = new WeakHashMap<>();

  public static DataManager getInstance() {
    return INSTANCE;
  }

  public DataContext getDataContext() {
    return getDataContext(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner());
  }

  /** The registered rules that add entries the others imply. */
  private static final com.intellij.openapi.extensions.ExtensionPointName<com.intellij.openapi.actionSystem.UiDataRule> RULES =
    com.intellij.openapi.extensions.ExtensionPointName.create("com.intellij.uiDataRule");

  public DataContext getDataContext(Component component) {
    DataContext own = dataId -> {
      for (Component c = component; c != null; c = c.getParent()) {
        Object value = dataOf(c, dataId);
        if (value != null) return value;
      }
      return null;
    };
    return withRules(own);
  }

  /** The context with what the registered rules add to its own entries (asked for where it has none). */
  public static DataContext withRules(DataContext own) {
    return dataId -> {
      Object value = own.getData(dataId);
      return value != null ? value : fromRules(own, dataId);
    };
  }

  /** The entry as a rule computes it from the context's own entries (the rules' lazy values, asked for one key). */
  private static Object fromRules(DataContext own, String dataId) {
    com.intellij.openapi.actionSystem.DataSnapshot snapshot = new com.intellij.openapi.actionSystem.DataSnapshot() {
      @Override
      public <T> T get(DataKey<T> key) {
        return key.getData(own);
      }
    };
    Object[] found = new Object[1];
    DataSink sink = new DataSink() {
      @Override
      public <T> void set(DataKey<T> key, T data) {
        if (found[0] == null && key.getName().equals(dataId)) found[0] = data;
      }

      @Override
      public <T> void lazyValue(DataKey<T> key, java.util.function.Function<? super com.intellij.openapi.actionSystem.DataMap, ? extends T> data) {
        if (found[0] == null && key.getName().equals(dataId)) found[0] = data.apply(snapshot);
      }
    };
    for (com.intellij.openapi.actionSystem.UiDataRule rule : RULES.getExtensionList()) {
      rule.uiDataSnapshot(sink, snapshot);
      if (found[0] != null) return found[0];
    }
    return null;
  }

  public DataContext getDataContext(Component component, int x, int y) {
    return getDataContext(component);
  }

  private static Object dataOf(Component c, String dataId) {
    if (c instanceof UiDataProvider p) {
      Map<String, Object> entries = new HashMap<>();
      p.uiDataSnapshot(new DataSink() {
        @Override
        public <T> void set(DataKey<T> key, T data) {
          if (data != null) entries.putIfAbsent(key.getName(), data);
        }
      });
      Object value = entries.get(dataId);
      if (value != null) return value;
    }
    if (c instanceof DataProvider p) return p.getData(dataId);
    return null;
  }

  public <T> void saveInDataContext(DataContext dataContext, Key<T> dataKey, T data) {
    if (dataContext == null) return;
    synchronized (mySaved) {
      mySaved.computeIfAbsent(dataContext, k -> new HashMap<>()).put(dataKey, data);
    }
  }

  @SuppressWarnings("unchecked")
  public <T> T loadFromDataContext(DataContext dataContext, Key<T> dataKey) {
    synchronized (mySaved) {
      Map<Key<?>, Object> map = mySaved.get(dataContext);
      return map == null ? null : (T)map.get(dataKey);
    }
  }
}
