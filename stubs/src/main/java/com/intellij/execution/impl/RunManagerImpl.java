// Stand-in for the host platform.
package com.intellij.execution.impl;

import com.intellij.execution.BeforeRunTask;
import com.intellij.execution.BeforeRunTaskProvider;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunManagerListener;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.components.StoragePathMacros;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import org.jdom.Element;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The project's run configurations, kept in the workspace file: one configuration element each (name, type id, factory
 * name, what the configuration writes), and the selected one's name.
 */
@Service(Service.Level.PROJECT)
@State(name = "RunManager", storages = @Storage(StoragePathMacros.WORKSPACE_FILE))
public final class RunManagerImpl extends RunManager implements PersistentStateComponent<Element> {
  private static final Logger LOG = Logger.getInstance(RunManagerImpl.class);
  private final Project project;
  private final List<RunnerAndConfigurationSettings> settings = new CopyOnWriteArrayList<>();
  private volatile RunnerAndConfigurationSettings selected;
  private final java.util.Map<ConfigurationFactory, RunnerAndConfigurationSettings> templates = new java.util.concurrent.ConcurrentHashMap<>();

  public RunManagerImpl(Project project) {
    this.project = project;
  }

  public static RunManagerImpl getInstanceImpl(Project project) {
    return project.getService(RunManagerImpl.class);
  }

  public Project getProject() {
    return project;
  }

  @Override
  public List<RunnerAndConfigurationSettings> getAllSettings() {
    return List.copyOf(settings);
  }

  @Override
  public List<RunConfiguration> getAllConfigurationsList() {
    return settings.stream().map(RunnerAndConfigurationSettings::getConfiguration).toList();
  }

  @Override
  public void addConfiguration(RunnerAndConfigurationSettings configuration) {
    settings.add(configuration);
    project.getMessageBus().syncPublisher(RunManagerListener.TOPIC).runConfigurationAdded(configuration);
  }

  @Override
  public void removeConfiguration(RunnerAndConfigurationSettings configuration) {
    if (!settings.remove(configuration)) return;
    if (selected == configuration) selected = null;
    project.getMessageBus().syncPublisher(RunManagerListener.TOPIC).runConfigurationRemoved(configuration);
  }

  @Override
  public RunnerAndConfigurationSettings getSelectedConfiguration() {
    return selected;
  }

  @Override
  public void setSelectedConfiguration(RunnerAndConfigurationSettings configuration) {
    selected = configuration;
    // the active target follows: kept when the configuration can run on it, else one it can run on
    if (configuration != null) {
      com.intellij.execution.ExecutionTargetManager targets = com.intellij.execution.ExecutionTargetManager.getInstance(project);
      targets.setActiveTarget(targets.findTarget(configuration.getConfiguration()));
    }
    project.getMessageBus().syncPublisher(RunManagerListener.TOPIC).runConfigurationSelected(configuration);
  }

  /** A new configuration, with the before-run steps the providers give a new configuration. */
  @Override
  public RunnerAndConfigurationSettings createConfiguration(String name, ConfigurationFactory factory) {
    RunConfiguration configuration = factory.createConfiguration(name, factory.createTemplateConfiguration(project));
    if (configuration instanceof RunConfigurationBase<?> base) {
      List<BeforeRunTask<?>> tasks = new ArrayList<>();
      for (BeforeRunTaskProvider<BeforeRunTask<?>> provider : BeforeRunTaskProvider.EP_NAME.getExtensionList(project)) {
        BeforeRunTask<?> task = provider.createTask(configuration);
        if (task != null && task.isEnabled()) tasks.add(task);
      }
      base.setBeforeRunTasks(tasks);
    }
    return new RunnerAndConfigurationSettingsImpl(this, configuration);
  }

  @Override
  public RunnerAndConfigurationSettings createConfiguration(RunConfiguration configuration, ConfigurationFactory factory) {
    return new RunnerAndConfigurationSettingsImpl(this, configuration);
  }

  @Override
  public RunnerAndConfigurationSettings findConfigurationByName(String name) {
    for (RunnerAndConfigurationSettings s : settings) {
      if (s.getName().equals(name)) return s;
    }
    return null;
  }

  @Override
  public List<RunnerAndConfigurationSettings> getConfigurationSettingsList(ConfigurationType type) {
    return settings.stream().filter(s -> s.getConfiguration().getType() == type || s.getConfiguration().getType().getId().equals(type.getId())).toList();
  }

  public void setUniqueNameIfNeeded(RunnerAndConfigurationSettings settings) {
    setUniqueNameIfNeeded(settings.getConfiguration());
  }

