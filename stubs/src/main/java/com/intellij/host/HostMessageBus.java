// Stand-in for the host platform.
package com.intellij.host;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.messages.MessageBus;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.messages.Topic;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Delivers each published call, on the publishing thread, to the listeners registered in plugin.xml for the topic
 * and to every connection's handler. The application's bus also delivers to the buses of the open projects.
 */
public final class HostMessageBus implements MessageBus {
  private final HostComponentManager owner;
  private final List<Connection> connections = new CopyOnWriteArrayList<>();
  private final Map<String, List<Object>> declaredListeners = new ConcurrentHashMap<>();

  HostMessageBus(HostComponentManager owner) {
    this.owner = owner;
  }

  /** The bus goes with its owner: its connections end, and what was registered under the bus is disposed. */
  @Override
  public void dispose() {
    for (Connection c : connections) c.disconnect();
  }

  @Override
  public MessageBusConnection connect() {
    Connection c = new Connection();
    connections.add(c);
    return c;
  }

  @Override
  public MessageBusConnection connect(Disposable parentDisposable) {
    MessageBusConnection c = connect();
    Disposer.register(parentDisposable, c);
    return c;
  }

  @Override
  @SuppressWarnings("unchecked")
  public <L> L syncPublisher(Topic<L> topic) {
    Class<L> type = topic.getListenerClass();
    return (L)Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
      if (method.getDeclaringClass() == Object.class) {
        return switch (method.getName()) {
          case "hashCode" -> System.identityHashCode(proxy);
          case "equals" -> proxy == args[0];
          default -> "publisher of " + topic;
        };
      }
      for (Object handler : handlers(topic)) {
        try {
          method.setAccessible(true);
          method.invoke(handler, args);
        }
        catch (InvocationTargetException e) {
          throw e.getCause();
        }
      }
      return null;
    });
  }

  private List<Object> handlers(Topic<?> topic) {
    List<Object> result = new ArrayList<>(declaredListeners.computeIfAbsent(topic.getListenerClass().getName(), name -> owner.createDeclaredListeners(name)));
    for (Connection c : connections) {
      for (Object[] pair : c.subscriptions) {
        if (pair[0] == topic) result.add(pair[1]);
      }
    }
    if (owner instanceof HostApplication) {
      for (HostProject project : HostProject.openProjects()) {
        result.addAll(((HostMessageBus)project.getMessageBus()).handlers(topic));
      }
    }
    return result;
  }

  private final class Connection implements MessageBusConnection {
    final List<Object[]> subscriptions = new CopyOnWriteArrayList<>();

    @Override
    public <L> void subscribe(Topic<L> topic, L handler) {
      subscriptions.add(new Object[]{topic, handler});
    }

    @Override
    public void disconnect() {
      connections.remove(this);
    }

    @Override
    public void dispose() {
      disconnect();
    }
  }
}
