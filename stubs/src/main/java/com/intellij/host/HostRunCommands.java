// Stand-in for the host platform: the typed commands of run configurations and settings pages.
package com.intellij.host;

import com.intellij.execution.Executor;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.filters.Filter;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironmentBuilder;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ShowSettingsUtil;

import java.io.PrintStream;
import java.util.List;

import javax.swing.JComponent;

public final class HostRunCommands {
  private static final long RUN_TIMEOUT_MS = 300_000;

  private HostRunCommands() {}

  /** "configurations": the registered run configuration types (id, name), then the project's run configurations. */
  public static void configurations(HostProject project, String argument, PrintStream out) {
    for (ConfigurationType type : ConfigurationType.CONFIGURATION_TYPE_EP.getExtensionList()) {
      out.println(type.getId() + "\t" + type.getDisplayName());
    }
    RunnerAndConfigurationSettings selected = RunManager.getInstance(project).getSelectedConfiguration();
    for (RunnerAndConfigurationSettings settings : RunManager.getInstance(project).getAllSettings()) {
      ConfigurationType type = settings.getConfiguration().getType();
      out.println((settings == selected ? "* " : "  ") + settings.getName() + " [" + (type != null ? type.getId() : "?") + "]");
    }
  }

  /**
   * "targets [NAME]": the execution targets of the selected configuration (`*` the one it runs on); with a name (a
   * target's id or display name), that target becomes the active one.
   */
  public static void targets(HostProject project, String argument, PrintStream out) {
    RunnerAndConfigurationSettings selected = RunManager.getInstance(project).getSelectedConfiguration();
    if (selected == null) {
      out.println("no selected configuration");
      return;
    }
    com.intellij.execution.ExecutionTargetManager manager = com.intellij.execution.ExecutionTargetManager.getInstance(project);
    String name = argument.trim();
    for (com.intellij.execution.ExecutionTarget target : manager.getTargetsFor(selected.getConfiguration())) {
      if (!name.isEmpty() && (target.getId().equals(name) || name.equals(target.getDisplayName()))) manager.setActiveTarget(target);
    }
    com.intellij.execution.ExecutionTarget current = manager.findTarget(selected.getConfiguration());
    for (com.intellij.execution.ExecutionTarget target : manager.getTargetsFor(selected.getConfiguration())) {
      out.println((target.equals(current) ? "* " : "  ") + target.getDisplayName() + " [" + target.getId() + "]");
    }
  }

  /** The registered type of that id or name. */
  public static ConfigurationType findType(String idOrName) {
    for (ConfigurationType type : ConfigurationType.CONFIGURATION_TYPE_EP.getExtensionList()) {
      if (type.getId().equals(idOrName) || type.getDisplayName().equalsIgnoreCase(idOrName)) return type;
    }
    return null;
  }

  /**
   * The project's configuration of the type to run: the one of that name, else the selected one if of the type, else the
   * first of the type, else a new one of the type's first factory, added to the project.
   */
  public static RunnerAndConfigurationSettings findOrCreate(HostProject project, ConfigurationType type, String name) {
    RunManager manager = RunManager.getInstance(project);
    List<RunnerAndConfigurationSettings> ofType = manager.getConfigurationSettingsList(type);
    if (name != null && !name.isEmpty()) {
      for (RunnerAndConfigurationSettings settings : ofType) {
        if (settings.getName().equals(name)) return settings;
      }
    }
    RunnerAndConfigurationSettings selected = manager.getSelectedConfiguration();
    if ((name == null || name.isEmpty()) && selected != null && ofType.contains(selected)) return selected;
    if ((name == null || name.isEmpty()) && !ofType.isEmpty()) return ofType.get(0);
    ConfigurationFactory factory = type.getConfigurationFactories()[0];
    RunnerAndConfigurationSettings created = manager.createConfiguration(name == null || name.isEmpty() ? "Unnamed" : name, factory);
    manager.addConfiguration(created);
    return created;
  }

  /** "run TYPE [NAME]": runs a configuration of the type, waits for its process and prints its console, links and exit code. */
  public static void run(HostProject project, String argument, PrintStream out) throws Exception {
    execute(project, argument, DefaultRunExecutor.getRunExecutorInstance(), out);
  }

  /**
   * "runsettings TYPE [NAME][; MS]": the page of the project's configuration of the type (found as `run` finds it), reset from
   * the configuration and printed (its texts, tables and lists), after MS milliseconds when given (for what it works out in
   * the background).
   */
  @SuppressWarnings("unchecked")
  public static void runSettings(HostProject project, String argument, PrintStream out) throws Exception {
    String[] steps = argument.split(";");
    String[] parts = steps[0].trim().split("\\s+", 2);
    ConfigurationType type = findType(parts[0]);
    if (type == null) {
      out.println("no run configuration type " + parts[0]);
      return;
    }
    RunnerAndConfigurationSettings settings = findOrCreate(project, type, parts.length > 1 ? parts[1] : null);
    com.intellij.execution.configurations.RunConfigurationBase<?> configuration =
      (com.intellij.execution.configurations.RunConfigurationBase<?>)settings.getConfiguration();
    com.intellij.openapi.options.SettingsEditor<Object> editor =
      (com.intellij.openapi.options.SettingsEditor<Object>)(com.intellij.openapi.options.SettingsEditor<?>)configuration.getConfigurationEditor();
    HostApplication.getInstance().invokeAndWait(() -> editor.resetFrom(configuration));
    if (steps.length > 1) Thread.sleep(Long.parseLong(steps[1].trim()));
    HostApplication.getInstance().invokeAndWait(() -> {
      out.println("page of " + settings.getName());
      HostSessionTabs.print(editor.getComponent(), out);
    });
  }

