// Stand-in for the host platform: a project has one module, named after the project, whose content is the project folder.
package com.intellij.openapi.module;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;

@Service(Service.Level.PROJECT)
public final class ModuleManager {
  private final Module[] modules;

  private ModuleManager(Project project) {
    modules = new Module[]{new ProjectModule(project)};
  }

  public static ModuleManager getInstance(Project project) {
    return project.getService(ModuleManager.class);
  }

  public Module[] getModules() {
    return modules.clone();
  }

  /** A new module of the file's name; the host's project has its one module, so a module named after the project is that one. */
  public Module newModule(java.nio.file.Path moduleFile, String moduleTypeId) {
    String name = moduleFile.getFileName().toString().replaceFirst("\\.iml$", "");
    for (Module module : modules) if (module.getName().equals(name)) return module;
    throw new UnsupportedOperationException("The host's project has one module: " + modules[0].getName());
  }

  /** The module of a project (a module entity of its workspace model by that name). */
  private record ProjectModule(Project project) implements Module, com.intellij.workspaceModel.ide.legacyBridge.ModuleBridge {
    @Override
    public String getName() {
      return project.getName();
    }

    @Override
    public com.intellij.platform.workspace.jps.entities.ModuleId getModuleEntityId() {
      return new com.intellij.platform.workspace.jps.entities.ModuleId(getName());
    }

    @Override
    public Project getProject() {
      return project;
    }
  }
}
