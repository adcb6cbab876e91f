// Stand-in for the host platform.
package com.intellij.task.impl;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.task.ModuleFilesBuildTask;

/** Compiles some files of one module. */
public class ModuleFilesBuildTaskImpl extends ModuleBuildTaskImpl implements ModuleFilesBuildTask {
  private final VirtualFile[] files;

  public ModuleFilesBuildTaskImpl(Module module, boolean incrementalBuild, VirtualFile[] files) {
    super(module, incrementalBuild);
    this.files = files;
  }

  public ModuleFilesBuildTaskImpl(Module module, boolean incrementalBuild, VirtualFile file) {
    this(module, incrementalBuild, new VirtualFile[]{file});
  }

  @Override
  public VirtualFile[] getFiles() {
    return files;
  }

  @Override
  public String getPresentableName() {
    return "Files build task (" + files.length + " files)";
  }
}
