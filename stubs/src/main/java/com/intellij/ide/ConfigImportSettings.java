// Stand-in for the host platform.
package com.intellij.ide;

import java.nio.file.Path;

/** The product's hook into config import; registered as an application service. */
public interface ConfigImportSettings {
  default void importFinished(Path newConfigDir, Path oldConfigDir) {}
}