  /** Starts the configuration with the executor; the content it shows is printed once its process ended. */
  public static RunContentDescriptor execute(HostProject project, String argument, Executor executor, PrintStream out) throws Exception {
    String[] parts = argument.trim().split("\\s+", 2);
    ConfigurationType type = findType(parts[0]);
    if (type == null) {
      out.println("no run configuration type " + parts[0]);
      return null;
    }
    RunnerAndConfigurationSettings settings = findOrCreate(project, type, parts.length > 1 ? parts[1] : null);
    RunManager.getInstance(project).setSelectedConfiguration(settings);
    RunContentDescriptor before = RunContentManager.getInstance(project).getSelectedContent();
    ExecutionEnvironmentBuilder.create(executor, settings).buildAndExecute();
    RunContentDescriptor descriptor = RunContentManager.getInstance(project).getSelectedContent();
    if (descriptor == null || descriptor == before) {
      out.println("not started: " + settings.getName());
      return null;
    }
    out.println("started " + settings.getName() + " [" + type.getId() + "]");
    ProcessHandler handler = descriptor.getProcessHandler();
    if (handler != null && executor == DefaultRunExecutor.getRunExecutorInstance()) {
      if (!handler.waitFor(RUN_TIMEOUT_MS)) out.println("still running after " + RUN_TIMEOUT_MS / 1000 + " s");
      printConsole(descriptor, out);
    }
    return descriptor;
  }

  /** The text of the descriptor's console and the links found in it. */
  public static void printConsole(RunContentDescriptor descriptor, PrintStream out) {
    if (!(descriptor.getExecutionConsole() instanceof ConsoleViewImpl console)) return;
    String text = console.getText();
    out.print(text.endsWith("\n") || text.isEmpty() ? text : text + "\n");
    for (Filter.ResultItem link : console.getHyperlinks()) {
      out.println("link: " + text.substring(link.getHighlightStartOffset(), link.getHighlightEndOffset()) + " -> " + link.getHyperlinkInfo());
    }
  }

  /**
   * "settings ID [BUTTON]": shows the settings page of that id and lists its texts; then clicks the button (or link) of
   * that text, or selects the tab of that title and lists the texts again.
   */
  /** The content of the settings page shown last (`complete` completes in its editor text fields). */
  static volatile JComponent lastPage;

  public static void settings(HostProject project, String argument, PrintStream out) throws InterruptedException {
    String[] steps = argument.split(";");
    String[] idAndButton = steps[0].trim().split("\\s+", 2);
    ShowSettingsUtil settingsUtil = ShowSettingsUtil.getInstance();
    Configurable before = settingsUtil.getLastShown();
    settingsUtil.showSettingsDialog(project, idAndButton[0]);
    Configurable configurable = settingsUtil.getLastShown();
    if (configurable == null || configurable == before) {
      out.println("no settings page " + idAndButton[0]);
      return;
    }
    out.println("settings page: " + configurable.getDisplayName());
    // The page the window shows is listed; headless, the page is made and reset for the listing.
    boolean headless = java.awt.GraphicsEnvironment.isHeadless();
    JComponent component = headless ? configurable.createComponent() : settingsUtil.getLastShownComponent();
    lastPage = component;
    if (headless) configurable.reset();
    // The page shows meanwhile: what it loads in the background (a wait in ms given after ';') is listed too.
    if (steps.length > 1) Thread.sleep(Long.parseLong(steps[1].trim()));
    // Listed on the event dispatch thread, after the fields took the values the reset gave them.
    if (component != null) HostApplication.getInstance().invokeAndWait(() -> HostEditorCommands.texts(component, out));
    if (component == null || idAndButton.length < 2) return;
    javax.swing.AbstractButton button = button(component, idAndButton[1]);
    if (button == null && selectTab(component, idAndButton[1])) {
      out.println("tab " + idAndButton[1]);
      HostApplication.getInstance().invokeAndWait(() -> HostEditorCommands.texts(component, out));
      return;
    }
    if (button == null) out.println("no button " + idAndButton[1]);
    else {
      out.println("clicked " + idAndButton[1]);
      HostApplication.getInstance().invokeAndWait(button::doClick);
    }
  }

  /** Selects the tab of that title in a tabbed pane of the page (as a click on it does); false when there is none. */
  private static boolean selectTab(java.awt.Container container, String title) {
    for (java.awt.Component c : container.getComponents()) {
      if (c instanceof javax.swing.JTabbedPane tabs && tabs.indexOfTab(title) >= 0) {
        HostApplication.getInstance().invokeAndWait(() -> tabs.setSelectedIndex(tabs.indexOfTab(title)));
        return true;
      }
      if (c instanceof java.awt.Container inner && selectTab(inner, title)) return true;
    }
    return false;
  }

  private static javax.swing.AbstractButton button(java.awt.Container container, String text) {
    for (java.awt.Component c : container.getComponents()) {
      if (c instanceof javax.swing.AbstractButton b && text.equals(b.getText())) return b;
      javax.swing.AbstractButton inside = c instanceof java.awt.Container inner ? button(inner, text) : null;
      if (inside != null) return inside;
    }
    return null;
  }
}
