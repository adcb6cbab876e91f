// Stand-in for the host platform: the build view, here the program's output (a build's title, its output, its result).
package com.intellij.build;

import com.intellij.build.progress.BuildProgress;
import com.intellij.build.progress.BuildProgressDescriptor;
import com.intellij.openapi.project.Project;

public final class BuildViewManager {
  private BuildViewManager() {}

  public static BuildProgress<BuildProgressDescriptor> createBuildProgress(Project project) {
    return new BuildProgress<>() {
      private String title = "";

      @Override
      public BuildProgress<BuildProgressDescriptor> start(BuildProgressDescriptor descriptor) {
        title = descriptor.getTitle();
        System.out.println("build started: " + title);
        return this;
      }

      @Override
      public BuildProgress<BuildProgressDescriptor> output(String text, boolean stdOut) {
        (stdOut ? System.out : System.err).print(text);
        return this;
      }

      @Override
      public BuildProgress<BuildProgressDescriptor> finish() {
        System.out.println("build finished: " + title);
        return this;
      }

      @Override
      public BuildProgress<BuildProgressDescriptor> fail() {
        System.out.println("build failed: " + title);
        return this;
      }
    };
  }
}