  @Override
  public void setUniqueNameIfNeeded(RunConfiguration configuration) {
    List<String> others = new ArrayList<>();
    for (RunnerAndConfigurationSettings s : settings) {
      if (s.getConfiguration() != configuration) others.add(s.getName());
    }
    String name = suggestUniqueName(configuration.getName(), others);
    if (!name.equals(configuration.getName()) && configuration instanceof RunConfigurationBase<?> base) base.setName(name);
  }

  /** The template of the factory's configurations, made on first use. */
  public RunnerAndConfigurationSettings getConfigurationTemplate(ConfigurationFactory factory) {
    return templates.computeIfAbsent(factory, f -> new RunnerAndConfigurationSettingsImpl(this, f.createTemplateConfiguration(project)));
  }

  /** Tells the listeners that a batch of changes begins. */
  public void fireBeginUpdate() {
    project.getMessageBus().syncPublisher(RunManagerListener.TOPIC).beginUpdate();
  }

  public void fireEndUpdate() {
    project.getMessageBus().syncPublisher(RunManagerListener.TOPIC).endUpdate();
  }

  /** Tells the listeners that the configuration's settings changed. */
  public void fireRunConfigurationChanged(RunnerAndConfigurationSettings configuration) {
    project.getMessageBus().syncPublisher(RunManagerListener.TOPIC).runConfigurationChanged(configuration, null);
  }

  @Override
  public Element getState() {
    Element state = new Element("state");
    for (RunnerAndConfigurationSettings s : settings) {
      RunConfiguration configuration = s.getConfiguration();
      if (configuration.getType() == null) continue;
      Element element = new Element("configuration");
      element.setAttribute("name", s.getName());
      element.setAttribute("type", configuration.getType().getId());
      if (configuration.getFactory() != null) element.setAttribute("factoryName", configuration.getFactory().getName());
      if (configuration instanceof RunConfigurationBase<?> base) {
        base.writeExternal(element);
        Element method = new Element("method").setAttribute("v", "2");
        for (BeforeRunTask<?> task : base.getBeforeRunTasks()) {
          Element option = new Element("option").setAttribute("name", task.getProviderId().toString())
            .setAttribute("enabled", String.valueOf(task.isEnabled()));
          task.writeExternal(option);
          method.addContent(option);
        }
        element.addContent(method);
      }
      state.addContent(element);
    }
    if (selected != null) state.setAttribute("selected", selected.getName());
    return state;
  }

  /** Configurations of a type no plugin registers are dropped; so are, when saved, those of no type. */
  @Override
  public void loadState(Element state) {
    settings.clear();
    for (Element element : state.getChildren("configuration")) {
      ConfigurationFactory factory = findFactory(element.getAttributeValue("type"), element.getAttributeValue("factoryName"));
      if (factory == null) {
        LOG.warn("unknown run configuration type " + element.getAttributeValue("type"));
        continue;
      }
      RunConfiguration configuration = factory.createConfiguration(element.getAttributeValue("name"), factory.createTemplateConfiguration(project));
      try {
        if (configuration instanceof RunConfigurationBase<?> base) {
          base.readExternal(element);
          base.setBeforeRunTasks(readBeforeRunTasks(element, configuration));
        }
      }
      catch (RuntimeException e) {
        LOG.warn("cannot read run configuration " + element.getAttributeValue("name"), e);
        continue;
      }
      settings.add(new RunnerAndConfigurationSettingsImpl(this, configuration));
    }
    String selectedName = state.getAttributeValue("selected");
    selected = selectedName == null ? null : findConfigurationByName(selectedName);
  }

  /** The steps of the element's method; those of a provider no plugin registers are dropped. */
  private static List<BeforeRunTask<?>> readBeforeRunTasks(Element element, RunConfiguration configuration) {
    List<BeforeRunTask<?>> tasks = new ArrayList<>();
    Element method = element.getChild("method");
    if (method == null) return tasks;
    for (Element option : method.getChildren("option")) {
      for (BeforeRunTaskProvider<BeforeRunTask<?>> provider : BeforeRunTaskProvider.EP_NAME.getExtensionList(configuration.getProject())) {
        if (!provider.getId().toString().equals(option.getAttributeValue("name"))) continue;
        BeforeRunTask<?> task = provider.createTask(configuration);
        if (task == null) break;
        task.setEnabled(!"false".equals(option.getAttributeValue("enabled")));
        task.readExternal(option);
        tasks.add(task);
        break;
      }
    }
    return tasks;
  }

  private static ConfigurationFactory findFactory(String typeId, String factoryName) {
    for (ConfigurationType type : ConfigurationType.CONFIGURATION_TYPE_EP.getExtensionList()) {
      if (!type.getId().equals(typeId)) continue;
      ConfigurationFactory[] factories = type.getConfigurationFactories();
      for (ConfigurationFactory factory : factories) {
        if (factory.getName().equals(factoryName)) return factory;
      }
      return factories.length > 0 ? factories[0] : null;
    }
    return null;
  }
}
