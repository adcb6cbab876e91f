package com.jetbrains.cidr.cpp.execution.debugger;

import com.intellij.execution.configurations.ConfigurationTypeBase;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.openapi.util.NotNullLazyValue;
import com.jetbrains.cidr.cpp.CMakeBundle;
import icons.CMakeIcons;

import org.jetbrains.annotations.NotNull;

/**
 * The type of CMake script configurations: the project's CMakeLists.txt run by CMake under its script debugger, in one
 * of the enabled profiles.
 */
public final class CMakeListConfigurationType extends ConfigurationTypeBase {
  public static final String ID = "CMakeListConfiguration";

  private final CMakeListConfigurationFactory myFactory = new CMakeListConfigurationFactory(this);

  public CMakeListConfigurationType() {
    super(ID, CMakeBundle.message("cmake.dbg.configuration.name"), CMakeBundle.message("cmake.dbg.configuration.description"),
          NotNullLazyValue.createValue(() -> CMakeIcons.CMake));
    addFactory(myFactory);
  }

  public static @NotNull CMakeListConfigurationType getInstance() {
    return ConfigurationTypeUtil.findConfigurationType(CMakeListConfigurationType.class);
  }

  public @NotNull CMakeListConfigurationFactory getFactory() {
    return myFactory;
  }
}
