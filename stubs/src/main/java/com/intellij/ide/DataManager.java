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

  public DataContext getDataContext(Component component) {
    return dataId -> {
      for (Component c = component; c != null; c = c.getParent()) {
        Object value = dataOf(c, dataId);
        if (value != null) return value;
      }
      return null;
    };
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
