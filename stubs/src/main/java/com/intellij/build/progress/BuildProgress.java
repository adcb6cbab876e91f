// Stand-in for the host platform: a build as the build view follows it (started, its output, how it ended).
package com.intellij.build.progress;

public interface BuildProgress<T extends BuildProgressDescriptor> {
  BuildProgress<T> start(T descriptor);

  BuildProgress<T> output(String text, boolean stdOut);

  BuildProgress<T> finish();

  BuildProgress<T> fail();
}
