/*
 * Registers the run configuration type for a user-defined GDB server, with its title, description,
 * icon and help topic. Its single factory creates CustomGdbServerRunConfiguration templates with
 * an empty name under a fixed factory id.
 */
package com.intellij.clion.embedded.execution.custom;

import com.intellij.clion.embedded.EmbeddedBundle;
import com.intellij.clion.embedded.core.icons.ClionEmbeddedCoreIcons;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NotNullLazyValue;
import com.jetbrains.cidr.cpp.execution.compound.migration.CidrMigrationCompoundConfigurationType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p>
 * Custom Openocd/JLink/etc
 */
public final class CustomGdbServerConfigurationType extends CidrMigrationCompoundConfigurationType {
  /**
   * Public id of this type; FACTORY_ID below is the id returned by the factory's getId.
   */
  public final static String TYPE_ID = "com.jetbrains.cidr.embedded.customgdbserver.type";
  private final static String FACTORY_ID = "com.jetbrains.cidr.embedded.customgdbserver.factory";

  public CustomGdbServerConfigurationType() {
    super(TYPE_ID, EmbeddedBundle.message("embedded.gdb.server.title"), EmbeddedBundle.message("embedded.gdb.server.description"),
          NotNullLazyValue.createConstantValue(ClionEmbeddedCoreIcons.CustomGdbRunConfiguration));

    addFactory(new ConfigurationFactory(this) {
      @Override
      public @NotNull RunConfiguration createTemplateConfiguration(@NotNull Project project) {
        return new CustomGdbServerRunConfiguration(project, this, "");
      }

      @Override
      public @NotNull String getId() {
        return FACTORY_ID;
      }

      // Returning true lets these configurations be edited while the IDE is still indexing.
      @Override
      public boolean isEditableInDumbMode() {
        return true;
      }
    });
  }

  @Override
  public @Nullable String getHelpTopic() {
    return "rundebugconfigs.embedgdbserver";
  }
}
