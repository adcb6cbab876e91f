package com.intellij.database;

import com.intellij.host.HostApplication;
import com.intellij.host.HostComponentManager;
import com.intellij.host.PluginRegistry;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An extension point whose extensions are registered for a DBMS ({@code <x dbms="POSTGRES" implementationClass="..."/>}); an
 * extension registered without a DBMS serves the DBMSs that have none of their own.
 */
public final class DbmsExtension<T> {
  private final String myName;
  private final Map<String, Object> myInstances = new ConcurrentHashMap<>();

  public DbmsExtension(@NotNull String name) {
    myName = name;
  }

  public @NotNull String getName() {
    return myName;
  }

  /** The extension of the DBMS, or the one for every DBMS, or null (an extension point for every DBMS has one for all). */
  @SuppressWarnings("unchecked")
  public T forDbms(@NotNull Dbms dbms) {
    Object own = instanceFor(dbms.getName());
    return (T)(own != null ? own : instanceFor(""));
  }

  private @Nullable Object instanceFor(@NotNull String dbmsName) {
    Object cached = myInstances.get(dbmsName);
    if (cached != null) return cached;
    for (PluginRegistry.Registration r : PluginRegistry.getInstance().extensions(myName)) {
      String d = r.get("dbms");
      if (dbmsName.equals(d == null ? "" : d)) {
        String cls = r.get("implementationClass") != null ? r.get("implementationClass") : r.get("implementation");
        if (cls == null) continue;
        Object instance = HostApplication.getInstance().newInstance(HostComponentManager.loadClass(cls));
        Object prev = myInstances.putIfAbsent(dbmsName, instance);
        return prev != null ? prev : instance;
      }
    }
    return null;
  }
}
