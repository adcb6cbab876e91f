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
    Object own = instanceFor(dbms.getName(), dbms);
    return (T)(own != null ? own : instanceFor("", dbms));
  }

  private @Nullable Object instanceFor(@NotNull String dbmsName, @NotNull Dbms dbms) {
    Object cached = myInstances.get(dbmsName);
    if (cached == null) cached = myInstances.get(dbmsName + "/" + dbms.getName());
    if (cached != null) return cached;
    for (PluginRegistry.Registration r : PluginRegistry.getInstance().extensions(myName)) {
      String d = r.get("dbms");
      if (dbmsName.equals(d == null ? "" : d)) {
        String cls = r.get("implementationClass") != null ? r.get("implementationClass") : r.get("implementation");
        if (cls == null) continue;
        Class<?> type = HostComponentManager.loadClass(cls);
        Object instance;
        String key = dbmsName;
        try {
          // An extension that takes the DBMS in its constructor (DbmsObjectEditorModelFactory) has an instance a DBMS.
          instance = type.getConstructor(Dbms.class).newInstance(dbms);
          key = dbmsName + "/" + dbms.getName();
        }
        catch (NoSuchMethodException e) {
          instance = HostApplication.getInstance().newInstance(type);
        }
        catch (ReflectiveOperationException e) {
          throw new IllegalStateException(cls, e);
        }
        Object prev = myInstances.putIfAbsent(key, instance);
        return prev != null ? prev : instance;
      }
    }
    return null;
  }
}
