package com.intellij.clion.embedded.execution;

import com.intellij.clion.embedded.EmbeddedBundle;
import com.intellij.clion.embedded.core.icons.ClionEmbeddedCoreIcons;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NotNullLazyValue;
import com.jetbrains.cidr.cpp.execution.compound.CidrCompoundConfigurationHelper;
import com.jetbrains.cidr.cpp.execution.compound.CidrCompoundRunConfigurationSettingsEditor;
import com.jetbrains.cidr.execution.CidrConfigurationTypeBase;

import org.jetbrains.annotations.NotNull;

/** The "OpenOCD Download &amp; Run" configurations ({@link OpenOcdConfiguration}). */
public final class OpenOcdConfigurationType extends CidrConfigurationTypeBase {
  public static final String TYPE_ID = "com.jetbrains.cidr.embedded.openocd.conf.type";
  private static final String FACTORY_ID = "com.jetbrains.cidr.embedded.openocd.conf.factory";

  public OpenOcdConfigurationType() {
    super(TYPE_ID, EmbeddedBundle.message("openocd.run.configuration.title"), EmbeddedBundle.message("openocd.run.configuration.description"),
          NotNullLazyValue.createConstantValue(ClionEmbeddedCoreIcons.OcdRunConfiguration));
    addFactory(new ConfigurationFactory(this) {
      @Override
      public @NotNull RunConfiguration createTemplateConfiguration(@NotNull Project project) {
        return new OpenOcdConfiguration(project, this, "");
      }

      @Override
      public @NotNull String getId() {
        return FACTORY_ID;
      }
    });
  }

  @Override
  public @NotNull SettingsEditor<? extends RunConfiguration> createEditor(@NotNull Project project) {
    return new CidrCompoundRunConfigurationSettingsEditor(project, new CidrCompoundConfigurationHelper(project));
  }
}
