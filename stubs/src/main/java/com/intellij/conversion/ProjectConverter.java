// Stand-in for the host platform.
package com.intellij.conversion;

/** Converts the settings of an old project; each kind of settings it converts has its processor. */
public abstract class ProjectConverter {
  public ConversionProcessor<RunManagerSettings> createRunConfigurationsConverter() {
    return null;
  }
}
