// Stand-in for the host platform.
package com.intellij.openapi.extensions;

import com.intellij.host.HostApplication;
import com.intellij.host.HostComponentManager;
import com.intellij.host.PluginRegistry;
import org.w3c.dom.Element;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * The extensions registered in plugin.xml under one qualified name, created once, in registration order with
 * order="first" ones first and order="last" ones last. Where the extension point declares a beanClass, each
 * extension is that bean with its fields set from the element's attributes; otherwise it is an instance of the
 * class named by the element's implementation (or instance) attribute.
 */
public class ExtensionPointName<T> {
  private static final Map<String, List<?>> created = new ConcurrentHashMap<>();
  private final String name;

  public ExtensionPointName(String name) {
    this.name = name;
  }

  public static <T> ExtensionPointName<T> create(String name) {
    return new ExtensionPointName<>(name);
  }

  public String getName() {
    return name;
  }

  @SuppressWarnings("unchecked")
  public List<T> getExtensionList() {
    return (List<T>)created.computeIfAbsent(name, ExtensionPointName::createAll);
  }

  /** The projects' own extensions (of points of the project area): made for each project, so a constructor may take it. */
  private static final Map<Object, Map<String, List<?>>> createdForProject = Collections.synchronizedMap(new java.util.WeakHashMap<>());

  /** The extensions of a point of the project area, made for that project. */
  @SuppressWarnings("unchecked")
  public List<T> getExtensionList(com.intellij.openapi.project.Project project) {
    Map<String, List<?>> own = createdForProject.computeIfAbsent(project, p -> new ConcurrentHashMap<>());
    return (List<T>)own.computeIfAbsent(name, n -> createAll(n, (HostComponentManager)project));
  }

  @SuppressWarnings("unchecked")
  public T[] getExtensions() {
    List<T> list = getExtensionList();
    PluginRegistry.Registration ep = PluginRegistry.getInstance().extensionPoints.get(name);
    Class<?> type = Object.class;
    if (ep != null && ep.get("interface") != null) type = HostComponentManager.loadClass(ep.get("interface"));
    else if (ep != null && ep.get("beanClass") != null) type = HostComponentManager.loadClass(ep.get("beanClass"));
    return list.toArray((T[])Array.newInstance(type, 0));
  }

  public boolean hasAnyExtensions() {
    return !getExtensionList().isEmpty();
  }

  public <V extends T> V findExtension(Class<V> type) {
    for (T t : getExtensionList()) {
      if (type.isInstance(t)) return type.cast(t);
    }
    return null;
  }

  public <V extends T> V findExtensionOrFail(Class<V> type) {
    V v = findExtension(type);
    if (v == null) throw new IllegalArgumentException("no extension of " + type + " in " + name);
    return v;
  }

  public void forEachExtensionSafe(Consumer<? super T> consumer) {
    for (T t : getExtensionList()) {
      try {
        consumer.accept(t);
      }
      catch (RuntimeException e) {
        e.printStackTrace();
      }
    }
  }

  /** The first extension that matches; an extension whose check throws is skipped. */
  public T findFirstSafe(java.util.function.Predicate<? super T> predicate) {
    for (T t : getExtensionList()) {
      try {
        if (predicate.test(t)) return t;
      }
      catch (RuntimeException e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  /** The first non-null result of the function over the extensions; an extension whose call throws is skipped. */
  public <R> R computeSafeIfAny(java.util.function.Function<? super T, ? extends R> function) {
    for (T t : getExtensionList()) {
      try {
        R result = function.apply(t);
        if (result != null) return result;
      }
      catch (RuntimeException e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  private static List<?> createAll(String name) {
    return createAll(name, HostApplication.getInstance());
  }

  private static List<?> createAll(String name, HostComponentManager area) {
    PluginRegistry registry = PluginRegistry.getInstance();
    PluginRegistry.Registration ep = registry.extensionPoints.get(name);
    List<PluginRegistry.Registration> regs = new ArrayList<>(registry.extensions(name));
    regs.sort((a, b) -> rank(a) - rank(b));
    List<Object> result = new ArrayList<>();
    for (PluginRegistry.Registration r : regs) {
      try {
        result.add(ep != null && ep.get("beanClass") != null ? bean(ep.get("beanClass"), r) : instance(r, area));
      }
      catch (ExtensionNotApplicableException e) {
        // The extension does not apply here (it said so when made).
      }
    }
    return Collections.unmodifiableList(result);
  }

  private static int rank(PluginRegistry.Registration r) {
    String order = r.get("order");
    if (order == null) return 0;
    return order.contains("first") ? -1 : order.contains("last") ? 1 : 0;
  }

  private static Object instance(PluginRegistry.Registration r, HostComponentManager area) {
    for (String attr : new String[]{"implementation", "instance", "implementationClass", "class"}) {
      if (r.get(attr) != null) return area.newInstance(HostComponentManager.loadClass(r.get(attr)));
    }
    throw new IllegalStateException("extension without a class: " + r.attributes());
  }

  /** Sets each field whose name (or Attribute/Tag annotation value) matches an attribute or child element. */
  private static Object bean(String beanClass, PluginRegistry.Registration r) {
    Class<?> type = HostComponentManager.loadClass(beanClass);
    Object bean = HostApplication.getInstance().newInstance(type);
    for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
      for (Field f : c.getDeclaredFields()) {
        String key = f.getName();
        for (java.lang.annotation.Annotation a : f.getAnnotations()) {
          try {
            Object v = a.annotationType().getMethod("value").invoke(a);
            if (v instanceof String s && !s.isEmpty()) key = s;
          }
          catch (ReflectiveOperationException ignored) {
          }
        }
        String value = r.get(key);
        if (value == null) value = childText(r.element(), key);
        if (value == null) continue;
        try {
          f.setAccessible(true);
          Class<?> ft = f.getType();
          if (ft == String.class) f.set(bean, value);
          else if (ft == boolean.class || ft == Boolean.class) f.set(bean, Boolean.parseBoolean(value));
          else if (ft == int.class || ft == Integer.class) f.set(bean, Integer.parseInt(value));
          else if (ft.isEnum()) f.set(bean, enumValue(ft, value));
        }
        catch (ReflectiveOperationException e) {
          throw new IllegalStateException(e);
        }
      }
    }
    return bean;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static Object enumValue(Class<?> type, String value) {
    for (Object constant : type.getEnumConstants()) {
      if (((Enum)constant).name().equalsIgnoreCase(value)) return constant;
    }
    return null;
  }

  private static String childText(Element element, String tag) {
    org.w3c.dom.NodeList nodes = element.getElementsByTagName(tag);
    return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
  }

  @Override
  public String toString() {
    return name;
  }

  /** Hears extensions added and removed (plugins are not loaded or unloaded while running here: never called). */
  public void addExtensionPointListener(ExtensionPointListener<T> listener, com.intellij.openapi.Disposable parentDisposable) {
  }

  public void addExtensionPointListener(ExtensionPointListener<T> listener) {
  }

  public void addChangeListener(Runnable listener, com.intellij.openapi.Disposable parentDisposable) {
  }
}
