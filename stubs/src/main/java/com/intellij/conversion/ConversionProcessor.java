// Stand-in for the host platform.
package com.intellij.conversion;

/** Converts one kind of project settings. */
public abstract class ConversionProcessor<Settings> {
  public abstract boolean isConversionNeeded(Settings settings);

  public abstract void process(Settings settings) throws CannotConvertException;
}
