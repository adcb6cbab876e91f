// Stand-in for the host platform: what the build view shows of a build it follows.
package com.intellij.build.progress;

public interface BuildProgressDescriptor {
  String getTitle();
}
