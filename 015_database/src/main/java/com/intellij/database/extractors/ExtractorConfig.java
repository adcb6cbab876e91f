// Stand-in for the data grid platform: what an extractor is made for (the project, the formatter of the values).
package com.intellij.database.extractors;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ExtractorConfig {
  @Nullable Project getProject();

  @NotNull ObjectFormatter getObjectFormatter();
}
