// Stand-in for the host platform: the Services view.
package com.intellij.execution.services;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;

import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The project's Services view: the node selected last, and the change events it heard. */
@Service(Service.Level.PROJECT)
public final class ServiceViewManager {
  private final List<ServiceEventListener.ServiceEvent> events = new CopyOnWriteArrayList<>();
  private volatile Object selected;

  public ServiceViewManager(Project project) {
    project.getMessageBus().connect(project).subscribe(ServiceEventListener.TOPIC, (ServiceEventListener)events::add);
  }

  public static ServiceViewManager getInstance(Project project) {
    return project.getService(ServiceViewManager.class);
  }

  /** Selects the service's node (and, when asked, shows and focuses the view). */
  public Promise<Void> select(Object service, Class<?> contributorClass, boolean activate, boolean focus) {
    selected = service;
    return Promises.resolvedPromise();
  }

  /** Shows the service's node in a content of its own. */
  public Promise<Void> extract(Object service, Class<?> contributorClass) {
    selected = service;
    return Promises.resolvedPromise();
  }

  /** The tool window that shows the contributor's nodes: the Services view. */
  public String getToolWindowId(Class<?> contributorClass) {
    return "Services";
  }

  public Object getSelected() {
    return selected;
  }

  /** The change events heard so far. */
  public List<ServiceEventListener.ServiceEvent> getEvents() {
    return events;
  }
}
