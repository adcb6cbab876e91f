// Stand-in for the host platform.
package com.intellij.task;

import com.intellij.openapi.vfs.VirtualFile;

/** Compiles some files of one module. */
public interface ModuleFilesBuildTask extends ModuleBuildTask {
  VirtualFile[] getFiles();
}
