// Stand-in for the host platform: makes run configurations of one type from a context (registered as runConfigurationProducer).
package com.intellij.execution.actions;

import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;

public abstract class RunConfigurationProducer<T extends RunConfiguration> {
  public static final ExtensionPointName<RunConfigurationProducer<?>> EP_NAME = ExtensionPointName.create("com.intellij.runConfigurationProducer");

  @SuppressWarnings("unchecked")
  public static <T extends RunConfigurationProducer<?>> T getInstance(Class<? extends T> aClass) {
    for (RunConfigurationProducer<?> p : EP_NAME.getExtensionList()) {
      if (aClass.isInstance(p)) return (T)p;
    }
    try {
      return aClass.getDeclaredConstructor().newInstance();
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  public abstract ConfigurationFactory getConfigurationFactory();

  protected abstract boolean setupConfigurationFromContext(T configuration, ConfigurationContext context, Ref<PsiElement> sourceElement);

  public abstract boolean isConfigurationFromContext(T configuration, ConfigurationContext context);

  /** A new configuration of this producer's factory, set up from the context, or null when the context does not fit. */
  @SuppressWarnings("unchecked")
  public ConfigurationFromContext createConfigurationFromContext(ConfigurationContext context) {
    RunnerAndConfigurationSettings settings = RunManager.getInstance(context.getProject()).createConfiguration("", getConfigurationFactory());
    Ref<PsiElement> ref = new Ref<>(context.getPsiLocation());
    if (!setupConfigurationFromContext((T)settings.getConfiguration(), context, ref)) return null;
    return new ConfigurationFromContext(settings, ref.get());
  }

  /** The configuration of the run manager the context would make when there is one, else a new one (null when the context does not fit). */
  public ConfigurationFromContext findOrCreateConfigurationFromContext(ConfigurationContext context) {
    RunnerAndConfigurationSettings existing = findExistingConfiguration(context);
    return existing != null ? new ConfigurationFromContext(existing, context.getPsiLocation()) : createConfigurationFromContext(context);
  }

  /** The configuration of the run manager that this context would make, if one exists. */
  @SuppressWarnings("unchecked")
  public RunnerAndConfigurationSettings findExistingConfiguration(ConfigurationContext context) {
    for (RunnerAndConfigurationSettings s : RunManager.getInstance(context.getProject()).getAllSettings()) {
      RunConfiguration c = s.getConfiguration();
      if (c.getFactory() == getConfigurationFactory() && isConfigurationFromContext((T)c, context)) return s;
    }
    return null;
  }
}
