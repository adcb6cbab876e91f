// Stand-in for the host platform.
package com.intellij.conversion;

import java.nio.file.Path;

/** The project being converted. */
public interface ConversionContext {
  Path getProjectBaseDir();
}
