// Stand-in for the host platform: the extensions of an extension point, by their "key" attribute.
package com.intellij.openapi.util;

import com.intellij.host.HostComponentManager;
import com.intellij.host.PluginRegistry;
import com.intellij.openapi.application.ApplicationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KeyedExtensionCollector<T, KeyT> {
  private final String myEpName;
  private final Map<String, List<T>> myCache = new ConcurrentHashMap<>();

  public KeyedExtensionCollector(String epName) {
    myEpName = epName;
  }

  protected String keyToString(KeyT key) {
    return String.valueOf(key);
  }

  public String getName() {
    return myEpName;
  }

  /** The instances registered for the key (the implementationClass or instance of each registration whose key matches). */
  @SuppressWarnings("unchecked")
  public List<T> forKey(KeyT key) {
    String k = keyToString(key);
    return myCache.computeIfAbsent(k, kk -> {
      List<T> result = new ArrayList<>();
      HostComponentManager app = (HostComponentManager)ApplicationManager.getApplication();
      for (PluginRegistry.Registration r : PluginRegistry.getInstance().extensions(myEpName)) {
        if (!kk.equals(r.get("key"))) continue;
        String impl = r.get("implementationClass") != null ? r.get("implementationClass") : r.get("implementation");
        if (impl == null) impl = r.get("instance");
        if (impl != null) result.add((T)app.newInstance(HostComponentManager.loadClass(impl)));
      }
      return result;
    });
  }

  /** The extension point's registrations as keyed instances (each instance made once), or null when no plugin declares it. */
  @SuppressWarnings("unchecked")
  public com.intellij.openapi.extensions.ExtensionPoint<com.intellij.util.KeyedLazyInstance<T>> getPoint() {
    PluginRegistry registry = PluginRegistry.getInstance();
    if (!registry.extensionPoints.containsKey(myEpName)) return null;
    List<com.intellij.util.KeyedLazyInstance<T>> list = new ArrayList<>();
    for (PluginRegistry.Registration r : registry.extensions(myEpName)) {
      String key = r.get("key");
      list.add(new com.intellij.util.KeyedLazyInstance<>() {
        @Override
        public String getKey() {
          return key;
        }

        @Override
        public T getInstance() {
          return forKey((KeyT)key).stream().findFirst().orElse(null);
        }
      });
    }
    return () -> list;
  }

  public T findSingle(KeyT key) {
    List<T> list = forKey(key);
    return list.isEmpty() ? null : list.get(0);
  }
}
