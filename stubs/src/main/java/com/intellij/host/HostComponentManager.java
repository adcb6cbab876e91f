// Stand-in for the host platform.
package com.intellij.host;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.messages.MessageBus;
import kotlinx.coroutines.CoroutineScope;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Services, message bus and coroutine scope of the application or of a project. */
public abstract class HostComponentManager implements ComponentManager, com.intellij.openapi.components.ComponentManagerEx {
  private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();
  private final com.intellij.openapi.util.UserDataHolderBase userData = new com.intellij.openapi.util.UserDataHolderBase();

  @Override
  public <T> T getUserData(com.intellij.openapi.util.Key<T> key) {
    return userData.getUserData(key);
  }

  @Override
  public <T> void putUserData(com.intellij.openapi.util.Key<T> key, T value) {
    userData.putUserData(key, value);
  }
  private final HostMessageBus messageBus = new HostMessageBus(this);

  {
    Disposer.register(this, messageBus);
  }
  private final CoroutineScope scope = HostScopes.newScope();
  private volatile boolean disposed;

  /** "applicationService" or "projectService". */
  protected abstract String serviceTag();

  protected abstract List<PluginRegistry.Registration> declaredListeners();

  public CoroutineScope getCoroutineScope() {
    return scope;
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T getService(Class<T> serviceClass) {
    Object existing = services.get(serviceClass);
    if (existing != null) return (T)existing;
    synchronized (this) {
      existing = services.get(serviceClass);
      if (existing != null) return (T)existing;
      Class<?> impl = implementationOf(serviceClass);
      if (impl == null) return null;
      Object created = services.get(impl);
      if (created == null) {
        created = newInstance(impl);
        HostStateStore.load(this, created);
        services.put(impl, created);
      }
      services.put(serviceClass, created);
      return (T)created;
    }
  }

  /** Returns the service if it was already created. */
  @SuppressWarnings("unchecked")
  public <T> T getServiceIfCreated(Class<T> serviceClass) {
    return (T)services.get(serviceClass);
  }

  private Class<?> implementationOf(Class<?> serviceClass) {
    String name = serviceClass.getName();
    String found = null;
    // A registration with overrides="true" replaces the others of the same service.
    for (PluginRegistry.Registration r : PluginRegistry.getInstance().extensions("com.intellij." + serviceTag())) {
      String iface = r.get("serviceInterface");
      String impl = r.get("serviceImplementation");
      if (name.equals(iface) || (iface == null && name.equals(impl))) {
        if ("true".equals(r.get("overrides"))) return loadClass(impl);
        if (found == null) found = impl;
      }
    }
    if (found != null) return loadClass(found);
    Service light = serviceClass.getAnnotation(Service.class);
    if (light != null) return serviceClass;
    return null;
  }

  /** Creates a class the way the host does: its Kotlin object, or a constructor taking this component and/or a coroutine scope. */
  public Object newInstance(Class<?> type) {
    try {
      try {
        return type.getField("INSTANCE").get(null);
      }
      catch (NoSuchFieldException ignored) {
      }
      Constructor<?> best = null;
      for (Constructor<?> c : type.getDeclaredConstructors()) {
        boolean fits = true;
        for (Class<?> p : c.getParameterTypes()) {
          fits &= p.isInstance(this) || p == CoroutineScope.class;
        }
        if (fits && (best == null || c.getParameterCount() > best.getParameterCount())) best = c;
      }
      if (best == null) throw new IllegalStateException("no usable constructor in " + type.getName());
      best.setAccessible(true);
      Object[] args = new Object[best.getParameterCount()];
      for (int i = 0; i < args.length; i++) {
        args[i] = best.getParameterTypes()[i] == CoroutineScope.class ? HostScopes.childScope(scope) : this;
      }
      Object instance = best.newInstance(args);
      if (instance instanceof Disposable d) Disposer.register(this, d);
      return instance;
    }
    catch (InvocationTargetException e) {
      // An extension that does not apply here says so from its constructor; whoever made it leaves it out.
      if (e.getCause() instanceof com.intellij.openapi.extensions.ExtensionNotApplicableException notApplicable) throw notApplicable;
      throw new IllegalStateException("cannot create " + type.getName(), e.getCause());
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException("cannot create " + type.getName(), e);
    }
  }

  public static Class<?> loadClass(String name) {
    try {
      return Class.forName(name.trim(), true, PluginRegistry.class.getClassLoader());
    }
    catch (ClassNotFoundException e) {
      throw new IllegalStateException("class not found: " + name, e);
    }
  }

  List<Object> createDeclaredListeners(String listenerInterface) {
    List<Object> result = new ArrayList<>();
    for (PluginRegistry.Registration r : declaredListeners()) {
      if (listenerInterface.equals(r.get("topic"))) result.add(newInstance(loadClass(r.get("class"))));
    }
    return result;
  }

  @Override
  public MessageBus getMessageBus() {
    return messageBus;
  }

  @Override
  public boolean isDisposed() {
    return disposed;
  }

  @Override
  public void dispose() {
    disposed = true;
    HostScopes.cancel(scope);
  }

  boolean isProject() {
    return this instanceof Project;
  }
}
