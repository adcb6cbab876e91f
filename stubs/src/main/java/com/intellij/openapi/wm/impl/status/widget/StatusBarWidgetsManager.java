// Stand-in for the host platform.
package com.intellij.openapi.wm.impl.status.widget;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.wm.CustomStatusBarWidget;
import com.intellij.openapi.wm.StatusBar;
import com.intellij.openapi.wm.StatusBarWidget;
import com.intellij.openapi.wm.StatusBarWidgetFactory;

import javax.swing.JPanel;
import java.awt.FlowLayout;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The project's status bar: on creation, a widget from each registered factory available for the project; updateWidget
 * adds or removes a factory's widget as its availability changes.
 */
@Service(Service.Level.PROJECT)
public final class StatusBarWidgetsManager implements Disposable {
  public static final ExtensionPointName<StatusBarWidgetFactory> EP_NAME = ExtensionPointName.create("com.intellij.statusBarWidgetFactory");
  private final Project project;
  private final Map<StatusBarWidgetFactory, StatusBarWidget> widgets = new LinkedHashMap<>();
  private final JPanel component = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 0));
  private final StatusBar statusBar;

  public StatusBarWidgetsManager(Project project) {
    this.project = project;
    statusBar = () -> project;
    for (StatusBarWidgetFactory factory : EP_NAME.getExtensionList()) {
      try {
        updateWidget(factory);
      }
      catch (RuntimeException e) {
        e.printStackTrace();
      }
    }
  }

  public static StatusBarWidgetsManager getInstance(Project project) {
    return project.getService(StatusBarWidgetsManager.class);
  }

  public void updateWidget(Class<? extends StatusBarWidgetFactory> factoryClass) {
    StatusBarWidgetFactory factory = EP_NAME.findExtension(factoryClass);
    if (factory != null) updateWidget(factory);
  }

  public synchronized void updateWidget(StatusBarWidgetFactory factory) {
    boolean available = factory.isAvailable(project);
    StatusBarWidget widget = widgets.get(factory);
    if (available && widget == null) {
      StatusBarWidget created = factory.createWidget(project);
      widgets.put(factory, created);
      Disposer.register(this, created);
      created.install(statusBar);
      if (created instanceof CustomStatusBarWidget custom) {
        ApplicationManager.getApplication().invokeLater(() -> {
          component.add(custom.getComponent());
          component.revalidate();
        });
      }
    }
    else if (!available && widget != null) {
      widgets.remove(factory);
      if (widget instanceof CustomStatusBarWidget custom) {
        ApplicationManager.getApplication().invokeLater(() -> {
          component.remove(custom.getComponent());
          component.revalidate();
        });
      }
      Disposer.dispose(widget);
    }
  }

  /** The widgets shown, by their factory's id. */
  public synchronized Map<String, StatusBarWidget> getWidgets() {
    Map<String, StatusBarWidget> result = new LinkedHashMap<>();
    widgets.forEach((factory, widget) -> result.put(factory.getId(), widget));
    return result;
  }

  /** The status bar's component, holding the widgets' components. */
  public JPanel getComponent() {
    return component;
  }

  @Override
  public void dispose() {}
}
