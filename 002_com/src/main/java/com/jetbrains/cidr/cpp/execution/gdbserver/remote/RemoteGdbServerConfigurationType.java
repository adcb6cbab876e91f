/*
 * Registers the run-configuration type for debugging through a remote gdbserver, with a fixed
 * name, description and remote-debug icon. Its single factory builds each template as a
 * RemoteGdbServerRunConfiguration with an empty name. It reports a fixed factory id and a fixed
 * help topic, and it lets templates be edited in dumb mode.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.remote;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NotNullLazyValue;
import com.jetbrains.cidr.cpp.CLionExecutionBundle;
import com.jetbrains.cidr.cpp.execution.compound.migration.CidrMigrationCompoundConfigurationType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RemoteGdbServerConfigurationType extends CidrMigrationCompoundConfigurationType {
  public static final String TYPE_ID = "com.jetbrains.cidr.remote.gdbserver.type";
  private static final String FACTORY_ID = "com.jetbrains.cidr.remote.gdbserver.factory";

  public RemoteGdbServerConfigurationType() {
    super(TYPE_ID,
          CLionExecutionBundle.message("remote.gdb.server.configuration.name"),
          CLionExecutionBundle.message("remote.gdb.server.configuration.description"),
          NotNullLazyValue.createConstantValue(AllIcons.RunConfigurations.RemoteDebug));

    // The factory id, not the display name, identifies the factory, so it stays fixed while the
    // display text can change with the bundle.
    addFactory(new ConfigurationFactory(this) {
      @NotNull
      @Override
      public RunConfiguration createTemplateConfiguration(@NotNull Project project) {
        return new RemoteGdbServerRunConfiguration(project, this, "");
      }

      @NotNull
      @Override
      public String getId() {
        return FACTORY_ID;
      }

      @Override
      public boolean isEditableInDumbMode() {
        // Returning true lets this configuration be edited while the IDE is indexing.
        return true;
      }
    });
  }

  @Nullable
  @Override
  public String getHelpTopic() {
    return "rundebugconfigs.remotegdbserver";
  }
}
