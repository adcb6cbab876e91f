// Stand-in for the host platform.
package com.intellij.openapi.options;

import com.intellij.host.HostComponentManager;
import com.intellij.host.HostProject;
import com.intellij.host.PluginRegistry;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;

import javax.swing.JComponent;
import javax.swing.JDialog;
import java.awt.GraphicsEnvironment;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Shows settings pages: the pages are the applicationConfigurable and projectConfigurable extensions (their instance
 * class, or the page their provider class makes); the page shown last is kept, and shown in a window where there is a display.
 */
public class ShowSettingsUtil {
  private static final ShowSettingsUtil INSTANCE = new ShowSettingsUtil();
  private volatile Configurable lastShown;
  private volatile JComponent lastShownComponent;

  public static ShowSettingsUtil getInstance() {
    return INSTANCE;
  }

  public Configurable getLastShown() {
    return lastShown;
  }

  /** Shows the first page the predicate accepts, after the additional configuration ran on it. */
  public void showSettingsDialog(Project project, Predicate<? super Configurable> toSelect,
                                 Consumer<? super Configurable> additionalConfiguration) {
    for (String ep : new String[]{"com.intellij.applicationConfigurable", "com.intellij.projectConfigurable"}) {
      HostComponentManager owner = ep.endsWith("projectConfigurable") && project instanceof HostProject p
                                   ? p : (HostComponentManager)ApplicationManager.getApplication();
      for (PluginRegistry.Registration r : PluginRegistry.getInstance().extensions(ep)) {
        Configurable configurable = create(owner, r);
        if (configurable == null) continue;
        if (!toSelect.test(configurable)) continue;
        if (additionalConfiguration != null) additionalConfiguration.accept(configurable);
        show(configurable);
        return;
      }
    }
  }

  /** Shows the page of that class, after the additional configuration ran on it. */
  @SuppressWarnings("unchecked")
  public <T extends Configurable> void showSettingsDialog(Project project, Class<T> configurableClass, Consumer<? super T> additionalConfiguration) {
    showSettingsDialog(project, configurableClass::isInstance, additionalConfiguration == null ? null : c -> additionalConfiguration.accept((T)c));
  }

  /** Shows the page of that class. */
  public <T extends Configurable> void showSettingsDialog(Project project, Class<T> configurableClass) {
    showSettingsDialog(project, configurableClass, null);
  }

  /** Shows the page registered with this id. */
  public void showSettingsDialog(Project project, String id) {
    for (String ep : new String[]{"com.intellij.applicationConfigurable", "com.intellij.projectConfigurable"}) {
      HostComponentManager owner = ep.endsWith("projectConfigurable") && project instanceof HostProject p
                                   ? p : (HostComponentManager)ApplicationManager.getApplication();
      for (PluginRegistry.Registration r : PluginRegistry.getInstance().extensions(ep)) {
        if (!id.equals(r.get("id"))) continue;
        Configurable configurable = create(owner, r);
        if (configurable != null) show(configurable);
        return;
      }
    }
    // A colour settings page has no id: it is found by its name.
    for (PluginRegistry.Registration r : PluginRegistry.getInstance().extensions("com.intellij.colorSettingsPage")) {
      var page = (com.intellij.openapi.options.colors.ColorSettingsPage)((HostComponentManager)ApplicationManager.getApplication())
        .newInstance(HostComponentManager.loadClass(r.get("implementation")));
      if (id.equals(page.getDisplayName())) {
        show(new com.intellij.host.HostColorSettingsConfigurable(page));
        return;
      }
    }
  }

  /** The page of the instance class, or the one the provider class makes, if it can make one. */
  private static Configurable create(HostComponentManager owner, PluginRegistry.Registration r) {
    if (r.get("instance") != null) return (Configurable)owner.newInstance(HostComponentManager.loadClass(r.get("instance")));
    if (r.get("provider") == null) return null;
    ConfigurableProvider provider = (ConfigurableProvider)owner.newInstance(HostComponentManager.loadClass(r.get("provider")));
    return provider.canCreateConfigurable() ? provider.createConfigurable() : null;
  }

  /** The component of the page shown last in a window (none headless: no window made it). */
  public JComponent getLastShownComponent() {
    return lastShownComponent;
  }

  private void show(Configurable configurable) {
    lastShownComponent = null;
    lastShown = configurable;
    if (GraphicsEnvironment.isHeadless()) return;
    JComponent component = configurable.createComponent();
    configurable.reset();
    // Shown once reset from the settings, on the event dispatch thread.
    ApplicationManager.getApplication().invokeAndWait(() -> {
      JDialog dialog = new JDialog((java.awt.Frame)null, configurable.getDisplayName());
      if (component != null) dialog.add(component);
      dialog.pack();
      dialog.setVisible(true);
    });
    lastShownComponent = component;
  }
}
