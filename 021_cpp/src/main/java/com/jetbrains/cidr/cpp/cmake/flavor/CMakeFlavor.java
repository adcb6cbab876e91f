package com.jetbrains.cidr.cpp.cmake.flavor;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.project.Project;
import com.jetbrains.cidr.cpp.cmake.actions.base.CMakeProjectActionsProvider;
import com.jetbrains.cidr.cpp.cmake.model.CMakeGenerator;
import com.jetbrains.cidr.cpp.cmake.model.CMakeGeneratorParameters;
import kotlin.Pair;

import javax.swing.Icon;
import java.io.File;
import java.nio.charset.Charset;
import java.util.List;

/** A kind of CMake project (plain CMake, or one a meta-tool such as West drives): how it is named, shown, generated and acted on. */
public interface CMakeFlavor {
  String getUniqueId();

  String getProjectType();

  Icon getToolwindowIcon();

  Icon getContentToolwindowIcon();

  /** The two lines the CMake settings page shows when the project's settings live on another flavor's page. */
  Pair<String, String> getWrongConfigurableText();

  CMakeProjectActionsProvider getProjectActionsProvider();

  <T extends Configurable> Class<T> getConfigurableClass();

  CMakeGenerator createGenerator(Project project, File projectDir, List<CMakeGeneratorParameters> parameters,
                                 String preferredEncoding, Charset defaultCharset);

  /** Whether a remote toolchain gets the whole project uploaded before each reload. */
  default boolean getPerformFullUpload() {
    return false;
  }
}
