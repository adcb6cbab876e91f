// Stand-in for the host platform.
package com.intellij.execution;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The project's run configurations and the selected one. */
@Service(Service.Level.PROJECT)
public final class RunManager {
  private final Project project;
  private final List<RunnerAndConfigurationSettings> settings = new CopyOnWriteArrayList<>();
  private volatile RunnerAndConfigurationSettings selected;

  public RunManager(Project project) {
    this.project = project;
  }

  public static RunManager getInstance(Project project) {
    return project.getService(RunManager.class);
  }

  public List<RunnerAndConfigurationSettings> getAllSettings() {
    return List.copyOf(settings);
  }

  public void addConfiguration(RunnerAndConfigurationSettings configuration) {
    settings.add(configuration);
    project.getMessageBus().syncPublisher(RunManagerListener.TOPIC).runConfigurationAdded(configuration);
  }

  /** The name itself when no existing name takes it, else the name with the first free " (n)". */
  public static String suggestUniqueName(String name, java.util.Collection<String> existingNames) {
    if (!existingNames.contains(name)) return name;
    String base = extractBaseName(name);
    for (int i = 2; ; i++) {
      String candidate = base + " (" + i + ")";
      if (!existingNames.contains(candidate)) return candidate;
    }
  }

  /** The name without a trailing " (n)". */
  public static String extractBaseName(String name) {
    return name.replaceFirst(" \\(\\d+\\)$", "");
  }

  public RunnerAndConfigurationSettings getSelectedConfiguration() {
    return selected;
  }

  public void setSelectedConfiguration(RunnerAndConfigurationSettings configuration) {
    selected = configuration;
    project.getMessageBus().syncPublisher(RunManagerListener.TOPIC).runConfigurationSelected(configuration);
  }
}
